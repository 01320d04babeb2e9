/*
 * Runs the settings screen for the signed-in student's own profile, covering nickname, real name,
 * avatar, birthday and constellation, birthplace, school type, school, faculty, class, entry year,
 * mobile, privacy levels, space visibility and online status. selectIndex routes each row tap
 * either to a dialog or to a picker activity started for a result, and onActivityResult maps each
 * request code back onto the shared student object. Most edits end in saveProfile, which uploads
 * the whole student object; the nickname instead goes through NicknameSaveLoader and
 * onNicknameSaved. Multi-step pickers keep earlier choices in fields between results, so each step
 * relies on the previous one having run. A content observer on the self-profile URI reloads
 * student, and refreshAll and the smaller refresh methods push it back to the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLovePersonalInfo;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalityTags;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SelectionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentProfileView;
import com.teltano.loochadroid.campuscloud.task.ProcessorTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDateSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPasswdModify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.net.PushToTalkPresence.LoochaOnlineMode;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The view reports row taps through selectIndex from SelectionPresenter, and picker results come
 * back through onActivityResult; both funnel edits into the single student field.
 */
public class CampusSettingPresenter extends BasePresenter2<StudentProfileView> implements SelectionPresenter<StudentProfileView> {

    /**
     * Working copy of the self profile: edits mutate it in place before saveProfile uploads it,
     * and onContentChange replaces it with a fresh copy when the stored profile changes.
     */
    protected CacheStudent student;
    /**
     * Despite its name, this holds the newly chosen school type between setEduType and
     * commitEduType, which copies it into student.topEduType.
     */
    protected int previousEduType;
    /**
     * Which field the open privacy dialog edits: 1 birthday, 2 school, 3 mobile, 4 real name, as
     * set in selectIndex and read in applyPrivacy; -1 means none and is restored after every
     * choice.
     */
    private int pendingPrivacyField = -1;
    /**
     * Written by NicknameSaveLoader on its background run and copied into student.name by
     * onNicknameSaved only when the server status is 0.
     */
    private String pendingNickname;
    /**
     * Resource text checked with contains() in refreshBirthPlace to decide whether the birth city
     * is appended; loaded in initUIData, and while null the city is never shown.
     */
    private String provinceCityNames;
    /**
     * Labels for the space visibility dialog, loaded from the application resources when the
     * presenter is built; student.visible is used directly as an index into this array.
     */
    private String[] spaceVisibleOptions =
            LoochaApplication.getInstance().getResources().getStringArray(R.array.space_visible_array);
    /**
     * Character limit handed to the free-text class editor; the test-mode class picker does not
     * receive it.
     */
    private int classNameLimit = 30;
    private DatePickerDialog birthdayDialog;
    /**
     * Kept so that showPrivacyDialog can dismiss a dialog that is still showing before it builds a
     * new one.
     */
    private CustomDialog privacyDialog;
    /**
     * Built lazily and reused, with its message reset on each use.
     */
    private CustomDialog collegeTipsDialog;
    private CustomDialog spaceVisibleDialog;
    /**
     * Built lazily and reused; buildIncompleteDialog swaps its message for the missing step.
     */
    private CustomDialog incompleteDialog;
    /**
     * Birth province from request 23, held until the city result (request 24) arrives so that both
     * can be written together.
     */
    private Province birthProvince;
    private City birthCity;
    /**
     * School province from request 13, read again by the city step (27) and the school step (14);
     * a school result is ignored while this is null or has no id.
     */
    private Province schoolProvince;
    private City schoolCity;
    /**
     * Last school returned by the school picker (request 14).
     */
    private School school;
    /**
     * Lets upload callbacks post toasts and view refreshes onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts from the cached self profile; the view is not touched until initUIData.
     */
    public CampusSettingPresenter() {
        this.student = CampusSettings.getSelfProfile();
    }

    /**
     * Watches the self-profile URI so outside changes reach the screen, loads the province-city
     * resource text, then fills the whole view.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        this.registerContentObserver(ContentUris2.studentSelfQueryUri);
        // Must come before refreshAll, because refreshBirthPlace reads this text to decide whether
        // to show the birth city.
        provinceCityNames = getContext().getResources().getString(R.string.provincity_names);
        refreshAll();
    }

    /**
     * Only the self-profile URI reloads the student; any other URI passes through to the base
     * class alone.
     */
    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        // The URI is compared by reference, so only the same Uri object as
        // ContentUris2.studentSelfQueryUri matches, not an equal copy.
        if (uri == ContentUris2.studentSelfQueryUri) {
            student = CampusSettings.getSelfProfile();
            getView().showStudent(student);
        }
    }

    /**
     * Observers are dropped before the base teardown so that no change callback reaches a
     * destroyed view.
     */
    @Override
    public void onDestroy() {
        unregisterAllContentObservers();
        super.onDestroy();
    }

    /**
     * Maps a tapped row id to its action: statistics events, dialogs, or activities whose results
     * come back to onActivityResult under the request codes passed here.
     */
    @Override
    public void selectIndex(int id) {
        switch (id) {
            case R.id.id_online_status:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_1");
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("OnlineStatus"));
                showOnlineStatusDialog();
                break;
            case R.id.id_campus_setting_avatar:
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_1");
                // The avatar control handles the picking itself; its result is forwarded from
                // onActivityResult under request codes 1 and 5.
                getView().getAvatarControl().performClick();
                break;
            case R.id.id_campus_setting_nickname:
                // 昵称
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_2");
                Intent nicknameIntent = new Intent(getContext(), ActCampusEdit.class);
                // The editor gets a 12-character limit, the current nickname, a title, a message
                // for empty input, and a flag that disallows spaces.
                nicknameIntent.putExtra("editLimit", 12);
                nicknameIntent.putExtra("data", student.name);
                nicknameIntent.putExtra("title", getContext().getResources().getString(R.string.modify_nickname));
                nicknameIntent.putExtra("emptyTip", getContext().getString(R.string.nickname_can_not_empty));
                nicknameIntent.putExtra("nospace", true);
                // Result code 12 leads to the nickname loader in onActivityResult, not to
                // saveProfile.
                CampusActivityManager.launchIntentForResult(getContext(), nicknameIntent, 12);
                break;
            case R.id.id_campus_setting_name:
                // 现实姓名
                if (!this.rejectIfRealNameVerified()) {
                    Intent intent = new Intent(getContext(), ActCampusRealName.class);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
                break;
            case R.id.id_campus_setting_name_privacy:
                // 现实姓名隐私
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_3");
                // With verifyState 2 the real-name privacy dialog opens, provided a real name is
                // present. Any other state opens real-name entry, except state 1, where the tap
                // does nothing.
                if (student.verifyState == 2) {
                    // 已实名认证
                    if (student != null && !TextUtils.isEmpty(student.real_name)) {
                        pendingPrivacyField = 4;
                        showPrivacyDialog(student.realNamePr).show();
                    }
                } else {
                    //未实名认证跳转实名认证
                    if (student.verifyState != 1) {
                        Intent intent = new Intent(getContext(), ActCampusRealName.class);
                        CampusActivityManager.launchIntent(getContext(), intent);
                    }
                }
                break;

            case R.id.id_campus_setting_gender:
                // 性别
                ApplicationUtil.showToast(getContext().getString(R.string.str_gender_can_not_change), Toast.LENGTH_SHORT, 1);
                break;
            case R.id.id_campus_my_qrcode:
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_4");
                Intent qrCodeIntent = new Intent(getContext(), ActMyQrCode.class);
                CampusActivityManager.launchIntent(getContext(), qrCodeIntent);
                break;
            case R.id.id_campus_profile_edit_photo_wall: {
                //相册墙设置
                Intent intent = new Intent(getContext(), ActFallInLovePersonalInfo.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.id_campus_personality_tag:
                Intent intent = new Intent(getContext(), ActPersonalityTags.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;

            case R.id.id_campus_business_card:
                Intent intent1 = new Intent(getContext(), ActCampusProfile.class);
                // The business card opens on the current user's own id.
                intent1.putExtra("userId", LoochaCookie.getLoochaUserId());
                CampusActivityManager.launchIntent(getContext(), intent1);
                break;

            case R.id.id_campus_setting_space:
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_6");
                // The dialog opens with the current student.visible preselected.
                showVisibleDialog(student.visible).show();
                break;
            case R.id.id_campus_change_pwd: {
                Intent intent2 = new Intent(getContext(), ActCampusPasswdModify.class);
                CampusActivityManager.launchIntent(getContext(), intent2);
            }
            break;

            case R.id.id_campus_setting_birthday:
                // 设置生日
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_7");
                showBirthdayPicker();
                break;
            case R.id.id_campus_setting_constellation:
                // 设置星座
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_8");
                // The constellation can be picked by hand only while no birthday is set; once a
                // birthday exists, the birthday listener derives the constellation from it and the
                // tap is ignored.
                if (student.getBirthday() != 0) {
                    return;
                }
                showConstellationDialog();
                break;
            case R.id.id_campus_setting_birthday_pri:
                // 设置生日隐私
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_9");
                // A birthday of 0 or less counts as unset, so privacy cannot be chosen for it
                // until a birthday exists.
                if (student == null || student.getBirthday() <= 0) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.plz_set_birsday, Toast.LENGTH_SHORT, 1);
                } else {
                    pendingPrivacyField = 1;
                    showPrivacyDialog(student.birthdayPr).show();
                }
                break;
            case R.id.id_campus_setting_address: {
                // 选择地区
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_10");
                Intent siIntent = new Intent(getContext(), ActCampusProvinceSelect.class);
                siIntent.putExtra("title", getContext().getString(R.string.edit_address));
                // Starts the two-step birthplace flow: province here (23), then the city picker is
                // launched from the province result (24).
                CampusActivityManager.launchIntentForResult(getContext(), siIntent, 23);
            }
            break;
            case R.id.id_campus_setting_school_type:
                // 设置学校类型
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_11");
                // Verified students are turned away before the school-type dialog opens.
                onSchoolTypeClick();
                break;
            case R.id.id_campus_setting_college:
                // 就读学校
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_12");
                // Starts the school flow at province selection (request 13); verified students are
                // turned away.
                chooseSchoolProvince();
                break;
            case R.id.id_campus_setting_college_faculty:
                // 设置专业
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_13");
                // Faculty selection needs a school server id and is refused for verified students.
                chooseFaculty();
                break;
            case R.id.id_campus_setting_college_faculty_class:
                // 设置班级
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_14");
                Intent classIntent;
                // In test mode a class picker is opened; otherwise a free-text editor prefilled
                // with the current class and limited to classNameLimit characters. Both report
                // back under request 16.
                if (AppDelegate.getInstance() != null && AppDelegate.getInstance().isTestMode()) {
                    classIntent = new Intent(getContext(), ActCampusClassSelect.class);
                } else {
                    classIntent = new Intent(getContext(), ActCampusEdit.class);
                    classIntent.putExtra("editLimit", classNameLimit);
                    classIntent.putExtra("title", getContext().getString(R.string.profile_edit_college_faculty_class_title));
                    classIntent.putExtra("data", student.school_class);
                }
                CampusActivityManager.launchIntentForResult(getContext(), classIntent, 16);
                break;
            case R.id.id_campus_setting_college_faculty_year:
                // 设置入学年份
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_15");
                Intent yearIntent = new Intent(getContext(), ActCampusDateSelect.class);
                // The year picker returns an int extra "edu_start_date", read under request 17.
                CampusActivityManager.launchIntentForResult(getContext(), yearIntent, 17);
                break;
            case R.id.id_campus_setting_college_faculty_pr:
                // 设置学校隐私
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_16");
                // School privacy is gated on faculty being set, not on school.
                if (student == null || TextUtils.isEmpty(student.faculty)) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.plz_set_school, Toast.LENGTH_SHORT, 1);
                } else {
                    pendingPrivacyField = 2;
                    showPrivacyDialog(student.schoolPr).show();
                }
                break;
            case R.id.id_campus_setting_mobile:
                // 设置手机号
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_17");
                // Mobile editing uses the shared text editor with a 12-character limit and the
                // isMobile flag; the result comes back under request 18.
                Intent siIntent = new Intent(getContext(), ActCampusEdit.class);
                siIntent.putExtra("editLimit", 12);
                siIntent.putExtra("title", getContext().getString(R.string.profile_edit_mobile_title));
                siIntent.putExtra("data", student.mobile);
                siIntent.putExtra("isMobile", true);
                CampusActivityManager.launchIntentForResult(getContext(), siIntent, 18);
                break;
            case R.id.id_campus_setting_mobile_pr:
                // 设置手机号隐私
                StatisticsAgentUtil.onEvent(getContext(), "E_7_1_18");
                // Mobile privacy cannot be chosen until a mobile number exists.
                if (student == null || TextUtils.isEmpty(student.mobile)) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.plz_set_mobile, Toast.LENGTH_SHORT, 1);
                } else {
                    pendingPrivacyField = 3;
                    showPrivacyDialog(student.mobilePr).show();
                }
                break;
        }
    }

    /**
     * Offers online and invisible; a choice is applied only with a network connection, and either
     * way the view's clearPhotos runs and the dialog closes.
     */
    private void showOnlineStatusDialog() {
        // The preselected item is 0 when the stored online mode equals ONLINE and 1 for any other
        // value.
        CustomDialog dialog = new CustomDialog.Builder(getContext()).setSingleChoiceItems(new String[]{getContext().getString(R.string.str_campus_self_presence_online),
                getContext().getString(R.string.str_campus_self_presence_invisible)}, LoochaCookie.onlineMode.equals(LoochaOnlineMode.ONLINE.toString()) ? 0 : 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //在线
                        StatisticsAgentUtil.onEvent(getContext(), "E_2_1_1");
                        // The server presence, the in-memory cookie and the persisted
                        // "loochaonlinemode" string are updated together, so they stay in step;
                        // with no network none of them change.
                        if (NetworkUtils.isNetworkConnected(getContext())) {
                            PushToTalkPresence.getInstance().updateSelfOnlineMode(LoochaOnlineMode.ONLINE);
                            LoochaCookie.onlineMode = LoochaOnlineMode.ONLINE.toString();
                            ApplicationUtil.setLoochaString(getContext(), "loochaonlinemode", LoochaOnlineMode.ONLINE.toString());
                            // Only the switch to online calls notifyOnline; going invisible has no
                            // matching call.
                            LoochaNavigation.notifyOnline();
                        } else {
                            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 1:
                        //隐身
                        StatisticsAgentUtil.onEvent(getContext(), "E_2_1_2");
                        if (NetworkUtils.isNetworkConnected(getContext())) {
                            PushToTalkPresence.getInstance().updateSelfOnlineMode(LoochaOnlineMode.INVISIBLE);
                            LoochaCookie.onlineMode = LoochaOnlineMode.INVISIBLE.toString();
                            ApplicationUtil.setLoochaString(getContext(), "loochaonlinemode", LoochaOnlineMode.INVISIBLE.toString());
                        } else {
                            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                        }
                        break;
                }
                // Runs after either choice, including when no network blocked the change.
                getView().clearPhotos();
                dialog.dismiss();
            }
        }).create();
        dialog.setPageName("P_2_1");
        dialog.show();
    }

    /**
     * Returns true and shows a toast when verifyState is 2, so callers can stop before editing
     * fields tied to real-name verification; any other state returns false silently.
     */
    protected boolean rejectIfRealNameVerified() {
        if (student.verifyState == 2) {
            ToastHelper.showToastWithDuration(getContext(), R.string.toast_already_real_name_user, Toast.LENGTH_SHORT, 1);
            return true;
        }
        return false;
    }

    /**
     * Preselects the current constellation's index, or 12 when none is set, then passes the choice
     * through setConstellation.
     */
    private void showConstellationDialog() {
        int selectedIndex = 12;
        // A NumberFormatException from getIndex is swallowed, leaving the preselection at 12.
        try {
            if (student.constellation != null)
                selectedIndex = student.constellation.getIndex();
        } catch (NumberFormatException e) {
            // ignore
        }
        new CustomDialog.Builder(getContext()).setSingleChoiceItems(Constellation.getNames(true), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constellation constellation = Constellation.fromIndex(which);
                setConstellation(constellation);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds a three-choice dialog (public, friend, private) with index preselected and returns it
     * unshown; callers call show(). The choice goes to applyPrivacy, which uses
     * pendingPrivacyField to pick the field.
     */
    private CustomDialog showPrivacyDialog(int index) {
        // Closes a still-visible earlier privacy dialog so that only one is on screen when the
        // field is replaced.
        if (privacyDialog != null && privacyDialog.isShowing()) privacyDialog.dismiss();
        privacyDialog = new CustomDialog.Builder(getContext()).setSingleChoiceItems(new String[]{getContext().getString(R.string.pri_public),
                getContext().getString(R.string.pri_friend), getContext().getString(R.string.pri_private)}, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyPrivacy(which);
                dialog.dismiss();
            }
        }).create();
        privacyDialog.setPageName("P_7_2");
        return privacyDialog;
    }

    /**
     * Builds and returns an unshown dialog over spaceVisibleOptions; a choice is stored as the
     * index itself in student.visible and saved without the completeness check.
     */
    protected CustomDialog showVisibleDialog(int mode) {
        spaceVisibleDialog = new CustomDialog.Builder(getContext())
                .setSingleChoiceItems(spaceVisibleOptions, mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Each index records its own statistics event; the event ids do not follow
                        // the item order.
                        if (which == 0) {
                            StatisticsAgentUtil.onEvent(getContext(),
                                    "E_7_4_3");
                        } else if (which == 2) {
                            StatisticsAgentUtil.onEvent(getContext(),
                                    "E_7_4_2");
                        } else if (which == 1) {
                            StatisticsAgentUtil.onEvent(getContext(),
                                    "E_7_4_1");
                        }

                        // The index is stored as is, and refreshVisible later uses it to look up
                        // the label.
                        student.visible = which;
                        refreshVisible();
                        dialog.dismiss();
                        saveProfile(false);
                    }
                }).create();
        spaceVisibleDialog.setPageName("P_7_4");
        return spaceVisibleDialog;
    }

    /**
     * Verified students are turned away before the dialog opens.
     */
    protected void onSchoolTypeClick() {
        if (this.rejectIfRealNameVerified()) return;
        showSchoolTypeDialog();
    }

    /**
     * Maps topEduType to a dialog index (5→0, 4→1, 3→2) and back again on choice; any other type
     * also preselects item 0.
     */
    protected void showSchoolTypeDialog() {
        int index;
        switch (student.topEduType) {
            // default shares the branch for 5, so an unknown or unset type preselects the first
            // item.
            default:
            case 5:
                index = 0;
                break;
            case 4:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
        }
        new CustomDialog.Builder(getContext()).setSingleChoiceItems(new String[]{getContext().getString(R.string.type_college),
                getContext().getString(R.string.type_technical_school), getContext().getString(R.string.campus_search_middle)}, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed first; setEduType may then open the confirmation dialog.
                switch (which) {
                    case 0:
                        setEduType(5);
                        break;
                    case 1:
                        setEduType(4);
                        break;
                    case 2:
                        setEduType(3);
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Does nothing when the chosen type matches the current one. Otherwise the new type is parked
     * in previousEduType and applied either after confirmation or at once, depending on
     * canEditEduType.
     */
    protected void setEduType(int type) {
        // The first assignment is only used for the comparison; the next line replaces it with the
        // new type that commitEduType will apply.
        previousEduType = student.topEduType;
        if (previousEduType != type) {
            previousEduType = type;
            // With canEditEduType returning true, as it does in this class, the change always
            // waits for the confirm button of the tips dialog.
            if (canEditEduType()) {
                this.collegeTipsDialog().show();
            } else {
                this.commitEduType();
            }
        }
    }

    /**
     * Saves only a non-null constellation whose index differs from the current one, so choosing
     * the same sign again uploads nothing.
     */
    void setConstellation(Constellation constellation) {
        if (constellation != null && (student.constellation == null || student.constellation.getIndex() != constellation.getIndex())) {
            student.constellation = constellation;
            refreshConstellation();
            saveProfile(false);
        }
    }

    /**
     * Writes value into the field selected by pendingPrivacyField, refreshes that field's
     * indicator through setPhotoCounts and uploads, but only when the value changed. With
     * pendingPrivacyField at -1 nothing is written.
     */
    void applyPrivacy(int value) {
        switch (pendingPrivacyField) {
            case 1:
                if (student.birthdayPr != value) {
                    student.birthdayPr = value;
                    getView().setPhotoCounts(student.birthdayPr, R.id.id_campus_birthday_pr);
                    saveProfile(false);
                }
                break;
            case 2:
                if (student.schoolPr != value) {
                    student.schoolPr = value;
                    getView().setPhotoCounts(student.schoolPr, R.id.id_campus_college_faculty_pr);
                    saveProfile(false);
                }
                break;
            case 3:
                if (student.mobilePr != value) {
                    student.mobilePr = value;
                    getView().setPhotoCounts(student.mobilePr, R.id.id_campus_mobile_pr);
                    saveProfile(false);
                }
                break;
            case 4:
                if (student.realNamePr != value) {
                    student.realNamePr = value;
                    getView().setPhotoCounts(student.realNamePr, R.id.id_campus_name_privacy);
                    saveProfile(false);
                }
                break;
        }
        // Reset after every choice so that a later dialog cannot write into the previous field.
        pendingPrivacyField = -1;
    }

    /**
     * Uploads the whole student object. With refreshSpace true, an incomplete school profile shows
     * the incomplete dialog and skips the upload; for example, school set but faculty empty gives
     * step 2 and the faculty message.
     */
    protected void saveProfile(final boolean refreshSpace) {
        int incomplete = getIncompleteStep();
        // Only school-related edits pass true; other edits upload even when school, faculty or
        // year is missing.
        if (refreshSpace && incomplete != 0) {
            this.buildIncompleteDialog(incomplete).show();
        } else {
            UploadManager.getInstance().updateMessage(student, null, new EmptyStatusListener() {
                @Override
                public void onResult(int statusCode) {
                    // Status 0 is success, and only school-related saves then trigger the group
                    // refresh and the advert refresh event.
                    if (statusCode == 0) {
                        if (refreshSpace) {
                            ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(false, 1);
                            EventBus.getDefault().post(BroadcastActions.refreshAdvertBySchoolAction);
                        }
                    } else if (statusCode == 1002) {
                        // The callback thread is not assumed; toasts and view work are posted to
                        // the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.profile_illege_name, Toast.LENGTH_SHORT, 1);
                                refreshAll();
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_failed, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Confirmation before a school-type change: confirm runs commitEduType, cancel leaves student
     * unchanged with the new type parked in previousEduType.
     */
    private CustomDialog collegeTipsDialog() {
        if (collegeTipsDialog == null) {
            collegeTipsDialog = new CustomDialog.Builder(getContext()).setMessage(R.string.profile_edit_college_tips)
                    .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commitEduType();
                        }
                    }).setNegativeButton(getContext().getString(R.string.cancel), null).create();
        }
        // The message is set again on each call, even though the dialog instance is reused.
        collegeTipsDialog.setMessage(getContext().getString(R.string.profile_edit_college_tips));
        return collegeTipsDialog;
    }

    /**
     * Applies the parked type, then resets the faculty and clears the school, because a school
     * chosen for the old type no longer applies.
     */
    protected void commitEduType() {
        student.topEduType = previousEduType;
        refreshFaculty();
        refreshEduTypeLabel();
        this.clearSchool();
    }

    /**
     * Empties the school address, province id, school name, server id and group id, then updates
     * the birthplace and school text in the view.
     */
    private void clearSchool() {
        student.school_address = "";
        student.school_address_province_id = "";
        this.refreshBirthPlace();
        student.school = "";
        student.school_server_id = "";
        student.school_group_id = "";
        getView().setEmail(student.school);
    }

    /**
     * Builds the birthplace text as the province followed by a space, then the city, but the city
     * is added only when provinceCityNames does not contain the province name. With province "A",
     * city "B" and "A" absent from that text the result is "A B"; if "A" is present it is "A ".
     */
    protected void refreshBirthPlace() {
        String birthday = "";
        if (!CommonTextUtils.isBlank(student.birth_province))
            birthday = student.birth_province + " ";
        // A null province or null provinceCityNames also leaves the city out.
        if (provinceCityNames != null && student.birth_province != null && !provinceCityNames.contains(student.birth_province) && !CommonTextUtils.isBlank(student.birth_city)) {
            birthday += student.birth_city;
        }
        getView().setPhone(birthday);
    }

    /**
     * Shows the label for types 5, 4 and 3; only 5 passes true to the view. Other values leave the
     * label as it was.
     */
    private void refreshEduTypeLabel() {
        switch (student.topEduType) {
            case 5:
                getView().setStudentField(getContext().getString(R.string.type_college), true);
                break;
            case 4:
                getView().setStudentField(getContext().getString(R.string.type_technical_school), false);
                break;
            case 3:
                getView().setStudentField(getContext().getString(R.string.campus_search_middle), false);
                break;
        }
    }

    /**
     * For types other than 5 the faculty is filled with the default text and server id "0", so
     * that the faculty step of getIncompleteStep passes. For type 5 it is emptied and must be
     * chosen again.
     */
    public void refreshFaculty() {
        if (student.topEduType != 5) {
            student.faculty = getContext().getString(R.string.faculty_default);
            student.faculty_server_id = String.valueOf(0);
            getView().setClassName(student.faculty);
        } else {
            clearFaculty();
        }
    }

    /**
     * Empties both the faculty name and its server id, so getIncompleteStep reports step 2 until a
     * faculty is chosen.
     */
    public void clearFaculty() {
        student.faculty = "";
        student.faculty_server_id = "";
        getView().setClassName(student.faculty);
    }

    /**
     * Chooses the message for steps 1 to 3 (school, faculty, year); any other step leaves the
     * message null. The dialog is returned unshown.
     */
    public CustomDialog buildIncompleteDialog(int step) {
        String message = null;
        switch (step) {
            case 1:
                message = getContext().getString(R.string.profile_not_complete_college);
                break;
            case 2:
                message = getContext().getString(R.string.profile_not_complete_faculty);
                break;
            case 3:
                message = getContext().getString(R.string.profile_not_complete_year);
                break;
        }
        // Created once with the school message, then given the message for the current step on
        // each call; its confirm listener does nothing.
        if (incompleteDialog == null) {
            incompleteDialog = new CustomDialog.Builder(getContext()).setMessage(R.string.profile_not_complete_college)
                    .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        incompleteDialog.setMessage(message);
        return incompleteDialog;
    }

    /**
     * Returns the first missing part in the order school, faculty, year, or 0 when all three are
     * set. Example: school set, faculty empty and year empty gives 2, because the year is never
     * checked.
     */
    public int getIncompleteStep() {
        if (TextUtils.isEmpty(student.school)) {
            return 1;
        } else if (TextUtils.isEmpty(student.faculty)) {
            return 2;
        } else if (TextUtils.isEmpty(student.school_year)) {
            return 3;
        }
        return 0;

    }

    /**
     * With no constellation the view keeps its previous text.
     */
    private void refreshConstellation() {
        if (student.constellation != null)
            getView().setSchool(student.constellation.getName());
    }


    /**
     * Uses student.visible directly as the index into spaceVisibleOptions.
     */
    void refreshVisible() {
        int mode = student.visible;
        getView().setName(spaceVisibleOptions[mode]);
    }

    /**
     * Hook read by setEduType; as written it returns true, so changes always go through
     * collegeTipsDialog.
     */
    protected boolean canEditEduType() {
        return true;
    }

    /**
     * Launches the province picker for schools (13); the result then leads to either the city
     * picker (27) or the school picker (14).
     */
    protected void chooseSchoolProvince() {
        if (this.rejectIfRealNameVerified()) return;
        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
        intent.putExtra("title", getContext().getString(R.string.search_school));
        CampusActivityManager.launchIntentForResult(getContext(), intent, 13);
    }

    /**
     * The faculty list is requested for the current school's server id, so a school has to be
     * chosen first.
     */
    protected void chooseFaculty() {
        if (this.rejectIfRealNameVerified()) return;
        if (!CommonTextUtils.isBlank(student.school_server_id)) {
            Intent facultyIntent = new Intent(getContext(), ActCampusFacultySelect.class);
            facultyIntent.putExtra("title", getContext().getString(R.string.search_faculty));
            facultyIntent.putExtra("school", student.school_server_id);
            CampusActivityManager.launchIntentForResult(getContext(), facultyIntent, 15);
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.campus_select_school, Toast.LENGTH_SHORT, 1);
        }
    }

    /**
     * Pushes every field of student to the view, then restarts both loaders. Called at start-up
     * and after an upload is rejected with 1002, to discard the unsaved local edit from the
     * screen.
     */
    public void refreshAll() {
        getView().showStudent(student);
        refreshVisible();
        //名字可操作性
        if (student.verifyState != 2) {
            if (student.verifyState == 1) {
                getView().setSelectedIndex(R.string.str_real_name_varifying);
            } else {
                getView().setSelectedIndex(R.string.str_please_varify_real_name);
            }
        }
        // Each privacy indicator goes through setPhotoCounts together with the id of the row it
        // belongs to.
        getView().setPhotoCounts(student.realNamePr, R.id.id_campus_name_privacy);


        refreshConstellation();
        getView().setPhotoCounts(student.birthdayPr, R.id.id_campus_birthday_pr);

        refreshBirthPlace();
        getView().setPhotoCounts(student.schoolPr, R.id.id_campus_college_faculty_pr);
        refreshEduTypeLabel();
        getView().setPhotoCounts(student.mobilePr, R.id.id_campus_mobile_pr);
        // Reloads the space photos and starts the background photo page fetch.
        restartLoaders();
    }

    /**
     * Loader 1 reads local space photos; loader 2 runs the network photo fetch and destroys itself
     * when done.
     */
    private void restartLoaders() {
        restartLoader(1, null, photoLoaderCallbacks);
        restartLoader(2, null, new StudentRefreshLoader(getContext(), this));
    }

    /**
     * Reads the current user's space photos for space type 9 from the provider and hands them to
     * the view. A null or empty cursor gives an empty list, so old photos are cleared.
     */
    private LoaderManager.LoaderCallbacks<Cursor> photoLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<CachePhoto> photos = new ArrayList<CachePhoto>();
            // moveToFirst must succeed before the do-while loop, so the loop runs once per row and
            // never on an empty cursor.
            if (data != null && data.moveToFirst()) {
                do {
                    CachePhoto photo = new CachePhoto();
                    photo.fromCursor(data);
                    photos.add(photo);
                } while (data.moveToNext());
            }
            showPhotos(photos);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.spacePhotoQueryUri);
            // The two placeholders are bound in order to the current user id and the space type
            // "9".
            loader.setSelection("_publisher_id=? and _space_type=?");
            loader.setSelectionArgs(new String[]{LoochaCookie.getLoochaUserId(), String.valueOf(9)});
            return loader;
        }
    };


    void showPhotos(List<CachePhoto> photos) {
        getView().showPhotos(photos);
    }

    /**
     * Handles only RESULT_OK; cancelled pickers change nothing. Each request code writes its piece
     * into student or launches the next picker in a chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Codes 1 and 5 are handled the same way: the avatar control processes the result,
                // and its changed path becomes both avatar and savatar before the upload.
                case 1:
                    if (getView().getAvatarControl() != null) {
                        getView().getAvatarControl().onActivityResult(requestCode, resultCode, data);
                        String path = getView().getAvatarControl().getChangePath();
                        student.avatar = path;
                        student.savatar = path;
                        saveProfile(false);
                    }
                    break;
                case 5:
                    if (getView().getAvatarControl() != null) {
                        getView().getAvatarControl().onActivityResult(requestCode, resultCode, data);
                        String path = getView().getAvatarControl().getChangePath();
                        student.avatar = path;
                        student.savatar = path;
                        saveProfile(false);
                    }
                    break;
                case 12:
                    if (data != null) {
                        String newValue = data.getStringExtra("data");
                        // An unchanged nickname (TextUtils.equals, so null matches null) starts no
                        // request.
                        if (!TextUtils.equals(newValue, student.name)) {
                            showInteractingProgressDialog(R.string.str_campus_handling);
                            Bundle bundle = new Bundle();
                            bundle.putString(INTERNAL_KEY_USER_NICK_NAME, newValue);
                            // The new name travels in the loader bundle; the loader keyed by the
                            // nickname row id saves it, and student.name changes only on success.
                            restartLoader(R.id.id_campus_nickname, bundle, new NicknameSaveLoader(getContext(), this));
                        }
                    }
                    break;
                case 18:
                    if (data != null) {
                        String newValue = data.getStringExtra("data");
                        // A blank or unchanged number returns at once, so no save happens.
                        if (CommonTextUtils.isBlank(newValue) || newValue.equals(student.mobile))
                            return;
                        student.mobile = newValue;
                        getView().showStudent(student);
                        saveProfile(false);
                    }
                    break;
                case 14:
                    if (data != null) {
                        school = (School) data.getSerializableExtra("school");
                        // The school is applied only when its group id is non-null and differs
                        // from the current one, and a school province with an id is held;
                        // otherwise the result is ignored.
                        if (school != null && school.group_id != null && !school.group_id.equals(student.school_group_id) && schoolProvince != null && schoolProvince.getId() != null) {
                            student.school_address = schoolProvince.name;
                            student.school_address_province_id = schoolProvince.getId();
                            refreshBirthPlace();
                            student.school = school.name;
                            student.school_server_id = school.getId();
                            student.school_group_id = school.group_id;
                            student.school_address_city_id = school.city_id;
                            getView().updateStudent(student);
                            // A college school change clears the faculty, so the following
                            // saveProfile(true) finds step 2 missing and shows the faculty prompt
                            // instead of uploading.
                            if (student.topEduType == 5) {
                                this.clearFaculty();
                            }
                            // Other school types keep their faculty and upload now, unless the
                            // year is still missing.
                            this.saveProfile(true);
                        }
                    }
                    break;
                case 15:
                    if (data != null) {
                        // The faculty extra is cast from the Serializable result and its name and
                        // id are written together before a checked save.
                        CampusDepartment faculty = (CampusDepartment) data.getSerializableExtra("faculty");
                        student.faculty = faculty.name;
                        student.faculty_server_id = faculty.getId();
                        getView().showStudentDetail(student);
                        this.saveProfile(true);
                    }
                    break;
                case 16:
                    if (data != null) {
                        String clazz = data.getStringExtra("data");
                        // A blank or unchanged class is ignored; a new one is saved with the
                        // completeness check.
                        if (!CommonTextUtils.isBlank(clazz) && !clazz.equals(student.school_class)) {
                            student.school_class = clazz;
                            getView().showStudent(student);
                            this.saveProfile(true);
                        }
                    }
                    break;
                case 17:
                    if (data != null) {
                        // -1 is the default when the extra is missing and is never saved. The year
                        // is compared as a string with school_year, so an equal year uploads
                        // nothing.
                        int eduStartDate = data.getIntExtra("edu_start_date", -1);
                        if (eduStartDate != -1 && !String.valueOf(eduStartDate).equals(student.school_year)) {
                            student.school_year = String.valueOf(eduStartDate);
                            getView().showStudent(student);
                            this.saveProfile(true);
                        }
                    }
                    break;
                case 61:
                    if (data != null) {
                        String name = data.getStringExtra("data");
                        if (!CommonTextUtils.isBlank(name) && !name.equals(student.real_name)) {
                            student.real_name = name;
                            getView().showStudent(student);
                            this.saveProfile(false);
                        }
                    }
                    break;
                case 23:
                    if (data != null) {
                        // Held in the field because the city result (24) needs it to write the
                        // province.
                        birthProvince = (Province) data.getSerializableExtra("province");
                        if (birthProvince == null || CommonTextUtils.isBlank(birthProvince.getId()))
                            return;
                        // The city picker is scoped to the chosen province id; its result comes
                        // back as 24.
                        Intent cityIntent = new Intent(getContext(), ActCampusCitySelect.class);
                        cityIntent.putExtra("province", birthProvince.getId());
                        CampusActivityManager.launchIntentForResult(getContext(), cityIntent, 24);
                    }
                    break;
                case 24:
                    if (data != null) {
                        birthCity = (City) data.getSerializableExtra("city");
                        if (birthCity == null || CommonTextUtils.isBlank(birthCity.getId()))
                            return;
                        // If the province is lost the city is still written, and the province
                        // fields keep their old values.
                        if (birthProvince != null) {
                            // Ids are stored only when they convert to a value above 0, so an id
                            // converting to 0 or less keeps the previous stored id while the name
                            // is still replaced.
                            long provinceId = ConvertUtil.stringToLong(birthProvince.getId());
                            if (provinceId > 0) {
                                student.setBirth_province_id(provinceId);
                            }
                            student.birth_province = birthProvince.name;
                        }
                        long cityId = ConvertUtil.stringToLong(birthCity.getId());
                        if (cityId > 0) {
                            student.setBirth_city_id(cityId);
                        }
                        student.birth_city = birthCity.name;
                        refreshBirthPlace();
                        this.saveProfile(false);
                    }
                    break;
                case 13:
                    if (data != null) {
                        schoolProvince = (Province) data.getSerializableExtra("province");
                        if (schoolProvince == null || schoolProvince.getId() == null)
                            return;
                        // A ProcessorTask for the province runs on its own; the next picker opens
                        // without waiting for it.
                        new ProcessorTask(getContext(), schoolProvince.getId()).execute();

                        // A province with provinCity false, for a school type other than 5, goes
                        // through a city picker (27) first; all other cases go straight to the
                        // school picker (14).
                        if (!schoolProvince.provinCity && student.topEduType != 5) {
                            Intent cityIntent = new Intent(getContext(), ActCampusCitySelect.class);
                            cityIntent.putExtra("province", schoolProvince.getId());
                            cityIntent.putExtra("title", getContext().getString(R.string.search_school));
                            CampusActivityManager.launchIntentForResult(getContext(), cityIntent, 27);
                        } else {
                            Intent schoolIntent = new Intent(getContext(), ActCampusSchoolSelect.class);
                            schoolIntent.putExtra("title", getContext().getString(R.string.search_school));
                            schoolIntent.putExtra("province", schoolProvince.getId());
                            schoolIntent.putExtra("type", student.topEduType);
                            CampusActivityManager.launchIntentForResult(getContext(), schoolIntent, 14);
                        }
                    }
                    break;
                case 27:
                    if (data != null) {
                        // The city step needs schoolProvince from the earlier province result (13)
                        // to build the school picker.
                        schoolCity = (City) data.getSerializableExtra("city");
                        if (schoolCity == null || CommonTextUtils.isBlank(schoolCity.getId()))
                            return;
                        Intent schoolIntent = new Intent(getContext(), ActCampusSchoolSelect.class);
                        schoolIntent.putExtra("title", getContext().getString(R.string.search_school));
                        schoolIntent.putExtra("province", schoolProvince.getId());
                        schoolIntent.putExtra("city", schoolCity.getId());
                        schoolIntent.putExtra("type", student.topEduType);
                        CampusActivityManager.launchIntentForResult(getContext(), schoolIntent, 14);
                    }
                    break;


            }
        }
    }

    /**
     * Bundle key that carries the new nickname from onActivityResult to NicknameSaveLoader.
     */
    private final static String INTERNAL_KEY_USER_NICK_NAME = "key_user_nike_name";

    /**
     * Loader that sends the nickname in the background and hands the result back to the
     * presenter's onNicknameSaved.
     */
    private static class NicknameSaveLoader extends HTTPDataLoader {

        public NicknameSaveLoader(Context context, CampusSettingPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Reads the nickname from the loader arguments, parks it on the presenter for use on
         * success, and calls the student service with it; always returns null.
         */
        public Void saveNickname() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String nickname = bundle.getString(INTERNAL_KEY_USER_NICK_NAME);
            CampusSettingPresenter pp = (CampusSettingPresenter) getPresenter();
            // Must be set before the network call, because onNicknameSaved copies this value into
            // student.name once the status is 0.
            pp.pendingNickname = nickname;
            ProcessorFactory.getProcessor(StudentService.class).followStudent(nickname);
            return null;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return saveNickname();
        }

        /**
         * The base handling runs first, then the presenter destroys the loader and interprets the
         * status code.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            CampusSettingPresenter pp = (CampusSettingPresenter) getPresenter();
            pp.onNicknameSaved(loader, wrapper);
        }
    }

    /**
     * Destroys the loader so that a later restart with the same id runs again, closes the progress
     * dialog, then branches on the status: 0 applies the name, -1 reports a network error, 1002 a
     * sensitive word, and anything else a general failure.
     */
    void onNicknameSaved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        int statusCode = ConvertUtil.stringToInt(wrapper.getStatusCode());
        if (statusCode == 0) {
            // pendingNickname is used here and not the bundle, so the name shown is the one the
            // loader sent.
            student.name = pendingNickname;
            getView().showStudent(student);
        } else if (statusCode == -1) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        } else if (statusCode == 1002) {
            ToastHelper.showToastWithDuration(getContext(), R.string.nick_has_sensitive_word, Toast.LENGTH_SHORT, 1);
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.nick_modify_fail, Toast.LENGTH_SHORT, 1);
        }
    }


    /**
     * Background loader that fetches the first photo page for the current user, discards the
     * result, and removes itself when finished.
     */
    static class StudentRefreshLoader extends HTTPDataLoader {

        public StudentRefreshLoader(Context context, CampusSettingPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return this.fetchFirstPhotoPage();
        }

        /**
         * Network and HTTP errors from the photo page fetch are printed and swallowed. The loader
         * always returns null, and the profile itself is not refreshed by this call.
         */
        public CacheStudent fetchFirstPhotoPage() throws ConnectException, HttpException, HttpRequestStatusException {
            try {
                String loochaUserId = LoochaCookie.getLoochaUserId();
                ProcessorFactory.getProcessor(SpaceMessageStatService.class).
                        fetchPhotoPageOfSpaceType("0", loochaUserId, 2, 1);
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                CampusSettingPresenter pp = (CampusSettingPresenter) getPresenter();
                // Destroying by id lets refreshAll start this loader afresh next time.
                pp.destroyLoader(loader.getId());
            }
        }
    }

    /**
     * Opens a date picker at the stored birthday, or at the same day and month eighteen years
     * before now when none is set (0). On API 11 and above the picker's text fields are disabled.
     */
    @SuppressLint("NewApi")
    private void showBirthdayPicker() {
        Calendar c = Calendar.getInstance();
        // 0 means no birthday; any other value is read as epoch milliseconds.
        if (student.getBirthday() == 0) {
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18);
            birthdayDialog = new DatePickerDialog(getContext(), birthdayListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            c.setTimeInMillis(student.getBirthday());
            birthdayDialog = new DatePickerDialog(getContext(), birthdayListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        // getDatePicker exists only from API 11, so older devices skip the text-field disabling.
        if (Build.VERSION.SDK_INT >= 11) {
            disableTextViews(birthdayDialog.getDatePicker());
        }
        birthdayDialog.show();
    }

    /**
     * Rejects dates after the current moment; otherwise stores the birthday, derives the
     * constellation from it and uploads without the completeness check.
     */
    private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            // set changes only year, month and day, so the hours, minutes and seconds of the
            // moment the calendar was created remain in the stored value.
            c.set(year, monthOfYear, dayOfMonth);
            // A future date shows a toast and leaves the birthday unchanged.
            if (c.getTimeInMillis() > System.currentTimeMillis()) {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.birthday_set_wrong), Toast.LENGTH_SHORT, 1);
            } else {
                student.setBirthday(c.getTimeInMillis());
                // The constellation follows the birthday, which is why selectIndex refuses a
                // manual pick once a birthday exists.
                student.setConstellation(Constellation.fromTimeMillis(c.getTimeInMillis()).getIndex());
                getView().showStudent(student);
                refreshConstellation();
                saveProfile(false);
            }
        }
    };

    /**
     * Walks the view tree depth-first and disables every TextView, EditText included since it is a
     * subclass, so the picker's fields can neither be typed into nor take focus.
     */
    private void disableTextViews(ViewGroup root) {
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = root.getChildAt(i);
            // TextView is tested first, so a view that is also a ViewGroup is not searched
            // further.
            if (child instanceof TextView) {
                child.setEnabled(false);
                child.setFocusable(false);
                child.setFocusableInTouchMode(false);
            } else if (child instanceof ViewGroup) {
                disableTextViews((ViewGroup) child);
            }
        }
    }
}
