/*
 * Drives the campus telecom screen that offers one-key online, password retrieval, disconnect,
 * device kick-off and unbind actions, built on the QR-code base view. Clicks are routed in onClick
 * either to the OneKeyOnlinePresenter or to the host's HomeFeedListener. The presenter calls back
 * through the ConnectionStatusView methods to switch which buttons show. Whether a QR code id is
 * stored in CampusSettings decides the connected layout, and the self profile's permissions hide
 * actions the user may not use. After each layout-changing callback, the container is re-measured
 * and its height is passed to the HeadChangeListener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LifecyclePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.OneKeyOnlinePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ConnectionStatusView;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.ui.view.WxTelecomView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.HashMap;
import java.util.Map;

public class GetTelecomPasswordOneKeyOnlineView extends GetTelecomPasswordQRCodeBaseView<ConnectionStatusView> implements View.OnClickListener, ConnectionStatusView {

	private View oneKeyOnlineButton;
	private View getPasswordButton;
	private View disconnectButton;
    private View kickoffDeviceButton;
	private View lineResultView;
	private View oneKeyOnlineResultView;
	private View getPasswordResultView;
	private View disconnectResultView;
    private View kickoffDeviceResultView;
	private View gotoResultView;
	private View unbindButton;
	private View unbindResultView;
	/**
	 * Both host callbacks may be null, and every use of either one checks for null first, so the
	 * view still works with no host attached.
	 */
	private HomeFeedView.HomeFeedListener replaceContentListener;
	private WxTelecomView.HeadChangeListener headChangeListener;
	
	public void setHeadChangeListener(WxTelecomView.HeadChangeListener headChangeListener) {
		this.headChangeListener = headChangeListener;
	}

	public void setReplaceContentListener(HomeFeedView.HomeFeedListener replaceContentListener) {
		this.replaceContentListener = replaceContentListener;
	}
	
	@Override
	protected LifecyclePresenter createPresenter() {
		return new OneKeyOnlinePresenter();
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.layout_china_telecom_password_one_key_online;
	}
	
	@Override
	public void onDestroy() {
		// Cleared before the dialog is dismissed, so any later setLoading, showResult or
		// hideQRCode call becomes a no-op.
		replaceContentListener = null;
		if(qrCodeDialog != null) {
			qrCodeDialog.dismiss();
		}
		if(qrCodeDialogView != null) {
			qrCodeDialogView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	public GetTelecomPasswordOneKeyOnlineView(Context context) {
		super(context);
	}
	
	/**
	 * Runs from inside the base constructor, so the fields assigned here must not get field
	 * initializers: those would run after super(context) returns and reset the fields to null.
	 */
	@Override
	protected void initView(Context context) {
		// The base call inflates the layout and installs the presenter, so it must come before the
		// findViewById calls below.
		super.initView(context);
		oneKeyOnlineButton = findViewById(R.id.id_one_key_online);
		oneKeyOnlineButton.setOnClickListener(this);
		getPasswordButton = findViewById(R.id.id_get_telecom_password);
		getPasswordButton.setOnClickListener(this);
		disconnectButton = findViewById(R.id.id_disconnect);
		disconnectButton.setOnClickListener(this);
        kickoffDeviceButton = findViewById(R.id.id_kickoff_device);
        kickoffDeviceButton.setOnClickListener(this);
		lineResultView = findViewById(R.id.id_line_result);
		oneKeyOnlineResultView = findViewById(R.id.id_one_key_online_result);
		disconnectResultView = findViewById(R.id.id_disconnect_result);
		getPasswordResultView = findViewById(R.id.id_get_telecom_password_result);
        kickoffDeviceResultView = findViewById(R.id.id_kickoff_device_result);
		gotoResultView = findViewById(R.id.id_goto_result);
		findViewById(R.id.id_goto_know).setOnClickListener(this);
		oneKeyOnlineResultView.setOnClickListener(this);
		disconnectResultView.setOnClickListener(this);
		getPasswordResultView.setOnClickListener(this);
        kickoffDeviceResultView.setOnClickListener(this);

        // Each permission check hides an action together with its twin in the result area. Later
        // presenter callbacks can re-show only the one-key online pair, and only when
        // canSimpleOneKeyOnLine holds.
        CacheStudent selfProfile = CampusSettings.getSelfProfile();
        if (!selfProfile.canGetWifiPassword()){
            getPasswordButton.setVisibility(View.GONE);
			getPasswordResultView.setVisibility(View.GONE);
        }
        if (!selfProfile.canOneKeyOnLine()){
            oneKeyOnlineButton.setVisibility(View.GONE);
			oneKeyOnlineResultView.setVisibility(View.GONE);
        }
        if (!selfProfile.canManagerWifiDevice()){
            kickoffDeviceButton.setVisibility(View.GONE);
            kickoffDeviceResultView.setVisibility(View.GONE);
        }

		unbindResultView = findViewById(R.id.id_unbind_result);
		unbindButton = findViewById(R.id.id_unbind);
		unbindResultView.setOnClickListener(this);
		unbindButton.setOnClickListener(this);
	}
	
	@Override
	public void showHint(int type, CharSequence msg) {
		super.showHint(type, msg);
		gotoResultView.setVisibility(View.GONE);
		setResultIsConn(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        if (headChangeListener != null) {
            View containerView = findViewById(R.id.id_telecom_contianer);
            // Zero measure specs mean UNSPECIFIED with size 0, so the container is measured at its
            // natural height, and that height is what the listener receives.
            measureChild(containerView, 0, 0);
            headChangeListener.onHeadChange(containerView.getMeasuredHeight());
        }
	}
	
	@Override
	public void hideLoading() {
		if(CampusSettings.isRestrictedVersion()) {
			gotoResultView.setVisibility(View.GONE);
		} else {
			gotoResultView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setResultIsConn(boolean isConn) {
		if(isConn) {
			disconnectResultView.setVisibility(View.VISIBLE);
			oneKeyOnlineResultView.setVisibility(View.GONE);
		} else {
			disconnectResultView.setVisibility(View.GONE);
            if(CampusSettings.getSelfProfile().canSimpleOneKeyOnLine()){
                oneKeyOnlineResultView.setVisibility(View.VISIBLE);
            }
		}
	}
	
	@Override
	public void setLoading(boolean loading) {
		if(replaceContentListener != null) {
			replaceContentListener.onRefreshChanged(loading);
		}
	}

	@Override
	public void onCancel() {
		if (headChangeListener != null){
			View containerView = findViewById(R.id.id_telecom_contianer);
			measureChild(containerView, 0, 0);
			headChangeListener.onHeadChange(containerView.getMeasuredHeight());
		}
	}

	@Override
	public void onClick(View v) {
        // Every click except the two kick-off views calls hideQRCode first, including clicks that
        // fall through to the base QR-code handler.
        if (v.getId() != R.id.id_kickoff_device && v.getId() != R.id.id_kickoff_device_result) {
            hideQRCode();
        }
		if(v.getId() == R.id.id_one_key_online || v.getId() == R.id.id_one_key_online_result) {
			StatisticsAgentUtil.onEvent(getContext(), "E_27_1_2");
			((OneKeyOnlinePresenter)getPresenter()).startPolling();
			return;
		}
		if(v.getId() == R.id.id_get_telecom_password || v.getId() == R.id.id_get_telecom_password_result) {
			// Without a host listener this click does nothing beyond the hideQRCode call above.
			if(replaceContentListener != null) {
				// reset the stored password state before switching to the password page
				ApplicationUtil.setLoochaInt(getContext(),
						"getPasswordStatus", 0);
				ApplicationUtil.setLoochaString(getContext(),
						"getPasswordPassword", "");
				Map<String, Object> table = new HashMap<String, Object>(1);
				// The one-entry map flags that the switch to the password page came from one-key
				// online.
				table.put("from_one_key_online_to_auto_get_password", true);
				replaceContentListener.onStatisticsChanged(1, table);
			}
			return;
		}
		// Disconnect and its result twin both call setVisible, but with opposite values: false for
		// the button and true for the result-area view.
		if(v.getId() == R.id.id_disconnect) {
			getPresenter().setVisible(false);
			return;
		}
		if(v.getId() == R.id.id_disconnect_result) {
			getPresenter().setVisible(true);
			return;
		}
        if (v.getId() == R.id.id_kickoff_device || v.getId() == R.id.id_kickoff_device_result){
			StatisticsAgentUtil.onEvent(getContext(), "E_27_1_3");
			getPresenter().openOnlineDevices();
            return;
        }
		if(v.getId() == R.id.id_goto_know) {
			((OneKeyOnlinePresenter)getPresenter()).showShareHelp();
			return;
		}
		if(v.getId() == R.id.id_unbind || v.getId() == R.id.id_unbind_result) {
			getPresenter().onDestroy2();
			return;
		}
		// Any click not matched above, such as a tap on the QR-code image, is handled by the base
		// class.
		super.onClick(v);
	}

	@Override
	public void showResult(int type, Map<String, Object> table) {
		if(replaceContentListener != null) {
			replaceContentListener.onStatisticsChanged(type, table);
		}
	}
	
	@Override
	public void hideQRCode() {
		if(replaceContentListener != null) {
			replaceContentListener.onLoadMore();
		}
	}

	@Override
	public void setOfflineVisibility(boolean isOffline) {
		// When isOffline is true, disconnect is shown in place of one-key online. When it is
		// false, disconnect is hidden and one-key online appears only for profiles with
		// canSimpleOneKeyOnLine.
		if(isOffline) {
			disconnectButton.setVisibility(View.VISIBLE);
			oneKeyOnlineButton.setVisibility(View.GONE);
		} else {
			disconnectButton.setVisibility(View.GONE);
            if(CampusSettings.getSelfProfile().canSimpleOneKeyOnLine()){
                oneKeyOnlineButton.setVisibility(View.VISIBLE);
            }
		}
        if (headChangeListener != null) {
            View containerView = findViewById(R.id.id_telecom_contianer);
            measureChild(containerView, 0, 0);
            headChangeListener.onHeadChange(containerView.getMeasuredHeight());
        }
	}
	
	@Override
	public void showError() {
		// The base call returns the view to the content area. The buttons are then chosen from the
		// stored QR code id, where a non-empty id means setOfflineVisibility(true).
		super.showError();
		setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        if (headChangeListener != null) {
            View containerView = findViewById(R.id.id_telecom_contianer);
            measureChild(containerView, 0, 0);
            headChangeListener.onHeadChange(containerView.getMeasuredHeight());
        }
	}
		
}
