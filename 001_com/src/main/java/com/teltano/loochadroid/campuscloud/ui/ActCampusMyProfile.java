/*
 * Shows the logged-in student's profile for editing. onCreate inflates the body layout, installs a
 * CampusSettingPresenter and looks up each setting row and its value label. Every row is
 * registered with this activity as its click listener, and onClick passes the clicked row's view
 * id to the presenter's selectIndex. The presenter then fills labels through the
 * StudentProfileView callbacks. Several of those callbacks write into a label other than the one
 * their name suggests, so each one's target is noted where it is defined. LoochaCookie supplies
 * the guide flag and the online mode, and the online label is read again on every resume.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentProfileView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SelectionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusSettingPresenter;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.ui.controls.SpaceSettingGuideControl;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.List;

/**
 * The presenter type is SelectionPresenter<StudentProfileView>, which is why onClick can call
 * selectIndex and why this activity supplies all the view callbacks.
 */
@ActivityConfig(needLogin = true)
public class ActCampusMyProfile extends ActSlidingBase<SelectionPresenter<StudentProfileView>>
        implements View.OnClickListener, StudentProfileView, SpaceSettingGuideControl.DismissListener {

    private View avatarSetting;
    private AvatarEditableControl avatar;
    private View nicknameSetting;
    private TextView nickname;
    private View nameSetting;
    private TextView name;
    private View namePrivacySetting;
    private TextView namePrivacy;
    private View genderSetting;
    private ImageView gender;
    private View spaceSetting;
    private TextView spacePrivacy;
    private View schoolTypeSetting;
    private TextView schoolType;
    private View qrCode;
    private View photoWall;
    private View birthdaySetting;
    private TextView birthday;
    private View constellationSetting;
    private TextView constellation;
    private View birthdayPrivacySetting;
    private TextView birthdayPrivacy;
    private View addressSetting;
    private TextView address;
    private View collegeSetting;
    private TextView college;
    private View facultySetting;
    private TextView faculty;
    private View classSetting;
    private TextView facultyClass;
    private View yearSetting;
    private TextView year;
    private View facultyPrivacySetting;
    private TextView facultyPrivacy;
    private View mobileSetting;
    private TextView mobile;
    private View mobilePrivacySetting;
    private TextView mobilePrivacy;
    private View changePassword;
    private View businessCard;
    private View personalityTag;
    private LoadableImageView photoFirst;
    private LoadableImageView photoSecond;
    private LoadableImageView photoThird;
    /**
     * Stays null until getGuideControl first runs, so onActivityResult forwards results only after
     * the guide has been created.
     */
    private SpaceSettingGuideControl guideControl;
    /**
     * Divider under the faculty row; setStudentField always shows or hides it together with
     * facultySetting.
     */
    private View facultyLine;

    /**
     * Online state label, refreshed from LoochaCookie.onlineMode by clearPhotos on each resume;
     * onlineStatus is the clickable row that holds it.
     */
    private TextView onlineState;
    private View onlineStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout must be set before any findViewById below, because every row and label
        // is looked up inside it.
        setBodyLayout(R.layout.layout_campus_student_profile_edit);
        setTitleResource(R.string.str_settings_my_profile);
        setPresenter(new CampusSettingPresenter());

        avatarSetting = findViewById(R.id.id_campus_setting_avatar);
        avatar = (AvatarEditableControl) findViewById(R.id.id_loocha_item_avatar);
        // The same placeholder serves for a missing avatar and for a failed load; showStudent
        // later resets the default before loading the real avatar.
        avatar.setDefaultImage(R.drawable.ic_face_avatar);
        avatar.setBrokenImage(R.drawable.ic_face_avatar);

        nicknameSetting = findViewById(R.id.id_campus_setting_nickname);
        nickname = (TextView) findViewById(R.id.id_campus_nickname);
        nameSetting = findViewById(R.id.id_campus_setting_name);
        name = (TextView) findViewById(R.id.id_campus_name);
        namePrivacySetting = findViewById(R.id.id_campus_setting_name_privacy);
        namePrivacy = (TextView) findViewById(R.id.id_campus_name_privacy);
        genderSetting = findViewById(R.id.id_campus_setting_gender);
        qrCode = findViewById(R.id.id_campus_my_qrcode);
        gender = (ImageView) findViewById(R.id.id_campus_gender);
        photoWall = findViewById(R.id.id_campus_profile_edit_photo_wall);
        spaceSetting = findViewById(R.id.id_campus_setting_space);
        spacePrivacy = (TextView) findViewById(R.id.id_campus_space_pr);
        birthdaySetting = findViewById(R.id.id_campus_setting_birthday);
        birthday = (TextView) findViewById(R.id.id_campus_birthday);
        constellationSetting = findViewById(R.id.id_campus_setting_constellation);
        constellation = (TextView) findViewById(R.id.id_campus_constellation);
        birthdayPrivacySetting = findViewById(R.id.id_campus_setting_birthday_pri);
        birthdayPrivacy = (TextView) findViewById(R.id.id_campus_birthday_pr);
        addressSetting = findViewById(R.id.id_campus_setting_address);
        address = (TextView) findViewById(R.id.id_campus_address);
        schoolTypeSetting = findViewById(R.id.id_campus_setting_school_type);
        schoolType = (TextView) findViewById(R.id.id_campus_type);

        collegeSetting = findViewById(R.id.id_campus_setting_college);
        college = (TextView) findViewById(R.id.id_campus_college);
        facultySetting = findViewById(R.id.id_campus_setting_college_faculty);
        facultyLine = findViewById(R.id.id_campus_setting_college_faculty_line);
        faculty = (TextView) findViewById(R.id.id_campus_college_faculty);
        classSetting = findViewById(R.id.id_campus_setting_college_faculty_class);
        facultyClass = (TextView) findViewById(R.id.id_campus_college_faculty_class);
        yearSetting = findViewById(R.id.id_campus_setting_college_faculty_year);
        year = (TextView) findViewById(R.id.id_campus_college_faculty_year);
        facultyPrivacySetting = findViewById(R.id.id_campus_setting_college_faculty_pr);
        facultyPrivacy = (TextView) findViewById(R.id.id_campus_college_faculty_pr);
        mobileSetting = findViewById(R.id.id_campus_setting_mobile);
        mobile = (TextView) findViewById(R.id.id_campus_mobile);
        mobilePrivacySetting = findViewById(R.id.id_campus_setting_mobile_pr);
        changePassword = findViewById(R.id.id_campus_change_pwd);

        onlineStatus = findViewById(R.id.id_online_status);
        onlineState = (TextView)findViewById(R.id.id_online_state_value);
        // Without a bound mobile number, the change-password row and its divider are hidden; the
        // divider may be absent from the layout, hence its null check.
        if (!ApplicationUtil.isMobileBound()) {
            changePassword.setVisibility(View.GONE);
            View divider = findViewById(R.id.id_divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
        mobilePrivacy = (TextView) findViewById(R.id.id_campus_mobile_pr);
        photoFirst = (LoadableImageView) findViewById(R.id.id_loocha_photo_first);
        photoSecond = (LoadableImageView) findViewById(R.id.id_loocha_photo_second);
        photoThird = (LoadableImageView) findViewById(R.id.id_loocha_photo_third);

        businessCard = findViewById(R.id.id_campus_business_card);
        personalityTag = findViewById(R.id.id_campus_personality_tag);


        // Rows missing from the layout come back null from findViewById, and setClickListeners
        // skips them instead of failing.
        setClickListeners(avatarSetting, nicknameSetting,
                nameSetting, namePrivacySetting, genderSetting, qrCode, photoWall, spaceSetting, birthdaySetting,
                constellationSetting, birthdayPrivacySetting,
                addressSetting, schoolTypeSetting, collegeSetting, facultySetting, classSetting, yearSetting,
                facultyPrivacySetting, mobileSetting, mobilePrivacySetting, changePassword,
                businessCard, onlineStatus, personalityTag);

        // Runs last, after every view is bound, because the guide is shown over the finished
        // screen.
        showFirstCampusGuide();
    }

    @Override
    public String getPageId() {
        return "P_7_1";
    }

    /**
     * Registers this activity on each non-null view, so all the rows share the single onClick
     * below.
     */
    protected void setClickListeners(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    // Shows the setting guide once, while the user has no avatar yet.
    private void showFirstCampusGuide() {
        // The avatar is read only when the guide flag is set, because && stops early; in that case
        // getLoginUser() must return a user, or this line throws.
        if (LoochaCookie.firstMeSettingGuide && CommonTextUtils.isBlank(LoochaCookie.getLoginUser().avatar)) {
            // Both calls go through getGuideControl, so the listener is set on the same instance
            // that was just shown.
            getGuideControl().show(this);
            getGuideControl().setDismissListener(this);
            LoochaCookie.markGuideShown("firstCampusMeSettingGuide");
        }
    }

    /**
     * Creates the guide control lazily and keeps it in the field, so later calls reuse one
     * instance.
     */
    private SpaceSettingGuideControl getGuideControl() {
        if (guideControl == null) {
            guideControl = new SpaceSettingGuideControl(this);
        }
        return guideControl;
    }

    @Override
    public void onClick(View v) {
        // Every registered row ends here, and the presenter chooses the action from the row's view
        // id alone.
        getPresenter().selectIndex(v.getId());
    }


    @Override
    public void setName(String text) {
        // Writes the text into the space privacy label, not the name label.
        spacePrivacy.setText(text);
    }

    @Override
    public void setSchool(String text) {
        // The presenter hands the constellation name here.
        if (constellation != null) {
            constellation.setText(text);
        }
    }

    /**
     * privacyId selects which privacy label gets the level. For example, level 2 with
     * R.id.id_campus_mobile_pr shows pri_private on mobilePrivacy, and ids not listed change
     * nothing.
     */
    @Override
    public void setPhotoCounts(int level, int privacyId) {
        switch (privacyId) {
            case R.id.id_campus_name_privacy:
                applyPrivacy(level, namePrivacy);
                break;
            case R.id.id_campus_birthday_pr:
                applyPrivacy(level, birthdayPrivacy);
                break;
            case R.id.id_campus_college_faculty_pr:
                applyPrivacy(level, facultyPrivacy);
                break;
            case R.id.id_campus_mobile_pr:
                applyPrivacy(level, mobilePrivacy);
                break;
        }

    }

    @Override
    public void setClassName(String className) {
        // Writes the class name into the faculty label.
        faculty.setText(className);
    }

    @Override
    public void setStudentField(String studentField, boolean isUniversity) {
        // The whole update is skipped when the type label is missing. Otherwise a university shows
        // the faculty row and its divider, and any other school hides both.
        if (schoolType != null) {
            schoolType.setText(studentField);
            if (isUniversity){
                if (facultySetting != null){
                    facultySetting.setVisibility(View.VISIBLE);
                }
                if (facultyLine != null){
                    facultyLine.setVisibility(View.VISIBLE);
                }
            } else {
                if (facultySetting != null){
                    facultySetting.setVisibility(View.GONE);
                }
                if (facultyLine != null){
                    facultyLine.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setPhone(String phone) {
        // Writes the phone into the address label.
        address.setText(phone);
    }

    @Override
    public void setEmail(String email) {
        // Writes the email into the college label.
        college.setText(email);
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void showStudent(CacheStudent student) {
        name.setText(student.real_name);
        nickname.setText(student.name);
        avatar.setDefaultImage(0);
        avatar.load(student.avatar);
        // Gender 1 shows the boy icon and 2 the girl icon; any other value clears the image.
        if (student.gender == 1) {
            gender.setImageResource(R.drawable.ic_gender_boy_checked);
        } else if (student.gender == 2) {
            gender.setImageResource(R.drawable.ic_gender_girl_checked);
        } else {
            gender.setImageBitmap(null);
        }
        long birth = student.getBirthday();
        // A zero or negative birthday leaves the label's previous text, and a formatting error is
        // printed and likewise leaves it unchanged.
        if (birth > 0) {
            try {
                // Boxes the long into a Long before passing it to DateUtil.formatWithPattern.
                Long aBirthdate = birth;
                birthday.setText(DateUtil.formatWithPattern(aBirthdate, "yyyy/MM/dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        college.setText(student.school);
        faculty.setText(student.faculty);
        facultyClass.setText(student.school_class);
        String studentYear = student.school_year;
        // The year suffix string is applied only to a non-blank year; a null or blank year is
        // written to the label as it is.
        if (!CommonTextUtils.isBlank(studentYear)) {
            studentYear = LoochaApplication.getInstance().getString(R.string.year_suffix, studentYear);
        }
        year.setText(studentYear);
        mobile.setText(student.mobile);
        if (constellationSetting != null) {
            // The constellation row responds to clicks only while a birthday above zero is known.
            constellationSetting.setClickable(student.getBirthday() > 0);
        }
    }

    @Override
    public void updateStudent(CacheStudent studentProfile) {
        // Refreshes only the college label from the given profile.
        college.setText(studentProfile.school);
    }

    @Override
    public void setSelectedIndex(int resId) {
        // The resource id becomes the name label's hint, not its text.
        name.setHint(resId);
    }

    @Override
    public void showPhotos(List<CachePhoto> photos) {
        // All three slots are hidden first so that a shorter list leaves no stale photos. With 2
        // photos, slots one and two load and the third stays gone; a fourth photo onward is
        // ignored, and photos must not be null.
        photoFirst.setVisibility(View.GONE);
        photoSecond.setVisibility(View.GONE);
        photoThird.setVisibility(View.GONE);
        int size = photos.size();
        if (size > 0) {
            photoFirst.setVisibility(View.VISIBLE);
            photoFirst.load(photos.get(0).getMessage_content().photo_url);
            if (size > 1) {
                photoSecond.setVisibility(View.VISIBLE);
                photoSecond.load(photos.get(1).getMessage_content().photo_url);
                if (size > 2) {
                    photoThird.setVisibility(View.VISIBLE);
                    photoThird.load(photos.get(2).getMessage_content().photo_url);
                }
            }
        }
    }

    @Override
    public AvatarEditableControl getAvatarControl() {
        return avatar;
    }

    @Override
    public void showStudentDetail(CacheStudent student) {
        // Refreshes only the faculty label.
        faculty.setText(student.faculty);
    }

    /**
     * Level 1 shows pri_friend and 2 shows pri_private; any other value, including 0 or a negative
     * number, shows pri_public.
     */
    void applyPrivacy(int level, TextView view) {
        switch (level) {
            case 1:
                view.setText(R.string.pri_friend);
                break;
            case 2:
                view.setText(R.string.pri_private);
                break;
            default:
                view.setText(R.string.pri_public);
                break;
        }
    }

    @Override
    public void clearPhotos() {
        // TextUtils.equals tolerates a null onlineMode; anything other than the ONLINE enum's
        // string, null included, shows the invisible text.
        if(TextUtils.equals(LoochaCookie.onlineMode, PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())){
            onlineState.setText(R.string.str_campus_self_presence_online);
        }else {
            onlineState.setText(R.string.str_campus_self_presence_invisible);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the guide only once it exists, because it may need a result the guide
        // itself started.
        if (guideControl != null) {
            guideControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the online mode on every resume keeps the label current after the user returns
        // from another screen.
        clearPhotos();
    }
}
