/*
 * Shows three notification switches and changes them through the server. initUIData reads three
 * booleans from loocha_preference.xml, each defaulting to true, into the view. setMode shows a
 * progress dialog and restarts a SettingToggleLoader with the new checked state and item type.
 * onVoidLoaded closes the dialog and updates the matching switch only when the status is "0".
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleModePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SwitchableView;
import com.teltano.loochadroid.campuscloud.task.SettingToggleLoader;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class NotificationSettingsPresenter extends BasePresenter2<SwitchableView> implements LoadResultPresenter<SwitchableView>,ToggleModePresenter<SwitchableView> {
    @Override
    public void initUIData() {
        super.initUIData();
        // The view setters are reused for these switches: sound goes to setLoadingEnabled, vibrate
        // to setEmptyVisible, and personal new messages to setFooterVisible.
        getView().setLoadingEnabled(ApplicationUtil.getBoolean(getContext(),"notification_sound", "loocha_preference.xml",true));
        getView().setEmptyVisible(ApplicationUtil.getBoolean(LoochaApplication.getInstance(), "notification_vibrate", "loocha_preference.xml", true));
        getView().setFooterVisible(ApplicationUtil.getBoolean(getContext(),"notification_personal_new_msg","loocha_preference.xml",true));
    }

    @Override
    public void setMode(boolean isChecked, int itemType) {
        showInteractingProgressDialog(R.string.str_campus_handling);
        Bundle extras = new Bundle();
        // The key "checkbox_state" holds the requested state, and "impl_setting" says which switch
        // it is for.
        extras.putBoolean("checkbox_state", isChecked);
        extras.putInt("impl_setting", itemType);
        restartLoader(R.id.id_change_state, extras, new SettingToggleLoader(getContext(),this));
    }

    @Override
    public void onVoidLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper, int itemType, boolean isChecked) {
        // The loader is destroyed and the dialog dismissed before the status check, so both happen
        // on success and on failure.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(entityWrapper.getStatusCode(), "0")){
            // On success, item types 3, 7 and 5 update the same setters that initUIData uses; any
            // other type changes nothing. On failure only a toast is shown, so the switch keeps
            // its earlier state.
            if (itemType == 3){
                getView().setLoadingEnabled(isChecked);
            } else if (itemType == 7){
                getView().setEmptyVisible(isChecked);
            } else if (itemType==5){
                getView().setFooterVisible(isChecked);
            }
        } else{
            ToastHelper.showToastWithDuration(getContext(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT, 1);
        }
    }

}
