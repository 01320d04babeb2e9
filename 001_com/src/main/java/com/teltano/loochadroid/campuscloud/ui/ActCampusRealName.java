/*
 * Collects the data for real-name verification. The user sets a name through ActCampusEdit, a
 * school through ActCampusSchoolSelectNew, a birthday through a date picker, and a cover and a
 * content image through the presenter's tabs 0 and 1. The results come back in onActivityResult
 * under request codes 0, 1, 51 and ACTION_SET_NAME. They are kept in five String fields that are
 * saved and restored across recreation, and confirm passes all five to
 * UploadStudentPresenter.submitForm. The presenter reports progress through showPage, which
 * switches the confirm button's label and whether it can be clicked.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSchoolSelectNew;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ShareFormPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UploadStudentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PagedView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusRealName extends ActSlidingBase<ShareFormPresenter<PagedView>> implements View.OnClickListener, PagedView {

    /**
     * birth holds epoch milliseconds as a string; this pattern is used only to display it.
     */
    private final static String BIRTHDAY_FORMAT = "yyyy/MM/dd";
    private final static String SAVE_NAME = "name";
    private final static String SAVE_SCHOOL = "school";
    private final static String SAVE_BIRTH = "birth";
    private final static String SAVE_COVER_PATH = "cover_path";
    private final static String SAVE_CONTENT_PATH = "content_path";
    /**
     * 名字设置结果
     */
    private final static int ACTION_SET_NAME = 61;

    Button coverButton;
    Button contentButton;
    LoadableImageView coverImage;
    LoadableImageView contentImage;
    TextView birthdayText;

    private View nameRow;
    private View schoolRow;
    private View birthRow;
    private TextView nameText;
    private TextView schoolText;

    Button cancelButton;
    Button confirmButton;
    private DatePickerDialog birthdayDialog;
    private String name;
    private String school;
    private String birth;
    private String coverPath;
    private String contentPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A verify state of 1 (verifying) or 2 (already verified) shows a toast and finishes the
        // screen. finish() does not leave onCreate, so the setup below still runs.
        if (LoochaCookie.getVerifyState() == 1) {
            ToastHelper.showToastWithDuration(this, R.string.real_name_in_verifying, Toast.LENGTH_SHORT, 1);
            finish();
        } else if (LoochaCookie.getVerifyState() == 2) {
            ToastHelper.showToastWithDuration(this, R.string.already_real_name_user, Toast.LENGTH_SHORT, 1);
            finish();
        }

        setTitleText(getString(R.string.real_name_authentication));
        setBodyLayout(R.layout.layout_real_name);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        nameRow = findViewById(R.id.id_campus_real_name);
        schoolRow = findViewById(R.id.id_campus_real_school);
        birthRow = findViewById(R.id.id_campus_real_birth);

        nameText = (TextView) findViewById(R.id.id_campus_real_name_text);
        schoolText = (TextView) findViewById(R.id.id_campus_real_school_text);
        birthdayText = (TextView) findViewById(R.id.id_campus_real_birth_text);

        confirmButton = (Button) findViewById(R.id.id_real_name_upload_confirm);
        cancelButton = (Button) findViewById(R.id.id_real_name_upload_cancel);
        coverButton = (Button) findViewById(R.id.id_upload_cover);
        contentButton = (Button) findViewById(R.id.id_upload_content);
        coverImage = (LoadableImageView) findViewById(R.id.id_image_show1);
        contentImage = (LoadableImageView) findViewById(R.id.id_image_show2);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        coverButton.setOnClickListener(this);
        contentButton.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        schoolRow.setOnClickListener(this);
        birthRow.setOnClickListener(this);

        // Only a recreated activity has saved values. On first creation the fields stay null, and
        // each restore block below is skipped.
        if (null != savedInstanceState) {
            name = savedInstanceState.getString(SAVE_NAME);
            school = savedInstanceState.getString(SAVE_SCHOOL);
            birth = savedInstanceState.getString(SAVE_BIRTH);
            coverPath = savedInstanceState.getString(SAVE_COVER_PATH);
            contentPath = savedInstanceState.getString(SAVE_CONTENT_PATH);
        }

        if (!TextUtils.isEmpty(name) && null != nameText) {
            nameText.setText(name);
            // Once a value is shown, the row's compound drawables are cleared. The same happens
            // when a result arrives.
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (!TextUtils.isEmpty(school) && null != schoolText) {
            schoolText.setText(school);
            schoolText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (!TextUtils.isEmpty(birth) && null != birthdayText) {
            try {
                // Long.valueOf throws on text that is not a number. The catch below then leaves
                // the birthday row as it is.
                birthdayText.setText(DateUtil.formatWithPattern(Long.valueOf(birth), BIRTHDAY_FORMAT));
                birthdayText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } catch (Exception e) {
                // ... do nothing.
            }
        }

        if (!TextUtils.isEmpty(coverPath) && null != coverImage) {
            coverImage.load(coverPath);
            coverImage.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(contentPath) && null != contentImage) {
            contentImage.load(contentPath);
            contentImage.setVisibility(View.VISIBLE);
        }

        setPresenter(new UploadStudentPresenter());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All five values are saved, null or not, under the same keys that onCreate reads back.
        outState.putString(SAVE_NAME, name);
        outState.putString(SAVE_SCHOOL, school);
        outState.putString(SAVE_BIRTH, birth);
        outState.putString(SAVE_COVER_PATH, coverPath);
        outState.putString(SAVE_CONTENT_PATH, contentPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageName() {
        return "P_6_1";
    }

    @Override
    public void showPage(final int page) {
        // Pages 0 and 3 make confirm clickable with the confirm label. Page 1 disables it with the
        // verifying label, and page 2 disables it with the passed label. Any other value leaves
        // the button unchanged.
        switch (page) {
            case 0:
                confirmButton.setClickable(true);
                confirmButton.setText(LoochaApplication.getInstance().getString(R.string.string_campus_confirm));
                break;
            case 1:
                confirmButton.setClickable(false);
                confirmButton.setText(LoochaApplication.getInstance().getString(R.string.upload_student_verifying));
                break;
            case 2:
                confirmButton.setClickable(false);
                confirmButton.setText(LoochaApplication.getInstance().getString(R.string.upload_student_verify_pass));
                break;
            case 3:
                confirmButton.setClickable(true);
                confirmButton.setText(LoochaApplication.getInstance().getString(R.string.string_campus_confirm));
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The Calendar keeps the current time of day, so set(year, month, day) gives that date
            // at the current clock time. Picking today therefore gives a time no later than the
            // check below and is accepted. Both the picker and Calendar count months from 0.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            long now = c.getTimeInMillis();
            // A future date only shows a toast. The displayed text and birth stay as they were.
            if (now > System.currentTimeMillis()) {
                ToastHelper.showTextToastWithDuration(ActCampusRealName.this, getString(R.string.birthday_set_wrong), Toast.LENGTH_SHORT, 1);
            } else {
                birthdayText.setText(DateUtil.formatWithPattern(now, BIRTHDAY_FORMAT));
                // The millisecond string is the same form that onCreate restores and confirm
                // submits.
                birth = String.valueOf(now);
            }
        }
    };

    private void showBirthdayPicker() {// 生日
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // The picker opens 18 years back from today. If today is day D of month M in year Y, it
        // starts at D, M, Y−18.
        int year = c.get(Calendar.YEAR) - 18;
        c.set(Calendar.YEAR, year);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        birthdayDialog = new DatePickerDialog(ActCampusRealName.this, birthDateListener, year, month, day);
        birthdayDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_campus_real_name:
                Intent editIntent = new Intent(this, ActCampusEdit.class);
                // The editor is limited to 12 characters without spaces. Its result is read from
                // the "data" extra under ACTION_SET_NAME.
                editIntent.putExtra("editLimit", 12);
                editIntent.putExtra("title", getString(R.string.my_real_name));
                editIntent.putExtra("nospace", true);
                CampusActivityManager.launchIntentForResult(this, editIntent, ACTION_SET_NAME);
                break;
            case R.id.id_campus_real_school:
                Intent intent = new Intent(this, ActCampusSchoolSelectNew.class);
                intent.putExtra("title", getString(R.string.profile_edit_college));
                // Request code 51 is matched in onActivityResult, which reads the "school" extra.
                CampusActivityManager.launchIntentForResult(this, intent, 51);
                break;
            case R.id.id_campus_real_birth:
                showBirthdayPicker();
                break;
            case R.id.id_upload_cover:
                getPresenter().selectTab(0);
                break;
            case R.id.id_upload_content:
                getPresenter().selectTab(1);
                break;
            case R.id.id_real_name_upload_cancel:
                finish();
                break;
            case R.id.id_real_name_upload_confirm:
                // Any value the user never set is still null and is passed on as null.
                getPresenter().submitForm(coverPath, contentPath, name, school, birth);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results, or results without an intent, are ignored, so earlier choices stay.
        if (resultCode == RESULT_OK && intent != null) {
            intent.getData();
            switch (requestCode) {
                case 0:
                    ArrayList<CacheFile> list = (ArrayList<CacheFile>) intent.getSerializableExtra("_result_file_list");
                    if (list != null && !list.isEmpty()) {
                        // Only the first file of the returned list is used; an empty localPath
                        // changes the path but not the image.
                        coverPath = list.get(0).localPath;
                        if (!TextUtils.isEmpty(coverPath)) {
                            coverImage.load(coverPath);
                            coverImage.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1:
                    list = (ArrayList<CacheFile>) intent.getSerializableExtra("_result_file_list");
                    if (list != null && !list.isEmpty()) {
                        contentPath = list.get(0).localPath;
                        if (!TextUtils.isEmpty(contentPath)) {
                            contentImage.load(contentPath);
                            contentImage.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 51:
                    // getStringExtra returns null when the extra is missing, so school becomes
                    // null and the row shows empty text.
                    school = intent.getStringExtra("school");
                    if (null != schoolText) {
                        schoolText.setText(school);
                        schoolText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    break;
                case ACTION_SET_NAME:
                    name = intent.getStringExtra("data");
                    if (null != nameText) {
                        nameText.setText(name);
                        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    break;
            }
        }
    }
}
