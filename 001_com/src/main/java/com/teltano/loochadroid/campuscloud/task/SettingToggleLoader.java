/*
 * Applies one toggled setting identified by an integer type. When the user is logged in, the
 * change is first passed to ActionProcessor.updateSetting. The value is then mirrored locally,
 * into preferences, LoochaCookie fields or CampusSettings depending on the type. The checkbox
 * state and the type are kept in fields so that onLoadFinished can report the type and the
 * resulting enabled value to a LoadResultPresenter.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadResultPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;

public class SettingToggleLoader extends HTTPDataLoader {
    private boolean isChecked;
    private int settingType;

    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return applySetting();
    }

    public SettingToggleLoader(Context context, LoadResultPresenter presenter) {
        super(context, presenter);
    }

    public Void applySetting() throws ConnectException, HttpException, HttpRequestStatusException {
        Bundle bundle = getBundleArgs();
        isChecked = bundle.getBoolean("checkbox_state");
        settingType = bundle.getInt("impl_setting");
        if (LoochaCookie.isLoggedIn()) {
            // Checked is sent as "0" and unchecked as "1". When logged out, nothing is sent and
            // only the local branches below run.
            ProcessorFactory.getProcessor(ActionProcessor.class).updateSetting(settingType, isChecked ? "0" : "1");
        }

        // the checkbox state is stored inverted: checked means the setting is off
        if (settingType == 3) {
            // For example, unchecking type 3 (isChecked false) stores notification_sound as true
            // and sets LoochaCookie.notifySound to true.
            ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "notification_sound", !isChecked);
            LoochaCookie.notifySound = !isChecked;
        } else if (settingType == 7) {
            ApplicationUtil.setLoochaBoolean(getContext(), "notification_vibrate", !isChecked);
            LoochaCookie.notifyVibrate = !isChecked;
        } else if (settingType == 4) {
            LoochaCookie.setPostContacts(!isChecked);
            // postContacts is read back after setPostContacts, so the contact sync starts from
            // whatever value LoochaCookie now holds.
            if (LoochaCookie.postContacts)
                InviteProcessor.getInstance().syncContactsAsync();
        } else if(settingType == 5) {
            ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "notification_personal_new_msg", !isChecked);
            LoochaCookie.notifyPersonalMsg = !isChecked;
        }else if(settingType == 8){
            // Type 8 passes isChecked as it is, while the other branches pass its inverse. A type
            // not listed here changes nothing locally.
            CampusSettings.setBuzzingShakeEnabled(isChecked);
        }else if(settingType == 1){
            CampusSettings.setBuzzingAlertEnabled(!isChecked);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        // The value reported is !isChecked for every setting type.
        super.onLoadFinished(loader, result);
        ((LoadResultPresenter) this.getPresenter()).onVoidLoaded(loader, result, settingType, !isChecked);
    }
}
