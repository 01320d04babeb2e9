/*
 * Collects a school choice for a profile that came from another login and, once that profile's
 * avatar has also been fetched, hands everything to a RegisterListener to register.
 * setCacheProfileStudent stores the profile, shows the view and starts an avatar download. The
 * download's callback sets bit codeFirst in stepFlags, and picking a school through one of the
 * activity-result chains sets bit codeSecond. submitIfReady runs after each of these events and
 * submits only when both bits are set and a listener exists. The host activity must forward its
 * onActivityResult calls here, because request codes 51, 13, 27 and 14 are all handled in this
 * class.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.college.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.college.ui.ActCampusSchoolLocalSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.http.download.FileDownloadCallback;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;

public class OtherLoginProfileEditControl extends RelativeLayout{

    private TextView schoolView;
    private RadioGroup schoolTypeGroup;
    protected CacheProfileStudent profile;
    /**
     * Bitmask of finished steps: codeFirst (1) once the avatar download ends, codeSecond (2) once
     * a school is chosen; the value 3 means both are done.
     */
    int stepFlags = 0;
    private CustomProgressDialog progressDialog;
    private final int codeFirst = 1;
    private final int codeSecond = 2;
    /**
     * School type taken from the radio group: 3 for middle school, 5 (the default) for university.
     * The value 3 routes picking through province selection, and the value is also sent as the
     * "type" extra to the school search.
     */
    int schoolLevel = 5;
    /**
     * City and province are kept between activity results because the request-27 handler reads the
     * province chosen in the earlier request-13 result.
     */
    private City city;
    private Province province;

    /**
     * Receives the final submission; while it is null, submitIfReady never submits.
     */
    private RegisterNewControl.RegisterListener registerListener;

    public void setRegisterListener(RegisterNewControl.RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    public OtherLoginProfileEditControl(Context context) {
        super(context);
        initView();
    }

    public OtherLoginProfileEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OtherLoginProfileEditControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        setBackgroundResource(R.drawable.custom_dialog_bottom);
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.page_vertival_margin);
        setPadding(padding, padding, padding, padding);
        // Inflated with this view as parent and attached, so the findViewById calls below find the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(
                com.teltano.loochadroid.college.R.layout.layout_campus_other_login_profile, this, true);
        schoolTypeGroup = (RadioGroup) findViewById(com.teltano.loochadroid.college.R.id.id_rg_school_type);
        schoolView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_campus_register_school);
        schoolView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For middle school the province, then optional city, then school chain is used;
                // otherwise a local school list opens and its result returns under request code
                // 51.
                if (schoolLevel==3) {
                    openProvinceSelect();
                } else {
                    Intent intent = new Intent(getContext(), ActCampusSchoolLocalSelect.class);
                    intent.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.profile_edit_college));
                    ((Activity) getContext()).startActivityForResult(intent, 51);
                }
            }
        });
        schoolTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id other than these two buttons leaves schoolLevel unchanged.
                switch (checkedId) {
                    case com.teltano.loochadroid.college.R.id.id_rb_school_middle:
                        schoolLevel=3;
                        break;
                    case com.teltano.loochadroid.college.R.id.id_rb_school_university:
                        schoolLevel=5;
                        break;
                }
            }
        });
    }

    private void showSchoolName() {
        // Reads profile.college, so setCacheProfileStudent must have supplied a profile before any
        // result arrives.
        if (schoolView!=null) {
            schoolView.setText(profile.college);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, or that carry no data, are ignored, so a cancelled
        // picker leaves stepFlags as it was.
        if (resultCode == Activity.RESULT_OK&&data != null) {
            if (51 == requestCode) {
                String schoolName = data.getStringExtra("school");
                String schoolId = data.getStringExtra("school_server_id");

                profile.college = schoolName;
                profile.college_server_id = schoolId;
                showSchoolName();
                // OR keeps codeFirst if the avatar already finished; for example 1 | 2 = 3 lets
                // submitIfReady submit right away.
                stepFlags = stepFlags | codeSecond;
                submitIfReady();
            } else if (13 == requestCode) {
                // Request 13 is the province picker.
                province = (Province) data.getSerializableExtra("province");
                if ((province != null) && (province.getId() != null)) {
                    // A province with provinCity set skips the city step and goes straight to
                    // school search (request 14); any other province goes to city selection
                    // (request 27).
                    if (province.provinCity) {
                        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                        intent.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.search_school));
                        intent.putExtra("province", province.getId());
                        intent.putExtra("type",schoolLevel);
                        ((Activity) getContext()).startActivityForResult(intent, 14);
                    } else {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("province", province.getId());
                        intent.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.search_school));
                        ((Activity) getContext()).startActivityForResult(intent, 27);
                    }
                }
            } else if (27 == requestCode){
                // Request 27 is the city picker; the school search then gets both the stored
                // province id and this city id.
                city = (City) data.getSerializableExtra("city");
                if ((city != null) && (!StringUtils.isEmpty(city.getId()))) {
                    Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                    intent.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.search_school));
                    intent.putExtra("province", province.getId());
                    intent.putExtra("city", city.getId());
                    intent.putExtra("type",schoolLevel);
                    ((Activity) getContext()).startActivityForResult(intent, 14);
                }
            } else if (14 == requestCode) {
                // Request 14 is the school search, reached from either the province or the city
                // branch.
                School school = (School) data.getSerializableExtra("school");
                profile.college = school.name;
                profile.college_server_id = school.getId();
                showSchoolName();
                stepFlags = stepFlags | codeSecond;
                submitIfReady();
            }
        }
    }

    /** 当头像和学校都选中时提交 */
    public void submitIfReady(){
        // Submits only when stepFlags is exactly 3. The stored login name and password from
        // AccountManager go in as phone and password, with four empty strings, the avatar path or
        // URL, true and -1.
        if ((registerListener != null) && (stepFlags== (codeFirst | codeSecond))) {
            dismissProgress();
            String phone = AccountManager.getLoginName();
            String password = AccountManager.getLoginPassword();
            registerListener.onRegisterSubmit(phone,password,profile.name,profile.gender,profile.college,profile.college_server_id,"","","","",
                    profile.savatar,true,-1);
        } else if (stepFlags==codeSecond){
            getCustomProgressDialog().show();
            schoolTypeGroup.setEnabled(false);
            schoolView.setEnabled(false);
        }
    }

    public void setCacheProfileStudent(CacheProfileStudent cacheProfileStudent) {
        // A null profile is ignored and the view stays as it was. Otherwise the download uses
        // profile.savatar as its URL.
        if(cacheProfileStudent!= null){
            this.profile = cacheProfileStudent;
            setVisibility(VISIBLE);
            String heading = cacheProfileStudent.savatar;
            DownloadManager.getInstance().download(heading, new AvatarDownloadListener(heading));
        }
    }

    private CustomProgressDialog getCustomProgressDialog(){
        // Created on first use and reused for later shows.
        if(progressDialog == null){
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(com.teltano.loochadroid.college.R.string.get_other_avatar));
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    public void dismissProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    protected void openProvinceSelect() {
        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
        // The result returns to onActivityResult under request code 13.
        intent.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.search_school));
        ((Activity) getContext()).startActivityForResult(intent, 13);
    }

    /**
     * Bridges the avatar download back into the step bitmask; the URL given to the constructor is
     * what getUrl reports.
     */
    private class AvatarDownloadListener extends FileDownloadCallback<File> {

        private String url;
        public AvatarDownloadListener(String url) {
            this.url = url;
        }
        @Override
        public boolean onDownloaded(String imageUrl, File file) {
            // Both avatar and savatar are replaced by the local file path, so the later submission
            // passes that path instead of the remote URL.
            String path = file.getAbsolutePath();
            profile.avatar = path;
            profile.savatar = path;
            stepFlags = stepFlags | codeFirst;
            submitIfReady();
            // Returns true after handling the downloaded file.
            return true;
        }

        @Override
        public void onDownloadFailed(String imageUrl, Exception e) {
            // A failed download still counts as a finished step, so registration can proceed;
            // savatar then keeps its original value.
            stepFlags = stepFlags | codeFirst;
            submitIfReady();
        }
        @Override
        public String getUrl() {
            return url;
        }
    }
}
