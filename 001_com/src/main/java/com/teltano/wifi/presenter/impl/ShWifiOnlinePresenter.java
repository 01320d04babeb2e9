/*
 * Loads the list of currently online Wi-Fi sessions and lets the user log one of them off.
 * doNetDataLoadingTask runs the query through the service processor, and onNetDataLoadFinished
 * turns the response's result code into either a list update on the view or a toast. kill passes
 * the chosen session in a Bundle to ShKillLoader, which calls logoffByIp with its userip and nasip
 * fields. The loader's onLoadFinished hands the reply back to onShLogoutFinished, which closes the
 * progress dialog and removes the session from the view on success.
 */
package com.teltano.wifi.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.wifi.model.ShWifiLogoffReply;
import com.teltano.wifi.model.ShWifiOnlineInfo;
import com.teltano.wifi.model.ShWifiOnlineResp;
import com.teltano.wifi.presenter.IPresenterShWifiOnline;
import com.teltano.wifi.api.ShWifiService;
import com.teltano.wifi.view.ShWifiOnlineView;

import java.net.ConnectException;

public class ShWifiOnlinePresenter extends ListDataPresenter<ShWifiOnlineView> implements IPresenterShWifiOnline<ShWifiOnlineView> {

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.get(ShWifiService.class).queryOnline();
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // A null entity skips the code check entirely and shows the generic query error.
        ShWifiOnlineResp data = (ShWifiOnlineResp) wrapper.getEntity();
        if (data != null) {
            // The default of -1 matches none of the listed codes, so an unparsable code ends in
            // the generic error toast.
            int result = ConvertUtil.stringToInt(data.resultCode, -1);
            if (result == 0) {
                // Only code 0 updates the list; every other code leaves the view's current list
                // unchanged.
                getView().setOnlineInfos(data.onlineInfos, false);
            } else if (result == 1) {
                toastResult(R.string.str_sh_wifi_query_error1);
            } else if (result == 2) {
                toastResult(R.string.str_sh_wifi_query_error2);
            } else if (result == 3) {
                toastResult(R.string.str_sh_wifi_query_error3);
            } else if (result == 4) {
                toastResult(R.string.str_sh_wifi_query_error4);
            } else if (result == 28) {
                toastResult(R.string.str_sh_wifi_query_error28);
            } else if (result == 29) {
                toastResult(R.string.str_sh_wifi_query_error29);
            } else if (result == 99) {
                toastResult(R.string.str_sh_wifi_query_error99);
            } else {
                toastResult(R.string.str_sh_wifi_query_error);
            }
        } else {
            toastResult(R.string.str_sh_wifi_query_error);
        }
    }

    private void toastResult(int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void kill(ShWifiOnlineInfo shWifiOnlineInfo) {
        // The dialog opened here stays up until onShLogoutFinished dismisses it.
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        // This key must match the one read back in ShKillLoader.doHTTPDataLoadingTask, or the
        // loader gets null and fails on its field access.
        bundle.putSerializable("shwifionlineinfo", shWifiOnlineInfo);
        // Restarting under one fixed id means a new kill request replaces any earlier one still
        // under that id.
        restartLoader(R.id.id_sh_wifi_kill, bundle, new ShKillLoader(getContext(), this));
    }

    private void onShLogoutFinished(Loader<EntityWrapper<ShWifiLogoffReply>> loader, EntityWrapper<ShWifiLogoffReply> data, ShWifiOnlineInfo onlineInfo) {
        dismissInteractingProgressDialog();
        // The loader is destroyed by id once its result has been used.
        destroyLoader(loader.getId());
        if (data.getEntity() != null) {
            // Logoff counts as successful only when responseCode is exactly "150"; a null code
            // compares unequal and is treated as failure.
            if (TextUtils.equals(data.getEntity().responseCode, String.valueOf(150))) {
                toastResult(R.string.str_sh_wifi_logout_success);
                getView().removeOnlineInfo(onlineInfo);
            } else if (!data.handleAlert) {
                toastResult(R.string.str_sh_wifi_logout_fail);
            }
        } else if (!data.handleAlert) {
            toastResult(R.string.str_sh_wifi_logout_fail);
        }
    }

    static class ShKillLoader extends HTTPDataLoader<ShWifiLogoffReply, ShWifiOnlinePresenter> {
        /**
         * Filled on the loading call and read in onLoadFinished, so it carries the chosen session
         * to the presenter callback.
         */
        ShWifiOnlineInfo onlineInfo;

        public ShKillLoader(Context context, ShWifiOnlinePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public ShWifiLogoffReply doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            onlineInfo = (ShWifiOnlineInfo) getBundleArgs().getSerializable("shwifionlineinfo");
            return ProcessorFactory.get(ShWifiService.class).logoffByIp(onlineInfo.userip, onlineInfo.nasip);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<ShWifiLogoffReply>> loader, EntityWrapper<ShWifiLogoffReply> data) {
            super.onLoadFinished(loader, data);
            // If no presenter is attached, the reply is dropped and the dialog is not dismissed
            // here.
            if (getPresenter() != null)
                getPresenter().onShLogoutFinished(loader, data, onlineInfo);
        }
    }
}
