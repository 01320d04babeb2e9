/*
 * Lists the devices online on the user's network account and lets the user kick one off.
 * initUIData calls refreshOnlineDevices, which runs OnlineDevicesLoader; its result comes back to
 * onOnlineDevicesLoaded, which stores the list in onlineDevices and shows it. submit runs
 * KickoffDeviceLoader with the device's ids, and onKickoffFinished removes the matching entry from
 * onlineDevices, so a list must have loaded first. Both loaders choose between the
 * TelecomWifiUrlPresenter and TelecomWifiPresenter services with
 * CampusSettings.isRestrictedVersion(). A bind-required status opens ActInternetBind, and its
 * result saves the returned credentials and queries again.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActInternetBind;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TripleInputPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OnlineDevicesView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.WifiOnline;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WifiFeedManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.List;

public class OnlineDevicesPresenter extends BasePresenter2<OnlineDevicesView> implements TripleInputPresenter<OnlineDevicesView> {

	/**
	 * Last list from a successful query; null until one arrives, and changed in place when a
	 * kick-off succeeds.
	 */
	private List<WifiOnline> onlineDevices;
    
	@Override
    public void initUIData () {
        super.initUIData();
        refreshOnlineDevices();
    }

    public void refreshOnlineDevices(){
        showInteractingProgressDialog(R.string.sync_with_server);
        // This loader takes no arguments; it gets all its input from CampusSettings and the
        // services.
        restartLoader(R.id.id_query_online_devices,null,new OnlineDevicesLoader(getContext(),this));
    }
    
    void onOnlineDevicesLoaded(Loader<EntityWrapper<WifiOnlines>> loader,
			EntityWrapper<WifiOnlines> entityWrapper){
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // The status decides the outcome: "0" shows the list, 62205 opens binding, and "-1" shows
        // a network toast. Any other status shows a toast only when handleAlert is false, and a
        // null wrapper always shows the failure toast.
        if(entityWrapper != null) {
        	if(TextUtils.equals(entityWrapper.getStatusCode(), "0")){
        		// With a null entity the earlier list, which may still be null, is shown again.
        		if(null != entityWrapper.getEntity())
        		    onlineDevices = entityWrapper.getEntity().getList();
        		getView().showDevices(onlineDevices,false);
        	}
            else if(TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(62205))){
            	// the server asks for the account to be bound first
            	Intent intent = new Intent(getContext(),ActInternetBind.class);
             	intent.putExtra("need_show", false);
        		// 1000+4 is 1004, the request code that onActivityResult handles.
        		CampusActivityManager.launchIntentForResult(getContext(), intent, 1000+4);
            }
            else if (TextUtils.equals(entityWrapper.getStatusCode(), "-1")){
                ToastHelper.showToast(getContext(),R.string.network_error_failed, Toast.LENGTH_SHORT);
            }
            else if(!entityWrapper.handleAlert){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_get_online_devices_fail, Toast.LENGTH_SHORT, 1);
            }
        }
        else {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_get_online_devices_fail, Toast.LENGTH_SHORT, 1);
        }        
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1004:
            	// Only an OK result that carries both account and password stores them in
            	// CampusSettings and queries again; any other result does nothing.
            	if(resultCode == Activity.RESULT_OK && null != data && data.hasExtra("account") && data.hasExtra("password")){
            		CampusSettings.account = data.getStringExtra("account");
            		CampusSettings.accountPassword = data.getStringExtra("password");
                    refreshOnlineDevices();
                }
                break;
        }
    }
    
	@Override
	public void submit(String qrcodeId,String wanIp,String brasIp) {
		showInteractingProgressDialog(R.string.loading_please_wait);
        Bundle param = new Bundle();
        param.putString("qrcode_id",qrcodeId);
        param.putString("wan_ip",wanIp);
        param.putString("bras_ip",brasIp);
        // The three ids go to the loader in a Bundle; onKickoffFinished reads only qrcode_id back
        // from it.
        restartLoader(R.id.id_kickoff_device,param,new KickoffDeviceLoader(getContext(),this));
	}
	
	void onKickoffFinished(Loader<EntityWrapper<Void>> loader,
            EntityWrapper<Void> entityWrapper,String qrcodeId) {
		destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if(entityWrapper != null) {
            if(TextUtils.equals(entityWrapper.getStatusCode(), "0")){
                ToastHelper.showToastWithDuration(getContext(), R.string.operation_success, Toast.LENGTH_SHORT, 1);
                WifiOnline target = null;
                // Relies on onlineDevices having been set by an earlier successful query.
                for (WifiOnline wifiOnline : onlineDevices){
                    // The first entry whose id equals qrcodeId is removed, and the view is redrawn
                    // only if one was found.
                    if (TextUtils.equals(wifiOnline.id, qrcodeId) || (wifiOnline.id == null && qrcodeId == null)){
                        target = wifiOnline;
                        break;
                    }
                }
                if (target != null){
                    onlineDevices.remove(target);
                    getView().showDevices(onlineDevices,false);
                }
                // If the kicked device's id equals the stored QR id, this device was kicked off
                // itself: the stored id is cleared, selfKickedOff is set and the wifi feed is
                // reset.
                String selfQrId = CampusSettings.getQrCodeId();
                if (TextUtils.equals(qrcodeId, selfQrId)){
                    CampusSettings.saveQrCodeId("");
                    CampusSettings.selfKickedOff = true;
                    WifiFeedManager.getInstance().reset();
                }

            }
            else if (TextUtils.equals(entityWrapper.getStatusCode(), "-1")){
                ToastHelper.showToast(getContext(),R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }
            else if(!entityWrapper.handleAlert){
                ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
            }
        }
        else {
            ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
        }
	}
    
    
    /**
     * Runs the device query and, after the base class has handled the result, passes it to
     * onOnlineDevicesLoaded.
     */
    static class OnlineDevicesLoader extends HTTPDataLoader {

        public OnlineDevicesLoader(Context context, OnlineDevicesPresenter load) {
			super(context, load);
		}

        @Override
        public void onLoadFinished(Loader load, EntityWrapper data) {
             super.onLoadFinished(load, data);
             ((OnlineDevicesPresenter)getPresenter()).onOnlineDevicesLoaded(load,data);
        }

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return queryOnlineDevices();
		}
		
		public WifiOnlines queryOnlineDevices() throws ConnectException, HttpException, HttpRequestStatusException{
			// The restricted version uses the URL-based service's list call; otherwise the other
			// service's call is used. Both return WifiOnlines.
			return CampusSettings.isRestrictedVersion() ? 
					MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiOnlineList() :
					MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiOnlines();				  
		}
    }

    static class KickoffDeviceLoader extends HTTPDataLoader{
        public KickoffDeviceLoader(Context context, OnlineDevicesPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((OnlineDevicesPresenter)getPresenter()).onKickoffFinished(loader, data,
                    getBundleArgs().getString("qrcode_id"));
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return kickoffDevice();
        }
        
        /**
         * Reads the three ids back from the arguments that submit set, and sends them to the
         * service chosen by the restricted-version flag.
         */
        public Void kickoffDevice() throws ConnectException, HttpException, HttpRequestStatusException{
        	Bundle param = getBundleArgs();
        	String qrcodeId  = param.getString("qrcode_id");
        	String wanIp = param.getString("wan_ip");
        	String brasIp = param.getString("bras_ip");
        	if (CampusSettings.isRestrictedVersion()) {
                MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class)
                        .buildWifiSignature(qrcodeId, wanIp, brasIp);
            } else {
                MvpMappingRegistry.getService(TelecomWifiPresenter.class)
                        .buildWifiRequest(qrcodeId, wanIp, brasIp);
            }
        	// Always returns null, so onKickoffFinished judges success only by the wrapper's
        	// status.
        	return null;
        }
    }

}
