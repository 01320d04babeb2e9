package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LifecyclePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.QRCodeView;
import com.teltano.loochadroid.campuscloud.task.BooleanCheckLoader;
import com.teltano.loochadroid.campuscloud.task.QrCodeLoader2;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * Base of the telecom wifi pages that go online with a scanned qrcode. It keeps the qrcode pair,
 * syncs the online state with the server, goes offline, opens the online devices and unbinds.
 */
public abstract class BaseWifiPresenter<V extends QRCodeView> extends BasePresenter2<V> implements
        BooleanResultPresenter<V>, ResultPresenter<V>, LifecyclePresenter<V> {

    protected String qrcode;
    protected String qrcodeId;

    /** Syncs the online state with the server; tag comes back to onBooleanLoaded. */
    protected void syncWithServer(Object tag) {
        BooleanCheckLoader loader = new BooleanCheckLoader(getContext(), this);
        loader.setExtra(tag);
        restartLoader(R.id.id_check_wifi, null, loader);
    }

    /** Syncs the online state; only a true flag shows the progress dialog. */
    protected void refreshState(boolean showProgress) {
        if (showProgress) {
            showInteractingProgressDialog(R.string.sync_with_server);
        }
        syncWithServer(showProgress);
    }

    /** Ends the current online attempt, so no later password or online result reaches the page. */
    protected void stopScan() {
        destroyLoader(R.id.id_query_password);
        destroyLoader(R.id.id_one_key_online);
    }

    /** Opens the action that waited for the device to be online, once. */
    protected void handlePendingAction() {
        String action = CampusSettings.pendingAction;
        CampusSettings.pendingAction = null;
        if (!TextUtils.isEmpty(action)) {
            LoochaNavigation.openUrl(getContext(), action);
        }
    }

    @Override
    public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapper, Object data) {
        destroyLoader(loader.getId());
    }

    /** Goes offline; the result comes to onResult with the flag as its data (none for false). */
    @Override
    public void setVisible(boolean visible) {
        Bundle data = new Bundle();
        QrCodeLoader2 loader = new QrCodeLoader2(getContext(), this);
        if (visible) {
            loader.setData(String.valueOf(visible));
        }
        data.putString("qrcode_id", qrcodeId);
        showInteractingProgressDialog(R.string.sync_with_server);
        restartLoader(R.id.id_off_line, data, loader);
    }

    /** Opens the online devices page. */
    @Override
    public void openOnlineDevices() {
        Intent intent = new Intent(getContext(), ActOnlineDevicesPage.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onDestroy2() {
        unbind();
    }

    /** Unbinds the wifi account from this user. */
    public abstract void unbind();
}
