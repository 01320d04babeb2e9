/*
 * A form for applying as a manager. It collects name, mobile number, experience, current duty and
 * a self profile, plus photos from a picker whose presenter is added as a sub-presenter of this
 * screen's presenter. On confirm the fields are checked in a fixed order, and the first failure
 * shows a toast. When all pass, they are packed with the current user id into a StationApplyInfo
 * and submitted along with the picked files. Taps on the protocol link and on the popup attention
 * item both go to the presenter's onViewClick.
 */
package com.teltano.loochadroid.circle;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.presenter.StationApplyPresenter;
import com.teltano.loochadroid.circle.presenter2.StationApplyPresenterImpl;
import com.teltano.loochadroid.circle.view.StationApplyView;
import com.teltano.loochadroid.model.server.StationApplyInfo;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.utils.LengthInputFilter;
import com.teltano.loochadroid.utils.SystemUtil;

import java.util.ArrayList;

public class ActApplyMaster extends ActSlidingFrame<StationApplyPresenter<StationApplyView>> implements View.OnClickListener, StationApplyView {
    EditText nameEdit;
    EditText mobileEdit;
    EditText jobExpEdit;
    EditText schoolJobEdit;
    EditText selfProfileEdit;
    PhotoVideoGalleryPickerView photoPicker;
    CheckBox protocolCheck;
    TextView protocolLink;
    TextView confirmButton;

    /**
     * One filter instance is shared by the name and duty fields, and the other by the experience
     * and profile fields.
     */
    LengthInputFilter shortTextFilter = new LengthInputFilter(50);
    LengthInputFilter longTextFilter = new LengthInputFilter(500);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_apply_manager);
        setTitleResource(R.string.str_apply_manager);
        addPopupTextItem(R.id.id_attention, getString(R.string.str_attention));

        nameEdit = (EditText) findViewById(R.id.id_edit_name);
        nameEdit.setFilters(new InputFilter[]{shortTextFilter});
        mobileEdit = (EditText) findViewById(R.id.id_edit_mobile);
        jobExpEdit = (EditText) findViewById(R.id.id_job_exp_edit);
        jobExpEdit.setFilters(new InputFilter[]{longTextFilter});
        schoolJobEdit = (EditText) findViewById(R.id.id_school_job_edit);
        schoolJobEdit.setFilters(new InputFilter[]{shortTextFilter});
        selfProfileEdit = (EditText) findViewById(R.id.id_self_profile_edit);
        selfProfileEdit.setFilters(new InputFilter[]{longTextFilter});
        photoPicker = (PhotoVideoGalleryPickerView) findViewById(R.id.id_photo_picker);
        // Only photos are offered; video picking is turned off.
        photoPicker.setVideoEnabled(false);
        protocolCheck = (CheckBox) findViewById(R.id.id_read_protocol);
        protocolLink = (TextView) findViewById(R.id.id_circle_protocol);
        // setFlags replaces the paint's existing flags, so anti-aliasing is set again here along
        // with the underline.
        protocolLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        protocolLink.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.id_confirm);
        confirmButton.setOnClickListener(this);

        setPresenter2(new StationApplyPresenterImpl());
        getPresenter().addSubPresenter(photoPicker.getPresenter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm) {
            String name = nameEdit.getText().toString();
            String mobile = mobileEdit.getText().toString();
            // The duty text comes from schoolJobEdit and the experience text from jobExpEdit;
            // below they fill info.duties and info.resume respectively.
            String dutyJob = schoolJobEdit.getText().toString();
            String exp = jobExpEdit.getText().toString();
            String profile = selfProfileEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                SystemUtil.scheduleToast(getString(R.string.str_name_empty), 0, 1);
            } else if (TextUtils.isEmpty(mobile)) {
                SystemUtil.scheduleToast(getString(R.string.str_mobile_empty), 0, 1);
            } else if (!mobile.matches("^[1][3-9]\\d{9}$")) {
                SystemUtil.scheduleToast(getString(R.string.input_legal_account), 0, 1);
            } else if (TextUtils.isEmpty(exp)) {
                SystemUtil.scheduleToast(getString(R.string.str_experience_empty), 0, 1);
            } else if (TextUtils.isEmpty(dutyJob)) {
                SystemUtil.scheduleToast(getString(R.string.str_duty_empty), 0, 1);
            } else if (TextUtils.isEmpty(profile)) {
                SystemUtil.scheduleToast(getString(R.string.str_profile_empty), 0, 1);
            } else if (!protocolCheck.isChecked()) {
                SystemUtil.scheduleToast(getString(R.string.str_read_agree_protocol), 0, 1);
            } else {
                // Reached only when every check above has passed; desc holds the self profile.
                StationApplyInfo info = new StationApplyInfo();
                info.userId = LoochaCookie.getLoochaUserId();
                info.name = name;
                info.phone = mobile;
                info.duties = dutyJob;
                info.resume = exp;
                info.desc = profile;
                // The picker's files go through a raw ArrayList cast, so getFiles must return an
                // actual ArrayList at runtime or the cast throws.
                getPresenter().submitApply(info, (ArrayList) photoPicker.getFiles());
            }
        } else if (v.getId() == R.id.id_circle_protocol) {
            getPresenter().onViewClick(v.getId());
        }
    }

    @Override
    public void onItemSelected(int actionId) {
        super.onItemSelected(actionId);
        // Popup items added in onCreate, such as the attention entry, arrive here and are
        // forwarded by id to the same presenter handler as the protocol link.
        getPresenter().onViewClick(actionId);
    }
}
