/*
 * Shows one group's profile and lets the viewer act on it by role: the manager edits logo,
 * description, tag, privacy and location, a member can leave, invite friends or open the
 * announcement, and anyone else can join, ask to join or answer an invitation. initViews either
 * draws a group handed in through setCacheGroup or loads one in the background from the id and
 * notice. showGroup then picks the mode, fills the views and loads members, and reloadDetail
 * fetches fresh detail from the server. Edits change the shared group object first and saveField
 * rolls them back when the server refuses.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.appui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMembers;
import com.teltano.loochadroid.campuscloud.appui.ActGroupInviteFriends;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLocationPosition;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupTag;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A screen control bound to layout_campus_new_group_detail that is its own listener for view
 * clicks, privacy choices and the join-request dialog's dismissal. initViews reads group, notice
 * and groupId, so the setters must run before it. The hosting context is cast to Activity
 * throughout, and to FragmentActivity when members are loaded.
 */
public class NewGroupGroupDetailControl extends AbstractAsyncControl implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Tags passed to saveField so that a refused update knows which single field of the group to
     * restore; the values only need to differ from one another.
     */
    static int FIELD_LOGO = 0;
    static int FIELD_TAG = 1;
    static int FIELD_DESCRIPTION = 2;
    static int FIELD_TYPE = 3;

    private LoadableImageView logoView;
    private TextView nameView;
    private TextView createTimeView;
    private TextView memberCountView;
    private TextView detailView;
    private View managerLayout;
    private LoadableImageView managerAvatarView;
    private TextView managerNameView;
    private View signLayout;
    TextView signView;
    private ImageView signMoreView;
    private View membersLayout;
    LinearLayout membersListLayout;
    private ImageView membersMoreView;
    private TextView membersCountView;
    private View inviteLayout;
    private TextView inviteView;
    private ImageView inviteMoreView;
    private View dividerView;

    private View checkLayout;
    private TextView privacyView;
    private ImageView checkMoreView;
    private View typeLayout;
    private TextView typeView;
    private ImageView typeMoreView;
    private View locationLayout;
    TextView locationView;
    private ImageView locationMoreView;
    TextView messageView;
    private View messageLayout;
    private Button exitButton;

    private View inviteGroupLayout;
    private Button acceptInviteButton;
    private Button refuseInviteButton;
    /**
     * Built on first use by showBuzzDialog and reused after that.
     */
    CustomDialog buzzDialog;

    /**
     * Built on first use by buildConfirmDialog; its OK button starts DeleteGroupTask for both the
     * delete and the quit confirmation.
     */
    CustomDialog confirmDialog;
    private CustomDialog privacyDialog;
    private CustomProgressDialog progressDialog;

    /**
     * The latest server detail request, kept so onDestroy can cancel it.
     */
    private GroupDetailTask detailTask;

    /**
     * May be empty when the group was handed in directly; showGroup and openMembers fill it from
     * group.id.
     */
    private String groupId;
    /**
     * The group being shown and edited, shared by every task in this class; server fetches replace
     * it, and edits change its fields in place before they are saved.
     */
    CacheGroup group;
    /**
     * The notice the screen was opened from, if any; with one, the group is loaded through the
     * notice and an invitation can be answered against its id.
     */
    Notice notice;

    private OnFinishListener finishListener;

    /**
     * True while the viewer holds an unanswered invitation; initViews derives it from the notice
     * when no group was given, and a successful join or answer clears it together with ownerInvite
     * and notice.
     */
    boolean groupInvite = false;
    boolean ownerInvite = false;
    private JoinGroupRequestDialog joinRequestDialog;
    /**
     * Set when the location picker is opened; while it is true, showPositionRemind returns without
     * showing anything.
     */
    private boolean locating = false;
    /**
     * Both built on first use and reused afterwards.
     */
    private CustomDialog positionRemindDialog, postPositionDialog;

    // 0: group managed by me, 1: group joined by me, 2: other group
    int mode = 2;
    /**
     * Set by onDestroy so that a detail fetch finishing late does not pop the position reminder
     * over a closed screen.
     */
    private boolean destroyed = false;
    /**
     * Created while the control is constructed, so it posts to that thread's looper; background
     * tasks use it to show dialogs from their error paths.
     */
    Handler uiHandler = new Handler();
    /**
     * Announcement text from the latest server fetch; the announcement click accepts it as proof
     * that an announcement exists.
     */
    String signature = null;

    private static final String TAG = NewGroupGroupDetailControl.class.getSimpleName();

    /**
     * Lets a host replace the activity finish after a deletion or successful join request;
     * finishControl always passes true.
     */
    public interface OnFinishListener {
        void onFinish(boolean isDelete);
    }

    public NewGroupGroupDetailControl(Context context) {
        super(context);
    }

    public void setOnActivityFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public void setCacheGroup(CacheGroup group) {
        this.group = group;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setIsGroupInvite(boolean b) {
        this.groupInvite = b;
    }

    public void setIsOwnerInvite(boolean b) {
        this.ownerInvite = b;
    }

    /**
     * With no group set, the group is loaded in the background and drawn when it arrives; with
     * one, it is drawn straight away from the given object.
     */
    @Override
    public void initViews(Context context) {
        super.initViews(context);
        bindViews();

        if (group == null) {
            // Operator precedence makes this "(display notice or own-response notice) ? false :
            // notice != null": a notice of any other kind marks an invitation, those two kinds do
            // not, and no notice gives false.
            groupInvite = notice != null && notice.isGroupDisplayNotice()
                    || (notice != null && notice.isGroupOwnResponseNotice() == true) ? false : notice != null;
            loadGroup(notice);
        } else {
            refresh();
        }
    }

    /**
     * GroupLoadTask keeps its own copies of the id and notice, so setter calls made after this do
     * not change that load.
     */
    private void loadGroup(Notice notice) {
        new GroupLoadTask(groupId, notice, uiHandler).execute();
    }

    /**
     * Looks up every view once; the logo starts on the default group image so an empty or failed
     * load still shows a picture, and the announcement hint is filled with the group category
     * word.
     */
    private void bindViews() {
        logoView = (LoadableImageView) findViewById(R.id.id_group_logo);
        logoView.setDefaultImage(R.drawable.ic_group_default);
        logoView.setImageResource(R.drawable.ic_group_default);
        nameView = (TextView) findViewById(R.id.id_group_name);
        createTimeView = (TextView) findViewById(R.id.id_create_time);
        detailView = (TextView) findViewById(R.id.id_group_detail);
        managerAvatarView = (LoadableImageView) findViewById(R.id.id_group_manager_avatar);
        managerNameView = (TextView) findViewById(R.id.id_group_manager);
        managerLayout = findViewById(R.id.id_group_manager_l);
        signView = (TextView) findViewById(R.id.id_group_sign);
        signLayout = findViewById(R.id.id_group_sign_l);
        signView.setHint(getResources().getString(R.string.group_group_announcement_hint, getGroupCategoryName()));
        signMoreView = (ImageView) findViewById(R.id.id_sign_more);
        membersListLayout = (LinearLayout) findViewById(R.id.id_group_members_layout);
        membersLayout = findViewById(R.id.id_group_members_l);
        membersMoreView = (ImageView) findViewById(R.id.id_group_members_more);
        membersCountView = (TextView) findViewById(R.id.id_group_members_tip_count);

        inviteView = (TextView) findViewById(R.id.id_group_invite);
        inviteLayout = findViewById(R.id.id_group_invite_l);
        inviteMoreView = (ImageView) findViewById(R.id.id_invite_more);
        dividerView = findViewById(R.id.id_group_divider_2);

        privacyView = (TextView) findViewById(R.id.id_group_check);
        checkLayout = findViewById(R.id.id_group_check_l);
        checkMoreView = (ImageView) findViewById(R.id.id_check_more);
        typeView = (TextView) findViewById(R.id.id_group_type);
        typeLayout = findViewById(R.id.id_group_type_l);
        typeMoreView = (ImageView) findViewById(R.id.id_type_more);
        locationView = (TextView) findViewById(R.id.id_group_location);
        locationLayout = findViewById(R.id.id_group_location_l);
        locationMoreView = (ImageView) findViewById(R.id.id_location_more);
        memberCountView = (TextView) findViewById(R.id.id_group_member_count);

        messageView = (TextView) findViewById(R.id.id_group_message);
        messageLayout = findViewById(R.id.id_group_message_l);

        exitButton = (Button) findViewById(R.id.id_exit_group);

        inviteGroupLayout = findViewById(R.id.id_invite_group);
        acceptInviteButton = (Button) findViewById(R.id.id_access_invite);
        refuseInviteButton = (Button) findViewById(R.id.id_refusal_invite);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_new_group_detail;
    }

    /**
     * Redraws from the current group object; saveField relies on it to show rolled-back values and
     * progress.
     */
    void refresh() {
        showGroup(group);
    }

    @Override
    public void onPause() {
        dismissDialogs(progressDialog, joinRequestDialog, privacyDialog, confirmDialog);
    }

    /**
     * Null entries are skipped because each of these dialogs is only created on first use.
     */
    private void dismissDialogs(Dialog... dialogs) {
        if (dialogs != null) {
            for (Dialog dialog : dialogs)
                if (dialog != null) {
                    dialog.dismiss();
                }
        }
    }

    /**
     * A null group draws nothing and leaves the previous state untouched.
     */
    void showGroup(CacheGroup group) {
        if (group == null) {
            return;
        }

        // An id given through setGroupId is kept; only an empty one is taken from the group.
        if (TextUtils.isEmpty(groupId)) {
            groupId = group.id;
        }
        this.group = group;
        // Manager gives mode 0, a user listed under "group_set" for this group gives 1, everyone
        // else 2; the manager test wins even when the manager is also listed.
        if (isManager(group)) {
            mode = 0;
        } else if (!isManager(group) && hasGroupSetting(group)) {
            mode = 1;
        } else {
            mode = 2;
        }

        setMode(mode);

        logoView.load(group.logo);

        if (!TextUtils.isEmpty(group.name)) {
            nameView.setText(group.name);
        } else {
            nameView.setText("");
        }

        // group.time holds epoch milliseconds as text and is formatted with the date pattern
        // stored in new_group_create_time.
        if (!TextUtils.isEmpty(group.time)) {
            SimpleDateFormat format = new SimpleDateFormat(getContext().getString(R.string.new_group_create_time));
            createTimeView.setText(format.format(new Date(Long.parseLong(group.time))));
        } else {
            createTimeView.setText("");
        }

        if (!TextUtils.isEmpty(group.description)) {
            detailView.setText(group.description);
        } else {
            detailView.setText("");
        }

        managerAvatarView.load(group.managerAvatar);

        if (!TextUtils.isEmpty(group.managerName)) {
            managerNameView.setText(group.managerName);
        } else {
            managerNameView.setText("");
        }
        if (!TextUtils.isEmpty(group.signature)) {
            signView.setText(group.signature);
        } else {
            signView.setText("");
        }


        // An empty count shows as 0 until MemberListTask returns the server figure.
        String memberCountStr = TextUtils.isEmpty(group.member_count) ? "0" : group.member_count;
        memberCountView.setText(getContext().getString(R.string.group_member_item_count, memberCountStr));
        membersCountView.setText(getContext().getString(R.string.str_students_counts, memberCountStr));

        // Type "1" shows protected, "0" public and "2" private; any other type, such as "210",
        // keeps the protected label and leaves the type string unchanged.
        String privacy = getResources().getString(R.string.str_group_privacy_protected);
        if (TextUtils.equals(group.type, String.valueOf(1))) {
            group.type = String.valueOf(1);
            privacy = getResources().getString(R.string.str_group_privacy_protected);
        } else if (TextUtils.equals(group.type, String.valueOf(0))) {
            group.type = String.valueOf(0);
            privacy = getResources().getString(R.string.str_group_privacy_public);
        } else if (TextUtils.equals(group.type, String.valueOf(2))) {
            group.type = String.valueOf(2);
            privacy = getResources().getString(R.string.str_group_privacy_private);
        }
        privacyView.setText(privacy);
        typeView.setText(group.tag);
        // The location text is only written when a tag exists, so a group without one leaves the
        // view as it was.
        if (group.loc != null && !TextUtils.isEmpty(group.loc.loc_tag)) {
            locationView.setText(group.loc.loc_tag);
        }

        // open_buzz means no-disturb is on for this group and close_buzz means it is off;
        // showBuzzDialog and GroupDetailTask use the same mapping.
        messageView.setText(CampusSettings.isGroupMessageNoDisturb(group.id) ? R.string.open_buzz : R.string.close_buzz);

        // Members load only for users listed in this group's "group_set".
        loadMembers();
    }

    /**
     * With a pending invitation, unless the notice type is "15", the exit button gives way to the
     * accept and ignore row; in every other case the exit button shows and the row is hidden.
     * notice must be non-null whenever groupInvite is true.
     */
    private void updateInviteButtons(boolean groupInvite, boolean owerInvite, Notice notice) {
        if (groupInvite && !TextUtils.equals(notice.getType(), String.valueOf(15))) {
            exitButton.setVisibility(View.GONE);
            inviteGroupLayout.setVisibility(View.VISIBLE);
            if (!owerInvite) {
                acceptInviteButton.setText(R.string.group_accept_invite);
                refuseInviteButton.setText(R.string.group_ignore_invite);
            } else {
                acceptInviteButton.setText(R.string.group_accept_invite);
                refuseInviteButton.setText(R.string.group_ignore_invite);
            }
        } else {
            exitButton.setVisibility(View.VISIBLE);
            inviteGroupLayout.setVisibility(View.GONE);
        }
    }

    void setMode(int mode) {
        // Every editable view loses its listener first, so switching mode, for example after a 104
        // reply, leaves no handler from the previous mode behind.
        setClickListener(null, logoView, detailView, signLayout,
                inviteLayout, membersCountView, membersLayout,
                membersMoreView, checkLayout, typeLayout, messageView, messageLayout, locationLayout);
        // Modes 0 and 1 show the member, invite, privacy, message and announcement rows; mode 2
        // hides all of them.
        if (mode == 0 || mode == 1) {

            membersLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);

            if (mode == 1) {
                exitButton.setText(R.string.new_group_exit);
                exitButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_tomato);

                // A numeric type from 200 to 250 hides the exit button, so "210" hides it while
                // "2" keeps it; a type that does not parse leaves the button as it is.
                try {
                    int type = Integer.parseInt(group.type);
                    if (type >= 200 && type <= 250) {// groups of type 200-250 cannot be left
                        exitButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                // Members may open invite, the member list and the announcement, but the logo,
                // description, privacy, tag and location rows get no handler.
                setOnClickListener(inviteLayout, membersLayout, membersCountView,
                        membersMoreView, signLayout);

                // After both calls inviteMoreView is visible while signMoreView, typeMoreView and
                // locationMoreView are invisible.
                setViewsVisibility(View.VISIBLE, inviteMoreView, signMoreView);
                setViewsVisibility(View.INVISIBLE, signMoreView,
                        typeMoreView, locationMoreView, typeMoreView);
            } else {
                // The manager's button deletes the group, and every edit row is routed to onClick.
                exitButton.setText(R.string.new_group_delete_group);
                setOnClickListener(logoView, detailView, signLayout, membersLayout, inviteLayout,
                        checkLayout, typeLayout, locationLayout);

                setViewsVisibility(View.VISIBLE, signMoreView, inviteMoreView,
                        typeMoreView, locationMoreView, typeMoreView);
            }
        } else if (mode == 2) {

            membersLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);

            // Outsiders see a green join button; onClick sends that press to joinOrRequest because
            // mode is 2.
            exitButton.setText(R.string.news_join_group);
            exitButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
            setViewsVisibility(View.INVISIBLE, signMoreView, inviteMoreView,
                    checkMoreView, locationMoreView, typeMoreView, typeMoreView);
        }

        // Attached in every mode; which action the exit button takes is decided from mode at click
        // time, not here.
        setOnClickListener(exitButton, managerLayout,
                acceptInviteButton, refuseInviteButton, messageView, messageLayout);

        //处理邀请进组逻辑
        updateInviteButtons(groupInvite, ownerInvite, notice);
    }

    /**
     * Builds a new choice list on each call from the current type: "1" offers protected and
     * public, "2" adds private, and any other type gives an empty list. The choice comes back by
     * index to onClick(DialogInterface, int).
     */
    private Dialog buildPrivacyDialog(String privacyString) {

        if (TextUtils.equals(privacyString, getResources().getString(R.string.str_group_privacy_private))) {

        }
        String[] items = null;
        if (TextUtils.equals(group.type, String.valueOf(1))) {
            items = new String[]{
                    getResources().getString(R.string.str_group_privacy_protected),
                    getResources().getString(R.string.str_group_privacy_public)
            };
        } else if (TextUtils.equals(group.type, String.valueOf(2))) {
            items = new String[]{
                    getResources().getString(R.string.str_group_privacy_protected),
                    getResources().getString(R.string.str_group_privacy_public),
                    getResources().getString(R.string.str_group_privacy_private)
            };
        }

        if (items == null) {
            items = new String[]{};
        }

        privacyDialog = new CustomDialog.Builder(getContext()).setItems(items, this).build();

        return privacyDialog;
    }

    /**
     * Routes the given views to this control's onClick(View).
     */
    private void setOnClickListener(View... views) {
        setClickListener(this, views);
    }

    /**
     * Null views are skipped; a null listener clears clicks, which setMode uses to reset every row
     * before attaching the ones for the current mode.
     */
    private void setClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Dispatches by view id; each branch logs a statistics event, then acts or opens a screen
     * whose result returns to onActivityResult under the same request code.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_group_logo) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_1");
            // Request 53: a square image crop, whose first chosen file becomes the new logo in
            // onActivityResult.
            MediaPicker.openImageSelectAspect(((Activity) getContext()), 1, 1, 1, 53);
        } else if (v.getId() == R.id.id_group_detail) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_2");
            // Request 20: the description editor, limited to 150 and prefilled with the current
            // description trimmed by width, or empty text when there is none.
            Intent intent = new Intent(getContext(), ActTextSend.class);
            intent.putExtra("for_other", false);
            intent.putExtra("input_limit", 150);
            intent.putExtra("page_name", "P_15_13");
            intent.putExtra("title",
                    getResources().getString(
                            R.string.group_description,
                            getContext().getString(R.string.publish)));
            intent.putExtra("content_text", group.description == null ? "" :
                    CommonTextUtils.truncateByWidth(group.description, 150, "", false));
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 20);
        } else if (v.getId() == R.id.id_group_type_l) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_7");
            openTagEditor();
        } else if (v.getId() == R.id.id_group_location_l) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_8");
            openLocationPicker();
        } else if (v.getId() == R.id.id_group_members_l || v.getId() == R.id.id_group_members_tip
                || v.getId() == R.id.id_group_members_layout) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_3");
            openMembers();
        } else if (v.getId() == R.id.id_group_members_more) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_3");
            openMembers();
        } else if (v.getId() == R.id.id_exit_group) {//退出或加入组
            // Mode 1 confirms quitting and mode 0 confirms deleting; both confirmations run
            // DeleteGroupTask.
            if (mode == 1) {
                StatisticsAgentUtil.onEvent(getContext(), "E_15_11_13");
                confirmQuit();
            } else if (mode == 0) {
                StatisticsAgentUtil.onEvent(getContext(), "E_15_11_11");
                confirmDelete();
            } else {
                // A logged-in campus admin whose profile needs completing is sent to profile completion instead of
                // joining; joinOrRequest checks the same condition again.
                if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                    CampusActivityManager.openProfileCompletion();
                } else {
                    StatisticsAgentUtil.onEvent(getContext(), "E_15_11_12");
                    joinOrRequest();
                }
            }
        } else if (v.getId() == R.id.id_group_invite_l) {//邀请好友
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_4");
            // A full group blocks invitations: with member_count "50" and max_member "50" the
            // manager sees the upgrade hint, a member the plain full message, and nothing opens. A
            // missing or non-numeric count throws, is logged, and the invite screen opens anyway.
            try {
                if (group != null) {
                    if (Integer.parseInt(group.member_count) >= Integer.parseInt(group.max_member)) {
                        if (mode == 0) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_member_count_full_plz_upgrade), Toast.LENGTH_SHORT, 1);
                        } else if (mode == 1) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_member_count_full), Toast.LENGTH_SHORT, 1);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (group != null) {
                // Request 19: the friend picker, whose selection is invited from onActivityResult.
                Intent inviteIntent = new Intent(getContext(), ActGroupInviteFriends.class);
                inviteIntent.putExtra("group_Id", group.id);
                inviteIntent.putExtra("group_name", group.name);
                CampusActivityManager.launchIntentForResult((Activity) getContext(), inviteIntent, 19);
            }
        } else if (v.getId() == R.id.id_group_message_l || v.getId() == R.id.id_group_message
                || v.getId() == R.id.id_group_message_more) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_10");
            showBuzzDialog();
        } else if (v.getId() == R.id.id_group_check_l) {//权限
            // Public groups, type "0", cannot change privacy here; for the others the dialog opens
            // only once a label is shown.
            if (!TextUtils.equals(group.type, String.valueOf(0))) {
                CharSequence text = privacyView.getText();
                if (!TextUtils.isEmpty(text)) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_15_11_9");
                    buildPrivacyDialog(text.toString()).show();
                }
            }
        } else if (v.getId() == R.id.id_group_sign_l) {// 公告
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_5");
            // Opens for the manager, when an announcement is known from the fetch or the group, or
            // when privilege is "116"; userId is passed only in mode 0 or with privilege 116.
            // Example: a member with no announcement and privilege "3" gets the no-notice toast
            // instead.
            if (group != null && (TextUtils.equals(LoochaCookie.getLoochaUserId(), group.managerId)
                    || !TextUtils.isEmpty(signature)
                    || !TextUtils.isEmpty(group.signature)
                    || TextUtils.equals(group.privilege, String.valueOf(116)))) {
                Intent intent = new Intent(getContext(), ActCampusGroupAnnounce.class);
                intent.putExtra("league_verify_code", (String) getGroupCategoryName());
                if (mode == 0 || TextUtils.equals(group.privilege, String.valueOf(116))) {
                    intent.putExtra("userId", LoochaCookie.getLoochaUserId());
                }
                intent.putExtra("input_limit", 150);
                intent.putExtra("space_owner_id", group.id);
                CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 36);
            } else if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), group.managerId) && TextUtils.isEmpty(signature) && TextUtils.isEmpty(group.signature)) {
                ToastHelper.showTextToast(getContext(), getContext().getString(R.string.str_group_has_no_notice), Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.id_group_manager_l) {// 管理员
            StatisticsAgentUtil.onEvent(getContext(), "E_15_11_6");
            openManagerProfile();
        } else if (v.getId() == R.id.id_access_invite) {// 成员接受组邀请
            // Accepting runs InviteResponseTask with true; the refusal branch below only closes
            // the activity and sends nothing to the server.
            if (groupInvite && group != null) {
                new InviteResponseTask().execute(true);
            }
        } else if (v.getId() == R.id.id_refusal_invite) {// 成员拒绝组邀请
            if (groupInvite) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * 显示是否消息免打扰的对话框
     */
    private void showBuzzDialog() {
        // Choice 0 asks for no-disturb on and 1 for off; toggling happens only on a change.
        // Example: no-disturb off and choice 0 toggles it on and shows open_buzz, while choice 0
        // when already on leaves it unchanged.
        if (buzzDialog == null) {
            buzzDialog = new CustomDialog.Builder(getContext())
                    .setItems(new String[]{
                                    getContext().getString(R.string.open_buzz), getContext().getString(R.string.close_buzz)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean originIsNoDisturb = CampusSettings.isGroupMessageNoDisturb(group.id);
                                    // toggle only when the chosen state differs from the current one
                                    if (which == 0 && !originIsNoDisturb
                                            || which == 1 && originIsNoDisturb) {
                                        originIsNoDisturb = CampusSettings.toggleGroupMessageNoDisturb(group.id);
                                    }
                                    messageView.setText(originIsNoDisturb ? R.string.open_buzz : R.string.close_buzz);
                                }
                            }).build();
        }

        buzzDialog.show();
    }

    private void openMembers() {
        // groupId is filled from the group first so the member list always receives an id when a
        // group is known.
        Intent intent = new Intent(getContext(), ActCampusNewGroupMembers.class);
        if (TextUtils.isEmpty(groupId) && group != null) {
            groupId = group.id;
        }
        intent.putExtra("group_Id", groupId);
        intent.putExtra("need_load_space", false);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    void showPositionRemind() {
        // Asks the manager to add a location after a fetch shows none; it stays quiet once the
        // picker was opened or the control destroyed, and any exception from show is ignored.
        if (locating || destroyed) {
            return;
        }
        if (positionRemindDialog == null) {
            positionRemindDialog = new CustomDialog.Builder(getContext())
                    .setTextContentRes(R.string.group_position_add_remind)
                    .setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            openLocationPicker();
                        }
                    })
                    .setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null)
                    .build();
        }
        try {
            positionRemindDialog.show();
        } catch (Exception e) {
        }
    }

    void showPostPositionDialog() {
        // Asks a member to request a location; confirming starts GroupRequestTask for this group,
        // whose result is a toast.
        if (postPositionDialog == null) {
            postPositionDialog = new CustomDialog.Builder(getContext())
                    .setTextContentRes(R.string.post_add_group_position)
                    .setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GroupRequestTask().execute(2, new String[]{group.id});
                        }
                    })
                    .setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null)
                    .build();
        }
        postPositionDialog.show();
    }

    /**
     * Static, so it holds no reference to the control; it sends a request for the current user and
     * a group id and reports through the application context.
     */
    public static class GroupRequestTask extends LoochaAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        /**
         * Returns "-1" for connection, HTTP and any other errors, the server status for status
         * errors, and "0" only when the request went through.
         */
        protected String sendRequest(String... params) {
            // user_id comes from the login cookie and group_id from the first argument.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", LoochaCookie.getLoochaUserId());
            map.put("group_id", params[0]);

            try {
                NoticeProcessor.getInstance().sendGroupRequest(
                        map, UrlConstant.groupNotice);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectException || e instanceof HttpException) {
                    return String.valueOf(-1);
                } else if (e instanceof HttpRequestStatusException) {
                    return ((HttpRequestStatusException) e).getStatusCode();
                }
                return String.valueOf(-1);
            }

            return String.valueOf(0);
        }

        /**
         * Only "0" shows the success toast; every other result, server status codes included,
         * shows the error toast.
         */
        protected void showResult(String result) {
            ToastHelper.showToast(
                    LoochaApplication.getInstance(),
                    String.valueOf(0).equals(result) ? com.teltano.loochadroid.vr.R.string.send_success
                            : com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    public void openManagerProfile() {
        // Nothing happens without a manager id; the viewer's own id opens their space, any other
        // manager opens the simple profile with a CacheUser built from the group's manager fields.
        if (group != null && !TextUtils.isEmpty(group.managerId)) {
            CacheUser cacheUser = new CacheUser(group.managerId, group.managerName, group.managerAvatar);
            Intent intent = new Intent();
            if (LoochaCookie.getLoochaUserId().equals(group.managerId)) {
                intent.setClass(getContext(), ActUserSpace.class);
            } else {
                intent.setClass(getContext(), ActSimpleProfile.class);
                intent.putExtra("cache_user", cacheUser);
            }
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    private void joinOrRequest() {
        // Checks run in order: login, admin profile completion, a pending invitation, then the
        // group type, where "1" or "2" shows the join-request dialog, "0" joins at once, and any
        // other type does nothing. Example: a logged-in user with no invitation on a type "2"
        // group gets the dialog, and its confirmed dismissal sends the request.
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.openLoginPage();
        } else if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
            CampusActivityManager.openProfileCompletion();
        } else if (groupInvite) {//加入组
            new InviteResponseTask().execute(true);
        } else if (String.valueOf(1).equals(group.type) || String.valueOf(2).equals(group.type)) {
            getJoinReqDialog().setupHint();
            getJoinReqDialog().showRequest(group.id, group.logo, group.name);
        } else if (String.valueOf(0).equals(group.type)) {
            new JoinGroupTask().execute();
        }
    }

    private JoinGroupRequestDialog getJoinReqDialog() {
        // Created once with this control as its dismiss listener, so onDismiss can send a
        // confirmed request.
        if (joinRequestDialog == null) {
            joinRequestDialog = new JoinGroupRequestDialog(getContext());
            joinRequestDialog.setOnDismissListener(this);
        }
        return joinRequestDialog;
    }

    private void confirmDelete() {
        CharSequence message = getContext().getString(R.string.new_group_sure_to_delete_group);
        buildConfirmDialog(message)
                .show();
    }

    private void confirmQuit() {
        CharSequence message = getContext().getString(R.string.new_group_sure_to_quit_group);
        buildConfirmDialog(message)
                .show();
    }

    private CustomDialog buildConfirmDialog(CharSequence message) {
        // Created on the first call; later calls return the stored dialog.
        if (confirmDialog == null) {
            confirmDialog = new CustomDialog.Builder(getContext())
                    .setTextContent(message)
                    .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteGroupTask().execute();
                        }
                    })
                    .setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null)
                    .build();
        }

        return confirmDialog;
    }

    private void openTagEditor() {

        // Request 21; the chosen tag returns in onActivityResult as a GroupOwnTag.
        Intent intent = new Intent(getContext(), ActNewGroupTag.class);
        CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 21);
    }

    public void openLocationPicker() {
        // Set even when the picker does not open, which keeps showPositionRemind quiet from then
        // on; the picker, request 56, opens only when the group has no location tag. group must be
        // non-null.
        locating = true;
        if (group.loc == null || TextUtils.isEmpty(group.loc.loc_tag)) {
            Intent intent = new Intent(getContext(), ActCampusLocationPosition.class);
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 56);
        }
    }

    /**
     * True when the logged-in user id equals managerId; static so it can be used without a
     * control.
     */
    public static boolean isManager(CacheGroup group) {
        return TextUtils.equals(LoochaCookie.getLoochaUserId(), group.managerId);
    }

    /**
     * Looks up the current user among the cookie's "group_set" entries for this group.
     */
    public static boolean hasGroupSetting(CacheGroup group) {
        return LoochaCookie.containsGroupMember("group_set", group.id, LoochaCookie.getLoochaUserId());
    }

    /**
     * Only RESULT_OK results are handled; each request code matches a launch from onClick or the
     * pickers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 19) {//组邀请好友
                if (data != null) {
                    // Friends are turned into string ids; a missing or empty list sends no
                    // invitation.
                    ArrayList<CacheFriend> fList = (ArrayList<CacheFriend>) data
                            .getSerializableExtra("chat_friend_list");
                    String inviteMsg = data.getStringExtra("invite_msg");
                    if (fList != null && !fList.isEmpty()) {
                        ArrayList<String> ids = new ArrayList<String>();
                        for (CacheFriend friend : fList) {
                            ids.add(String.valueOf(friend.getFriend_id()));
                        }
                        new InviteFriendsTask(ids, group.enterprise_id, group.id, inviteMsg).execute();
                    }
                }
            } else if (requestCode == 53) {//修改组的头像
                // Only the first picked file is used; the logo shows the local path at once, and
                // saveField restores the old logo if the upload is refused.
                ArrayList<CacheFile> mediaList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (mediaList != null && !mediaList.isEmpty()) {
                    final String pic = mediaList.get(0).localPath;
                    logoView.load(pic);
                    String original = group.logo;
                    group.logo = pic;
                    saveField(FIELD_LOGO, original);
                }
            } else if (requestCode == 21) {//修改组分类标签
                // The tag is shown and stored before saving; a refused save puts the previous tag
                // back.
                GroupOwnTag ownTag = (GroupOwnTag) data.getSerializableExtra("tag");
                typeView.setText(ownTag.name);

                String originTag = group.tag;
                group.tag = ownTag.name;
                saveField(FIELD_TAG, originTag);
            } else if (requestCode == 56) {//添加组地址
                // The picker's longitude becomes x and latitude y; saveLocation sends it only when
                // it differs from the current location.
                String address = data.getStringExtra("name");
                String latitude = data.getStringExtra("Latitude");
                String longitude = data.getStringExtra("longitude");
                GroupLoc loc = new GroupLoc();
                loc.x = longitude;
                loc.y = latitude;
                loc.loc_tag = address;
                saveLocation(group.id, loc);

            } else if (requestCode == 36) {
                // Returning from the announcement screen refetches the group so a changed
                // announcement appears.
                reloadDetail();
            } else if (requestCode == 20) {
                // The edited text replaces the description on screen and in the group; a refused
                // save restores the previous description.
                String signature = data.getStringExtra("input_text");
                String originSign = group.description;
                group.description = signature;
                detailView.setText(signature);
                saveField(FIELD_DESCRIPTION, originSign);
            }
        }
    }

    /**
     * Saving is blocked when the group has no name and the name view is blank, or no tag and the
     * tag view is blank, each with its own toast. Example: tag null but typeView showing a tag
     * still passes.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(group.name)
                && TextUtils.isEmpty(nameView.getText().toString().trim())) {
            ToastCompat.makeToast(LoochaApplication.getInstance(),
                    LoochaApplication.getInstance()
                            .getString(R.string.new_group_name_is_not_write),
                    1, ToastCompat.ToastPriority.NORMAL)
                    .show();
            return false;
        }

        if (TextUtils.isEmpty(group.tag)
                && TextUtils.isEmpty(typeView.getText().toString().trim())) {
            ToastCompat.makeToast(
                    LoochaApplication.getInstance(),
                    LoochaApplication.getInstance().getString(
                            R.string.new_group_tag_is_not_write),
                    1, ToastCompat.ToastPriority.NORMAL)
                    .show();
            return false;
        }
        return true;
    }


    /**
     * One spinner shared by saveField and every task here; created on the first call and dismissed
     * by onPause.
     */
    CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
        }
        return progressDialog;
    }

    /**
     * Uploads the whole group after the caller has already changed one field; field names that
     * property and previous holds its old value.
     */
    private void saveField(final int field, final String previous) {

        if (validateInput()) {
            getProgressDialog().show();
            // Both callbacks move onto the UI thread with post before touching views or the group.
            UploadManager.getInstance().updateMessage(group, null, new UploadListener() {
                @Override
                public void onResult(final int result) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            getProgressDialog().dismiss();
                            boolean success = false;
                            // 102 and 109 are limit errors, 1002 an illegal name, -1 a network
                            // error, -2 shows nothing, 0 is success, and any other code gives a
                            // generic failure toast.
                            if (result == 102) {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_create_fail_limit), Toast.LENGTH_SHORT, 1);
                            } else if (result == 109) {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_create_fail_level_limit), Toast.LENGTH_SHORT, 1);
                            } else if (result == 1002) {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_illege_name, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                            } else if (result == -1) {
                                ToastHelper.showTextToast(getContext(), getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later, getGroupCategoryName()), Toast.LENGTH_SHORT);
                            } else if (result == -2) {

                            } else if (result == 0) {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_modify_col_success), Toast.LENGTH_SHORT, 1);
                                success = true;
                            } else {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_modify_fail, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                            }

                            // Every result but 0, the silent -2 included, restores the field, with
                            // an empty previous value stored as null. Example: a new tag refused
                            // with 109 and previous "" leaves tag null and redraws.
                            if (!success) {
                                if (field == FIELD_LOGO) {
                                    if (!TextUtils.isEmpty(previous)) {
                                        group.logo = previous;
                                    } else {
                                        group.logo = null;
                                    }

                                } else if (field == FIELD_TAG) {
                                    if (!TextUtils.isEmpty(previous)) {
                                        group.tag = previous;
                                    } else {
                                        group.tag = null;
                                    }
                                } else if (field == FIELD_DESCRIPTION) {
                                    if (!TextUtils.isEmpty(previous)) {
                                        group.description = previous;
                                    } else {
                                        group.description = null;
                                    }
                                } else if (field == FIELD_TYPE) {
                                    if (!TextUtils.isEmpty(previous)) {
                                        group.type = previous;
                                    } else {
                                        group.type = null;
                                    }
                                }
                                refresh();
                            }

                        }
                    });
                }

                @Override
                public void onProgress(int progress) {
                    // Every progress report redraws the whole group on the UI thread, which also
                    // starts member loading again through showGroup.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            });
        }
    }

    /**
     * The resource word for a group, used to fill hints and message placeholders.
     */
    Object getGroupCategoryName() {
        return getContext().getString(R.string.group);
    }

    /**
     * Maps the privacy list index to a type: 0 gives "1" protected, 1 gives "0" public, 2 gives
     * "2" private; any other index keeps the type with the protected label. Example: type "2" and
     * index 1 store "0" and show public, then a refused save puts "2" back.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String privacy = getResources().getString(R.string.str_group_privacy_protected);
        String type = group.type;
        switch (which) {
            case 0:
                group.type = String.valueOf(1);
                privacy = getResources().getString(R.string.str_group_privacy_protected);
                break;
            case 1:
                group.type = String.valueOf(0);
                privacy = getResources().getString(R.string.str_group_privacy_public);
                break;
            case 2:
                group.type = String.valueOf(2);
                privacy = getResources().getString(R.string.str_group_privacy_private);
                break;
            default:
                break;
        }

        privacyView.setText(privacy);
        saveField(FIELD_TYPE, type);
        dialog.dismiss();
    }


    private void saveLocation(String id, GroupLoc loc) {
        // A null location, or one equal to the current one in x, y and tag, sends nothing;
        // otherwise LocationUpdateTask runs for the current group id.
        if (loc != null && (group.loc == null || !TextUtils.equals(loc.x, group.loc.x)
                || !TextUtils.equals(loc.y, group.loc.y)
                || !TextUtils.equals(loc.loc_tag, group.loc.loc_tag))) {
            new LocationUpdateTask(getContext(), group.id).execute(loc);
        }
    }

    void reloadDetail() {
        // Needs a group or an id; location clicks stay off until the fetch returns a location, and
        // the task is stored so onDestroy can cancel it.
        if (group != null || !TextUtils.isEmpty(groupId)) {
            locationView.setClickable(false);
            String id = group == null ? groupId : group.id;
            detailTask = new GroupDetailTask();
            detailTask.execute(2, new String[]{id});
        }
    }

    @Override
    public void onDestroy() {
        // Flags the control so a late fetch skips the position reminder, then cancels any pending
        // detail fetch, interrupting it if running.
        destroyed = true;
        if (detailTask != null) {// cancel the pending detail request
            detailTask.cancel(true);
            detailTask = null;
        }
        super.onDestroy();
    }

    void finishControl() {
        // A host listener, when set, decides what happens; otherwise the hosting activity closes.
        if (finishListener != null) {
            finishListener.onFinish(true);
        } else {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal of the join-request dialog; only a confirmed one sends the typed
        // message.
        if (getJoinReqDialog().isConfirmed()) {
            String requestText = getJoinReqDialog().getMessage();
            new JoinRequestTask().execute(requestText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen fetches the group again, so announcement, location and member
        // count follow the server. The first load fetches it once it has the group: the same request
        // sent meanwhile would be dropped as a duplicate of the load's (ApiClient).
        if (group != null) {
            reloadDetail();
        }
    }

    /**
     * Refetches the group in the background; connection, HTTP and status errors are logged and
     * give null, which leaves the screen unchanged.
     */
    class GroupDetailTask extends LoochaAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchGroup((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onGroupFetched((CacheGroup) o);
        }

        protected CacheGroup fetchGroup(String... params) {
            try {
                return ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(params[0]);
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onGroupFetched(CacheGroup fetched) {
            // The fetched copy replaces group, so later edits and tasks work on the server's
            // version.
            if (fetched != null) {
                group = fetched;
                GroupLoc loc = fetched.loc;
                // With a location, its tag is shown and location clicks come back on.
                if (loc != null && group != null) {
                    if (locationView != null) {
                        locationView.setText(loc.loc_tag);
                        locationView.setClickable(true);
                    }
                    group.loc = fetched.loc;
                } else if (group.loc == null) {
                    group.loc = new GroupLoc();
                    if (mode == 0) {
                        showPositionRemind();
                    } else if (mode == 1) {
                        showPostPositionDialog();
                    }
                }
                if (signView != null) {
                    signView.setText(fetched.signature);
                }
                signature = fetched.signature;
                group.member_count = fetched.member_count;

                messageView.setText(CampusSettings.isGroupMessageNoDisturb(group.id) ? R.string.open_buzz : R.string.close_buzz);
            }
        }
    }

    /**
     * Runs for both delete and quit confirmations; it sends the group through saveGroup and maps
     * failures to strings: "-1" for no connection, the HTTP code, or the server status.
     */
    public class DeleteGroupTask extends AsyncTask<Boolean, Integer, Object> {

        @Override
        protected Object doInBackground(Boolean... params) {
            return deleteGroup(params);
        }

        protected Object deleteGroup(Boolean... params) {
            try {
                return ProcessorFactory.getProcessor(GroupProcessor.class).saveGroup(group);
            } catch (ConnectException e) {
                e.printStackTrace();
                return "-1";
            } catch (HttpException e) {
                e.printStackTrace();
                return String.valueOf(e.getCode());
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                return e.getStatusCode();
            }
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            post(new Runnable() {
                @Override
                public void run() {
                    // "0" toasts only for the manager and then finishes; "2" deleted, "4" not
                    // public, "107" full; "104" announces a group change and switches to member
                    // mode; anything else is a generic failure.
                    if ("0".equals(result)) {
                        if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance().getApplicationContext(), R.string.group_group_has_deleted_success, Toast.LENGTH_SHORT, 1);
                        }
                        finishControl();
                    } else {
                        Context context = LoochaApplication.getInstance().getApplicationContext();
                        if ("-1".equals(result)) {
                            ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                        } else if (String.valueOf(2).equals(result)) {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(4).equals(result)) {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_privacy_not_public), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(107).equals(result)) {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_member_full, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if ("104".equals(result)) {
                            ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
                            mode = 1;
                            setMode(mode);
                        } else {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
                        }
                    }
                    // The spinner closes after every outcome.
                    getProgressDialog().dismiss();
                }
            });
        }
    }

    /**
     * Sends the typed message as a join request through updateGroupFlag with true, mapping
     * failures to the same string codes as the delete task.
     */
    class JoinRequestTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            return sendJoinRequest(params);
        }

        protected Object sendJoinRequest(String... params) {
            try {
                return ProcessorFactory.getProcessor(GroupProcessor.class).updateGroupFlag(group.id, true, params[0]);
            } catch (ConnectException e) {
                e.printStackTrace();
                return "-1";
            } catch (HttpException e) {
                e.printStackTrace();
                return String.valueOf(e.getCode());
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                return e.getStatusCode();
            }
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            post(new Runnable() {
                @Override
                public void run() {
                    // Success toasts and finishes; failures toast and fall back to outsider mode.
                    // "104" switches to member mode and returns early, so it closes the spinner
                    // itself.
                    if ("0".equals(result)) {
                        Context context = LoochaApplication.getInstance().getApplicationContext();
                        ToastHelper.showTextToastWithDuration(context, context.getString(R.string.toast_send_friend_request), Toast.LENGTH_SHORT, 1);
                        finishControl();
                    } else {
                        Context context = LoochaApplication.getInstance().getApplicationContext();
                        if ("-1".equals(result)) {
                            ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                        } else if (String.valueOf(2).equals(result)) {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(4).equals(result)) {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_privacy_not_public, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(107).equals(result)) {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_member_full, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if ("104".equals(result)) {
                            ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
                            mode = 1;
                            setMode(mode);
                            getProgressDialog().dismiss();
                            return;
                        } else {
                            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
                        }

                        mode = 2;
                        setMode(mode);

                    }

                    getProgressDialog().dismiss();
                }
            });
        }
    }

    /**
     * Joins a public group directly through updateGroupFlag with false and no message, mapping
     * failures to string codes.
     */
    class JoinGroupTask extends AsyncTask<Boolean, Integer, Object> {

        @Override
        protected Object doInBackground(Boolean... params) {
            return joinGroup(params);
        }

        protected Object joinGroup(Boolean... params) {
            try {
                return ProcessorFactory.getProcessor(GroupProcessor.class).updateGroupFlag(group.id, false, null);
            } catch (ConnectException e) {
                e.printStackTrace();
                return "-1";
            } catch (HttpException e) {
                e.printStackTrace();
                return String.valueOf(e.getCode());
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                return e.getStatusCode();
            }
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On "0" the invitation state is cleared and notifyFlag set to 1, then this activity
            // finishes and group detail opens afresh so the viewer comes back as a member.
            if ("0".equals(result)) {
                mode = 1;
                groupInvite = false;
                ownerInvite = false;
                notice = null;
                if (group != null) {
                    group.notifyFlag = 1;
                }
                ApplicationUtil.showToast(getContext().getString(R.string.join_group_success), Toast.LENGTH_SHORT, 1);

                ((Activity) getContext()).finish();
                GroupOpener.openGroupDetail(getContext(), group, null, null, false, 0);
            } else {
                Context context = LoochaApplication.getInstance().getApplicationContext();
                if ("-1".equals(result)) {
                    ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                } else if (String.valueOf(2).equals(result)) {
                    ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
                } else if (String.valueOf(4).equals(result)) {
                    ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_privacy_not_public), Toast.LENGTH_SHORT, 1);
                } else if (String.valueOf(107).equals(result)) {
                    ToastHelper.showTextToastWithDuration(context, context.getString(R.string.group_group_member_full, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                } else if ("104".equals(result)) {
                    ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
                    mode = 1;
                    setMode(mode);
                } else {
                    ToastHelper.showTextToastWithDuration(context, context.getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
                }
            }
            // The spinner closes after every outcome, including the finishing one.
            getProgressDialog().dismiss();
        }
    }

    /**
     * Sends a new group location; state stays -1 unless the server call returns, so any exception
     * ends in the generic failure toast.
     */
    class LocationUpdateTask extends AsyncTask<GroupLoc, Void, Integer> {
        private GroupLoc mLoc;
        private String mGroupId;
        private Context mContext;

        public LocationUpdateTask(Context context, String groupId) {
            mGroupId = groupId;
            mContext = context;
        }

        @Override
        protected Integer doInBackground(GroupLoc... pararms) {
            return updateLocation(pararms);
        }

        protected Integer updateLocation(GroupLoc... params) {
            int state = -1;
            try {
                mLoc = params[0];
                state = ProcessorFactory.getProcessor(GroupProcessor.class).updateGroupLoc(mGroupId, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 0 stores the location and shows its tag; 6 means the group is missing, 504 no
            // location, 110 not the owner; everything else is a generic failure.
            switch (result) {
                case 0:
                    locationView.setText(mLoc.loc_tag);
                    group.loc = mLoc;
                    break;
                case 6:
                    ToastHelper.showToastWithDuration(mContext, R.string.post_location_fail_group_not_exist, Toast.LENGTH_SHORT, 1);
                    break;

                case 504:
                    ToastHelper.showToastWithDuration(mContext, R.string.post_location_fail_no_location, Toast.LENGTH_SHORT, 1);
                    break;
                case 110:
                    ToastHelper.showToastWithDuration(mContext, R.string.post_location_fail_not_group_owner, Toast.LENGTH_SHORT, 1);
                    break;
                default:
                    ToastHelper.showToastWithDuration(mContext, R.string.post_location_fail, Toast.LENGTH_SHORT, 1);
                    break;
            }
        }
    }

    /**
     * Static and given copies of the ids, enterprise, group and message, so it needs nothing from
     * the control when it finishes.
     */
    static class InviteFriendsTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<String> friendIds;
        private String enterpriseId;
        private String groupId;
        private String inviteMessage;

        public InviteFriendsTask(ArrayList<String> ids, String eid, String id, String inviteMsg) {
            friendIds = ids;
            enterpriseId = eid;
            groupId = id;
            inviteMessage = inviteMsg;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return inviteFriends(params);
        }

        protected Integer inviteFriends(Void... params) {
            // A connection failure keeps -1; HTTP errors give their code and status errors their
            // status converted to a number.
            int state = -1;
            try {
                state = ProcessorFactory.getProcessor(GroupProcessor.class).addGroupMembers(friendIds, groupId, enterpriseId, inviteMessage);
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
                state = e.getCode();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                state = ConvertUtil.stringToInt(e.getStatusCode());
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Application application = LoochaApplication.getInstance();
            // 0 confirms the invitations, 2 means the group is missing, 4 insufficient
            // permissions, -1 a network error; any other code shows the request failure.
            switch (result) {
                case 0:
                    ToastHelper.showToastWithDuration(application, R.string.group_invition_sended, Toast.LENGTH_SHORT, 1);
                    break;
                case 2:
                    ToastHelper.showToastWithDuration(application, R.string.group_not_exist, Toast.LENGTH_SHORT, 1);
                    break;
                case 4:
                    ToastHelper.showToastWithDuration(application, R.string.group_insufficient_permissions, Toast.LENGTH_SHORT, 1);
                    break;
                case -1:
                    ToastHelper.showToast(application, com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                    break;
                default:
                    ToastHelper.showToastWithDuration(application, R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);
                    break;
            }
        }
    }

    /**
     * 获取组成员
     */
    public class MemberListTask extends AsyncTask<Void, Void, List<CacheUser>> {
        /**
         * The server's member count from the first page; it stays null on failure or an empty
         * page, leaving the count views as they were.
         */
        String memberCount = null;

        @Override
        protected List<CacheUser> doInBackground(Void... params) {
            return fetchMembers(params);
        }

        @Override
        protected void onPostExecute(List<CacheUser> result) {
            showMembers(result);
        }

        /**
         * Fetches page "1" with up to 10 members, skipping entries without a member; any exception
         * is logged and gives null.
         */
        protected List<CacheUser> fetchMembers(Void... params) {
            List<CacheUser> ret = null;
            try {
                GMembers members = ProcessorFactory.getProcessor(GroupMemberProcessor.class).fetchMembers(
                        group.id, "1", null, 10);
                if (members != null && !members.getList().isEmpty()) {
                    memberCount = members.member_count;
                    ret = new ArrayList<CacheUser>();
                    for (GMember m : members.getList()) {
                        if (m.member != null) {
                            ret.add(new CacheUser(m.member));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * A null list leaves the avatars drawn by the database loader in place.
         */
        protected void showMembers(List<CacheUser> users) {

            if (users != null) {
                showMemberAvatars(users);
            }
            if (!TextUtils.isEmpty(memberCount)) {
                memberCountView.setText(getContext().getString(R.string.group_member_item_count, memberCount));
                membersCountView.setText(getContext().getString(R.string.str_students_counts, memberCount));
            }
        }
    }

    public class GroupLoadTask extends AsyncTask<Void, Void, CacheGroup> {
        private String groupId;
        private Notice notice;
        private Handler handler;

        public GroupLoadTask(String gid, Notice originNotice, Handler uiHandler) {
            groupId = gid;
            notice = originNotice;
            handler = uiHandler;
        }

        @Override
        protected CacheGroup doInBackground(Void... params) {
            return loadGroup(params);
        }

        protected CacheGroup loadGroup(Void... params) {
            try {
                // Without a notice a local lookup runs first, and the cached server call only when
                // it finds nothing.
                if (notice == null) {
                    CacheGroup searchedGroup = ProcessorFactory.getProcessor(GroupProcessor.class).findGroupById(groupId);
                    if (searchedGroup == null) {
                        searchedGroup = ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(groupId);
                    }
                    return searchedGroup;
                } else if (notice != null) {
                    // With a notice the group is read through the notice id; the manager shows
                    // under the viewer's friend nickname when one exists, and notifyFlag is set to
                    // 1.
                    CacheGroup result = ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroupByOwner(groupId, notice.getId());
                    String nickName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(result.managerId);
                    if (!CommonTextUtils.isBlank(nickName)) {
                        result.managerName = nickName;
                    }
                    result.notifyFlag = 1;
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Status "2", "4" and any other status each post a dialog that finishes the
                // activity when closed; a connection error only toasts; every failure returns
                // null.
                if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException requestException = (HttpRequestStatusException) e;
                    if ("2".equals(requestException.getStatusCode())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.group_group_has_deleted);
                            }
                        });
                    } else if (String.valueOf(4).equals(requestException.getStatusCode())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.group_group_privacy_not_public);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.get_group_group_content_fail);
                            }
                        });
                    }
                } else if (e instanceof ConnectException) {
                    ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(CacheGroup result) {
            super.onPostExecute(result);
            // A loaded group is drawn and then refetched; this is the first detail fetch, since
            // onResume skips it while group is still null.
            if (result != null) {
                group = result;
                showGroup(result);
                reloadDetail();
            }
        }
    }

    private void loadMembers() {
        // Both the local database loader and MemberListTask draw avatars, so whichever finishes
        // later decides what shows. initLoader reuses an existing loader with the same id,
        // ignoring newer args.
        if (LoochaCookie.containsGroupMember("group_set", groupId, LoochaCookie.getLoochaUserId())) {
            Bundle args = new Bundle();
            args.putString("group_Id", groupId);
            ((FragmentActivity) getContext()).getSupportLoaderManager().initLoader(R.id.id_query_member_from_db, args, loaderCallbacks);
            new MemberListTask().execute();
        }
    }

    /**
     * Queries the members table for the group id passed in the loader arguments.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String groupId = args.getString("group_Id");
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.groupMembersQueryUri);
            loader.setSelection("_group_id = ?");
            loader.setSelectionArgs(new String[]{groupId});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {
            showMembersCursor(loader, cursor);
        }

        public void showMembersCursor(Loader<Cursor> loader, Cursor cursor) {
            // Reads at most 10 rows into users; a null or empty cursor draws nothing.
            if (cursor != null && cursor.moveToFirst()) {
                List<CacheUser> users = new ArrayList<CacheUser>();
                int i = 0;
                do {
                    String userId = cursor.getString(cursor
                            .getColumnIndex("_user_id"));
                    String avata = cursor.getString(cursor
                            .getColumnIndex("_member_avatar"));
                    String userName = cursor.getString(cursor
                            .getColumnIndex("_member_name"));
                    users.add(new CacheUser(userId, userName, avata));
                    if (++i >= 10) {
                        break;
                    }
                } while (cursor.moveToNext());
                showMemberAvatars(users);
            }
        }
    };

    /**
     * Replaces the row with as many avatars as 44dp slots fit its measured width, each 38dp wide
     * with a 6dp right margin. Example: a 1000 px row with 132 px slots draws 7 of 10 users, or
     * all 4 of 4; an unmeasured row of width 0 draws none.
     */
    public void showMemberAvatars(List<CacheUser> users) {

        int width = membersListLayout.getWidth();
        int spanWidth = ConvertUtil.convertDpToPixel(44);
        int size = width / spanWidth;
        if (users.size() > size) {
            size = size;
        } else {
            size = users.size();
        }
        membersListLayout.removeAllViews();
        int wh = ConvertUtil.convertDpToPixel(38);
        int margin = ConvertUtil.convertDpToPixel(6);
        for (int i = 0; i < size; i++) {
            UserAvatarView avatarView = new UserAvatarView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    wh, wh);
            params.setMargins(0, 0, margin, 0);
            avatarView.setLayoutParams(params);
            avatarView.setCacheUser(users.get(i));
            membersListLayout.addView(avatarView);
        }
    }

    /**
     * The argument is the answer, true for accepting, and both callers in this class pass true.
     * The result is its inverse, so acceptance gives false and refusal true, while any exception
     * gives null.
     */
    public class InviteResponseTask extends AsyncTask<Boolean, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return updateInvite(params);
        }

        protected Boolean updateInvite(Boolean... params) {
            boolean result = params[0];
            try {
                ProcessorFactory.getProcessor(GroupProcessor.class).saveGroupMember(group, notice.getId(), result);
                // When a notice exists it is also uploaded as a CacheNotice tagged with this
                // group's id.
                if (notice != null) {
                    List<Object> data = new ArrayList<Object>();
                    CacheNotice cacheNotice = new CacheNotice(notice);
                    cacheNotice.setId(notice.getId());
                    cacheNotice.groupId = group.id;
                    data.add(cacheNotice);
                    UploadManager.getInstance().sendContents(data);
                }
                return !result;
            } catch (Exception e) {
                e.printStackTrace();
                // 107 full, 2 deleted and 4 not public each post a closing dialog; 104 announces a
                // group change and switches to member mode on the main thread; other statuses show
                // a generic failure; connection errors only toast.
                if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException requestException = (HttpRequestStatusException) e;
                    if (String.valueOf(107).equals(requestException.getStatusCode())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.group_group_member_full);
                            }
                        });
                    } else if (String.valueOf(2).equals(requestException.getStatusCode())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.group_group_has_deleted);
                            }
                        });
                    } else if (String.valueOf(4).equals(requestException.getStatusCode())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.group_group_privacy_not_public);
                            }
                        });
                    } else if ("104".equals(requestException.getStatusCode())) {
                        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mode = 1;
                                setMode(mode);
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(R.string.operation_fail);
                            }
                        });
                    }
                } else if (e instanceof ConnectException) {
                    ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            getProgressDialog().dismiss();
            // Null only closes the spinner; true returns to outsider mode, and false reopens the
            // group as a member and finishes this activity.
            if (result != null) {
                if (result) {//拒绝邀请
                    mode = 2;
                    groupInvite = false;
                    ownerInvite = false;
                    notice = null;
                    setMode(mode);
                } else {//加入组
                    mode = 1;
                    groupInvite = false;
                    ownerInvite = false;
                    notice = null;
                    GroupOpener.openGroupDetail(getContext(), group, null, null, false, 0);
                    ((Activity) getContext()).finish();
                }
            }
        }
    }

    /**
     * Shows a one-button message whose dismissal, by any means, finishes the hosting activity, so
     * every error reported here closes the screen.
     */
    public void showMessage(int msRes) {
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setTextContentRes(msRes)
                .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, null)
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((Activity) getContext()).finish();
            }
        });
        dialog.show();
    }
}
