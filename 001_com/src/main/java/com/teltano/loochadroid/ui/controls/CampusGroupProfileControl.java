/*
 * Shows one campus group's profile as a vertical layout and lets the user create, edit, view,
 * join, leave or answer an invitation to it. After init has found the child views, callers choose
 * a mode: bindGroup for create, editGroup for edit, and showGroup or refreshGroup for view.
 * bindGroup then fills the views and sets the owner and joined flags that gate the click handlers.
 * Edits go out to activities and dialogs and come back through onActivityResult, onDismiss and
 * onClick(DialogInterface), which change the shared group object in place before createGroup or
 * updateGroup uploads it. Network work runs on background tasks that report on the UI thread and
 * update joined, inviteMode and the listeners.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.ui.ActCampusEdit;
import com.teltano.loochadroid.college.ui.ActCampusFriendBelongings;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.college.appui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.college.ui.ActCampusGroupTagEdit;
import com.teltano.loochadroid.college.ui.ActCampusMe;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.media.CropImage;
import com.teltano.loochadroid.model.CacheNotice;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupRealTimeInfo;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.GroupCoverLoadableImageView;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.CoverPickDialog;
import com.teltano.loochadroid.ui.dialog.JoinRequestDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.dialog.PromptDialog;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves as the view-click, dialog-button and dialog-dismiss listener. Button clicks
 * are routed by comparing the dialog with the cached dialog fields, and dismissals by dialog
 * class, so each lazily built dialog must stay in its field for routing to work.
 */
public class CampusGroupProfileControl extends RCLinearLayout implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, OnClickListener {

    /**
     * Fetches the group's live counters and announcement off the UI thread. The control is held
     * through a WeakReference, so a load that ends after the control has been collected is dropped
     * instead of keeping the view reachable.
     */
    private static class RealTimeInfoLoader extends TaskUtils.AsyncTaskBase<Integer, Void, GroupRealTimeInfo> {
        private String groupId;
        private WeakReference<CampusGroupProfileControl> controlRef;

        public RealTimeInfoLoader(String id, CampusGroupProfileControl control) {
            groupId = id;
            controlRef = new WeakReference<>(control);
        }

        @Override
        protected GroupRealTimeInfo runInBackground(Integer... params) {
            GroupRealTimeInfo result;
            // Any failure, network errors included, becomes a null result, which onResult ignores,
            // so the views keep what they showed before.
            try {
                result = GroupProcessor.getInstance().getRealTimeInfo(groupId);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onResult(GroupRealTimeInfo result) {
            // A null result or a cleared reference both skip binding.
            if (result != null && controlRef != null && controlRef.get() != null) {
                controlRef.get().bindRealTimeInfo(result);
            }
        }
    }

    /**
     * Receives the joined flag after a non-owner joins or quits, after an invited group has
     * loaded, and after an invitation reply succeeds.
     */
    public interface OnJoinInGroupListener {
        void onJoinResult(boolean joined);
    }

    /**
     * Each dialog here is built lazily by its getter and then reused; onClick(DialogInterface)
     * tells them apart by identity.
     */
    private ConfirmDialog privacyDialog;
    private LoadingDialog progressDialog;
    private ConfirmDialog alertDialog;
    /**
     * The group on screen. Edit handlers change this same object in place and createGroup and
     * submitUpdate upload it, so the caller of editGroup shares it with this control.
     */
    protected Group group;
    /**
     * Set by setNotice; LoadGroupTask and SaveNoticeTask read it.
     */
    private Notice notice;
    private AvatarEditableControl logoEdit;
    private TextView iconEdit;
    private TextView nameText;
    private TextView schoolText;
    private TextView creatorText;
    protected TextView tagsText;
    private TextView timeText;
    private TextView privacyText;
    private TextView numberText;
    private TextView descriptionText;
    private TextView descriptionLimitText;
    private TextView descriptionEditIcon;
    private TextView announcementText;
    private TextView announcementEditIcon;
    private GroupCoverLoadableImageView groupBackground;
    /**
     * 0 is create, 1 edit and 2 view. Only bindGroup writes it (an argument of -1 becomes 2), and
     * isCreateMode, isEditMode and isViewMode read it.
     */
    private int mode = 0;

    /**
     * owner is true for the group's owner and always in create mode; joined is true for owners and
     * members. Both gate click handling and decide what joinOrQuit does.
     */
    protected boolean joined = false;
    protected boolean owner = false;

    /**
     * Limits handed to the editing activities: 15 characters for the name, 250 for the
     * description, and one tag of up to 8 characters.
     */
    private int nameLimit = 15;
    private int descriptionLimit = 250;
    private int tagLimit = 1;
    private int tagLengthLimit = 8;
    /**
     * Bound to the thread that built the control; background tasks post their toasts through it.
     */
    private Handler handler = new Handler();

    /**
     * Lets the global-layout listener in init resize the cover on its first callback only.
     */
    private boolean firstLayout = true;
    /**
     * Chooses the inflated layout and whether init hides the tab row; it stays true unless
     * setJustForProfile(false) is called before init.
     */
    private boolean profileOnly = true;

    private CoverPickDialog coverPickDialog;
    /**
     * Output files for the crop and camera steps. Each intent builder makes a new one, and
     * onActivityResult reads them back when requests 30 and 31 return.
     */
    private File cropPhotoFile;
    private File capturePhotoFile;

    private JoinRequestDialog joinReqDialog;
    /**
     * The last saved name and logo, restored when the server rejects an update with result 1002.
     */
    private String pendingName;
    private String pendingSignature;
    private String pendingLogo;

    /**
     * Set at the start of init and reported by isInitialized.
     */
    private boolean attached = false;
    /**
     * Member count from the last real-time load. It is -1 until the first load, which stops
     * onMemberCountChanged from reloading.
     */
    private int memberCount = -1;

    private OnJoinInGroupListener joinListener;
    private CampusGroupControl tabListener;
    /**
     * Member-limit choices read from a resource array. The first one labels a new group, and the
     * last one is the ceiling at which the upgrade action is hidden.
     */
    private int[] maxMemberOptions;
    /**
     * When true, binding a null group fetches the group named by the notice instead of starting a
     * blank one, and accepting goes through SaveNoticeTask.
     */
    protected boolean inviteMode = false;

    /**
     * Both constructors set vertical orientation and load the member-limit choices, so
     * maxMemberOptions is ready before any bind.
     */
    public CampusGroupProfileControl(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        maxMemberOptions = context.getResources().getIntArray(com.teltano.loochadroid.college.R.array.group_update_max);
    }

    public CampusGroupProfileControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        maxMemberOptions = context.getResources().getIntArray(com.teltano.loochadroid.college.R.array.group_update_max);
    }

    public void setOnJoinInGroupListener(OnJoinInGroupListener listener) {
        joinListener = listener;
    }

    /**
     * Receives tab indexes 0 to 2 from the tab buttons and onGroupRefreshed from refresh.
     */
    public void setTabSelectedListener(CampusGroupControl listener) {
        tabListener = listener;
    }

    /**
     * Profile-only mode uses the layout without the tab row. init also reads profileOnly to hide
     * the tab views, so setJustForProfile must run before init for both to agree.
     */
    @Override
    public int getInflateLayout() {
        return profileOnly ? com.teltano.loochadroid.college.R.layout.layout_campus_group_profile
                : com.teltano.loochadroid.college.R.layout.layout_campus_group_profile_control;
    }

    public GroupCoverLoadableImageView getGroupBackground() {
        return groupBackground;
    }

    /**
     * Must run before any bind, because it finds every child view that bindGroup, bindRealTimeInfo
     * and the click handlers use. Titles and hints are formatted with getGroupCategoryName, so a
     * subclass that overrides it relabels them all.
     */
    @Override
    public void init(Context context) {
        attached = true;
        super.init(context);
        ((TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_announcement_title)).setText(getResources().getString(
                com.teltano.loochadroid.college.R.string.group_announcement,
                getGroupCategoryName()
        ));
        ((TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_desc_title)).setText(getResources().getString(
                com.teltano.loochadroid.college.R.string.group_description,
                getGroupCategoryName()
        ));
        ((TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_info_title)).setText(getResources().getString(
                com.teltano.loochadroid.college.R.string.group_info,
                getGroupCategoryName()
        ));
        // Clicks on the cover, logo icon, name, tags, privacy, member number, description,
        // announcement and tabs all go to onClick(View), and each case checks mode or owner
        // itself.
        groupBackground = (GroupCoverLoadableImageView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_background_cover);
        groupBackground.setOnClickListener(this);
        logoEdit = (AvatarEditableControl) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_logo);
        logoEdit.setDefaultImage(com.teltano.loochadroid.college.R.drawable.ic_group_default);
        logoEdit.setBrokenImage(com.teltano.loochadroid.college.R.drawable.ic_group_default);
        iconEdit = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_icon);
        iconEdit.setOnClickListener(this);
        nameText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_name);
        nameText.setOnClickListener(this);
        schoolText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_school);
        creatorText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_creator);
        tagsText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_tags);
        tagsText.setClickable(true);
        tagsText.setOnClickListener(this);
        timeText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_time);
        privacyText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_privacy);
        privacyText.setClickable(true);
        privacyText.setOnClickListener(this);
        numberText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_number);
        numberText.setOnClickListener(this);
        descriptionText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_description);
        descriptionText.setHint(
                this.getResources().getString(
                        com.teltano.loochadroid.college.R.string.group_description_hint,
                        getGroupCategoryName()
                )
        );
        descriptionLimitText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_description_limit_count);
        descriptionEditIcon = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_description_edit_icon);
        // The description and announcement areas are clicked as whole groups, not through their
        // text views.
        descriptionGroup = this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_description_group);
        descriptionGroup.setOnClickListener(this);
        announcementText = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_announcement);
        announcementText.setHint(getResources().getString(
                com.teltano.loochadroid.college.R.string.group_announcement_hint,
                getGroupCategoryName()
        ));
        announcementEditIcon = (TextView) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_announcement_edit_icon);
        announcementGroup = this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_announcement_group);
        announcementGroup.setOnClickListener(this);
        announcementHeader = this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_announcement_group_header);

        tabGroup = this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_group);
        messageTab = (RadioButton) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_message);
        messageTab.setOnClickListener(this);
        activityTab = (RadioButton) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_activity);
        activityTab.setOnClickListener(this);
        memberTab = (RadioButton) this.findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_member);
        memberTab.setOnClickListener(this);
        // 只用于profile显示时，去掉与Tab有关系的view
        if (profileOnly) {
            tabGroup.setVisibility(GONE);
            findViewById(com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_margin).setVisibility(GONE);
            // The global-layout listener fires on every layout pass. firstLayout limits the height
            // change to the first pass, which sets the cover to the dimens_group_cover_height
            // dimension.
            getGroupBackground().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (firstLayout) {
                        firstLayout = false;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getGroupBackground().getLayoutParams();
                        params.height = getResources().getDimensionPixelOffset(com.teltano.loochadroid.college.R.dimen.dimens_group_cover_height);
                        getGroupBackground().setLayoutParams(params);
                    }
                }
            });
        }
    }

    public void release() {

    }

    /**
     * confirmDialog asks before leaving, creditDialog shows the upgrade price, and
     * syncProgressDialog covers UpdateCreditTask.
     */
    private Dialog confirmDialog;
    private ConfirmDialog creditDialog;
    private LoadingDialog syncProgressDialog;
    /**
     * The price read when the member number is clicked; UpdateCreditTask sends it once the credit
     * dialog is confirmed.
     */
    private long creditCost;
    protected RadioButton messageTab;
    protected RadioButton activityTab;
    protected RadioButton memberTab;
    protected View tabGroup;

    /**
     * Removes every tag that is not in the preset array, in place through the list's iterator, so
     * only preset tags are shown or handed to the tag editor. The group's tag list must support
     * removal; a null group or null list is left alone.
     */
    private void removeUnknownTags() {
        if (group != null && group.getTags() != null) {
            Iterator<String> iterator = group.getTags().iterator();
            while (iterator.hasNext()) {
                String tag = iterator.next();
                if (!isPresetTag(tag)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reads the preset array on every call and needs an exact, case-sensitive match. Example: a
     * group with three tags, of which one is preset, keeps only that one after removeUnknownTags.
     */
    protected boolean isPresetTag(String tag) {
        boolean result = false;
        String[] presetTags = getContext().getResources().getStringArray(com.teltano.loochadroid.college.R.array.group_new_tags);
        for (int i = 0; i < presetTags.length; i++) {
            if (tag.equals(presetTags[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Call this before init, because both getInflateLayout and init read the flag.
     */
    public void setJustForProfile(boolean justForProfile) {
        profileOnly = justForProfile;
    }


    /**
     * Hook for subclasses to supply the blank group used in create mode; bindGroup then sets its
     * type to 1.
     */
    protected Group getInitGroup() {
        return new Group();
    }

    /**
     * Passes -1, which bindGroup turns into view mode, then loads the live counts. A null argument
     * still reaches bindGroup, so in invite mode it starts LoadGroupTask.
     */
    public void refreshGroup(Group group) {
        bindGroup(group, -1);
        loadRealTimeInfo();
    }

    /**
     * A null argument rebinds the current group, so this can switch an edited group back to view
     * mode.
     */
    public void showGroup(Group group) {
        bindGroup(group == null ? this.group : group, 2);
    }

    /**
     * Rebinds the current group in edit mode, which snapshots its name and logo, and returns the
     * shared object that the edit handlers will change.
     */
    public Group editGroup() {
        bindGroup(group, 1);
        return group;
    }

    /**
     * Null starts a blank group in create mode.
     */
    public void bindGroup(Group group) {
        // A non-null group passed here also gets mode 0. owner is set, and the views show the
        // create placeholders rather than the group's own fields.
        bindGroup(group, 0);
    }

    /**
     * 是否为创建模式
     */
    private boolean isCreateMode() {
        return mode == 0;
    }

    /**
     * 是否为编辑模式
     */
    private boolean isEditMode() {
        return mode == 1;
    }

    /**
     * 是否为只读模式
     */
    protected boolean isViewMode() {
        return mode == 2;
    }

    /**
     * The central binding step: it picks the mode, works out owner and joined, fills every view
     * and toggles the edit affordances. Example: refreshGroup(g), where g belongs to someone else
     * and is not an invited group, gives mode 2, owner false, and joined from
     * GroupProcessor.isMember.
     */
    private void bindGroup(Group group, int mode) {
        this.group = group;
        if (group == null) {
            // In invite mode a null group still has to be fetched from the notice. The views stay
            // as they are until LoadGroupTask calls refreshGroup.
            if (inviteMode) {
                new LoadGroupTask().execute(new Void[0]);
                return;
            }
            // A blank group in create mode with type 1, which the privacy label shows as
            // protected.
            this.mode = 0;
            this.group = getInitGroup();
            this.group.setType(String.valueOf(1));
        } else {
            if (mode != -1) {
                this.mode = mode;
            } else {
                this.mode = 2;
            }
            // Unknown tags are dropped before any view reads them.
            removeUnknownTags();
            // Edit mode keeps the values that submitUpdate restores if the server refuses the
            // change.
            if (this.mode == 1) {
                pendingName = group.getName();
                pendingLogo = group.getLogo();
            }
        }
        if (this.mode != 0) {
            // The owner id must be non-null here, since equals is called on it.
            if (this.group.getOwner_id().equals(AccountManager.getUserId())) {
                // 自己是管理员
                joined = true;
                owner = true;
            } else {
                owner = false;
                // An invited group that has an invite message id skips the membership check, so
                // joined keeps its previous value for it.
                if (this.group.getIsInvitedGroup() != 1
                        || StringUtils.isEmpty(this.group.getInviteMessageId())) {
                    // 被邀请用户或者普通用户，判断是否加入
                    boolean isModelMember;
                    // A failed membership lookup counts as not joined.
                    try {
                        isModelMember = GroupProcessor.getInstance().isMember(group, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isModelMember = false;
                    }
                    if (isModelMember) {
                        joined = true;
                    } else {
                        joined = false;
                    }
                }
            }
        } else {
            // 创建模式
            owner = true;
        }
        // Reset first; only the edit branch below can make the member number clickable again.
        numberText.setClickable(false);
        // Create mode shows placeholders: the default cover centred, creator and school from the
        // signed-in profile, today's date as yyyy.MM.dd, and "0/" plus the first limit choice. The
        // name view holds a label while the group's name stays empty, so createGroup refuses to
        // submit until the name is edited.
        if (this.mode == 0) {
            groupBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // 设置背景封面
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_campus_group_create_cover_icon);
            logoEdit.loadImage(null);
            nameText.setText(getContext().getString(com.teltano.loochadroid.college.R.string.group_name));
            String creator = "";
            String school = "";
            // Without a cached profile, creator and school stay empty strings.
            CacheProfileStudent cacheSpaceUser = AppSession.getProfile();
            if (cacheSpaceUser != null) {
                creator = cacheSpaceUser.getName();
                school = cacheSpaceUser.getCollege();
            }
            creatorText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_creator,
                            creator
                    )
            );
            schoolText.setText(school);
            timeText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_time,
                            DateUtil.formatWithPattern(System.currentTimeMillis(), "yyyy.MM.dd")
                    )
            );
            tagsText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_tags,
                            getResources().getString(
                                    com.teltano.loochadroid.college.R.string.str_group_edit_tags_tip
                            )
                    )
            );
            privacyText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_privacy,
                            getResources().getString(
                                    com.teltano.loochadroid.college.R.string.str_group_privacy_protected
                            )
                    )
            );
            numberText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_number,
                            "0/" + maxMemberOptions[0]
                    )
            );
            descriptionText.setText(
                    getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_description_create_hint,
                            getGroupCategoryName()
                    )
            );
            // A group that is only being created shows no announcement area.
            announcementGroup.setVisibility(GONE);
            announcementHeader.setVisibility(GONE);
        } else {
            // For an existing group the cover is stretched to fit, and setCoverImage chooses it
            // from the type and cover id.
            groupBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            setCoverImage(
                    group.getType(),
                    group.getCover_id(),
                    group.getCover());
            logoEdit.loadImage(group.getLogo());
            nameText.setText(group.getName());
            // An empty school name leaves the previous text in place.
            if (!StringUtils.isEmpty(group.getSchool_name())) {
                schoolText.setText(group.getSchool_name());
            }
            creatorText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_creator,
                            (group.getManager() != null) ?
                                    group.getManager().getName() : ""
                    )
            );
            // The group's time must be a numeric string, read as milliseconds just as create mode
            // formats System.currentTimeMillis. This branch uses dashes where create mode uses
            // dots.
            timeText.setText(getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_time,
                            DateUtil.formatWithPattern(Long.parseLong(group.getTime()), "yyyy-MM-dd")
                    )
            );
            tagsText.setText(
                    this.getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_tags,
                            group.getTagsStr()
                    )
            );

            // The label defaults to public. Type 1, grade groups and class groups read as
            // protected, and type 2 reads as private. Example: a type "0" group that is neither a
            // grade nor a class group shows public.
            String privacyStr = this.getResources().getString(
                    com.teltano.loochadroid.college.R.string.str_group_privacy_public
            );
            if (!StringUtils.isEmpty(group.getType())) {
                if (1 == Integer.parseInt(group.getType())
                        || group.isGradeGroup() || group.isClassGroup()) {
                    privacyStr = this.getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_privacy_protected
                    );
                } else if (2 == Integer.parseInt(group.getType())) {
                    privacyStr = this.getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_privacy_private
                    );
                }
            }
            privacyText.setText(
                    this.getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_privacy,
                            privacyStr
                    )
            );

            // The limit is also stored as the view's tag, which the member-number click reads.
            // Example: 12 members with limit "50" show "12/50" and tag "50"; a null or "-1" limit
            // stores "-1" and shows no count.
            String max_member = group.getMax_member();
            if (max_member != null && !"-1".equals(max_member)) {
                numberText.setTag(max_member);
                numberText.setText(
                        getResources().getString(
                                com.teltano.loochadroid.college.R.string.str_group_edit_number,
                                group.getMember_count() + "/" + max_member
                        )
                );
            } else {
                numberText.setTag("-1");
                numberText.setText(
                        getResources().getString(
                                com.teltano.loochadroid.college.R.string.str_group_edit_number,
                                ""
                        )
                );
            }
            descriptionText.setText(group.getDescription());
            // Only edit mode shows the announcement edit icon; edit and view modes both show the
            // announcement itself.
            if (this.mode == 1) {
                announcementEditIcon.setVisibility(VISIBLE);
                announcementGroup.setVisibility(VISIBLE);
                announcementHeader.setVisibility(VISIBLE);
            } else {
                announcementEditIcon.setVisibility(GONE);
                announcementGroup.setVisibility(VISIBLE);
                announcementHeader.setVisibility(VISIBLE);
            }
        }
        // 所属标签
        if (!isViewMode()) {
            // Create and edit modes show the tag edit icon; view mode clears it.
            tagsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.college.R.drawable.icon_group_edit, 0);
        } else {
            tagsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // In edit mode the top limit choice cannot be raised, so the number keeps the ceiling icon
        // and stays unclickable. Example: with 500 as the last choice, max_member "500" offers no
        // upgrade, while "50" becomes clickable with the edit icon. Create and view modes show no
        // member-number action.
        if (isEditMode()) {
            // 群人数
            if (this.group != null && String.valueOf(maxMemberOptions[maxMemberOptions.length - 1]).equals(this.group.getMax_member())) {
                numberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.college.R.drawable.icon_group_update_max, 0);
            } else {
                numberText.setClickable(true);
                numberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.college.R.drawable.icon_group_edit, 0);
            }
        } else {
            numberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // 群设置
        if (isViewMode() || String.valueOf(0).equals(this.group.getType())
                || (isClassGroup() && isCreateMode())) {
            // No privacy edit icon appears in view mode, for a public (type 0) group, or while
            // creating a class group.
            privacyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            privacyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.college.R.drawable.icon_group_edit, 0);
        }
        logoEdit.setClickable(owner);
        // Outside view mode the logo, name and description become editable through their click
        // handlers. descriptionText stays disabled in both branches, so text changes go only
        // through the description editor activity.
        if (this.mode != 2) {
            iconEdit.setVisibility(VISIBLE);
            logoEdit.setClickable(true);
            nameText.setClickable(true);
            descriptionText.setEnabled(false);
            descriptionLimitText.setVisibility(VISIBLE);
            descriptionEditIcon.setVisibility(VISIBLE);
            descriptionGroup.setClickable(true);
        } else {
            iconEdit.setVisibility(GONE);
            logoEdit.setClickable(false);
            nameText.setClickable(false);
            descriptionText.setEnabled(false);
            descriptionLimitText.setVisibility(GONE);
            descriptionEditIcon.setVisibility(GONE);
            descriptionGroup.setClickable(false);
        }
    }


    /**
     * Confirming reaches onClick(DialogInterface) as alertDialog, which starts JoinGroupTask.
     * joinOrQuit shows this only to owners, and owners are joined, so the task quits the group and
     * then closes the host activity.
     */
    private ConfirmDialog getAlertDialog() {
        if (alertDialog == null) {
            alertDialog = new ConfirmDialog.Builder(getContext())
                    .setTitleRes(com.teltano.loochadroid.college.R.string.group_dismiss)
                    .setMessage(
                            getResources().getString(
                                    com.teltano.loochadroid.college.R.string.group_dismiss_tips,
                                    getGroupCategoryName()
                            )
                    )
                    .setPositiveButton(getContext().getString(com.teltano.loochadroid.college.R.string.confirm), this)
                    .setNegativeButton(getContext().getString(com.teltano.loochadroid.college.R.string.string_campus_cancel),
                            null).create();
        }
        return alertDialog;
    }


    /**
     * One spinner shared by createGroup, submitUpdate, JoinGroupTask, SendFriendRequestTask and
     * SaveNoticeTask. Each shows it before its work and dismisses it when its result is handled.
     */
    private LoadingDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getString(com.teltano.loochadroid.college.R.string.please_wait));
        }
        return progressDialog;
    }

    /**
     * Set this before binding a null group, since bindGroup then starts LoadGroupTask instead of
     * creating a blank group.
     */
    public void setGroupInvite(boolean isInviteGroup) {
        this.inviteMode = isInviteGroup;
    }

    private boolean noticeNeedsResponse;
    private String noticeGroupId;

    /**
     * Supplies the notice and group id that LoadGroupTask and SaveNoticeTask read. needsResponse
     * decides whether accepting or refusing goes to the server, or simply joins or closes.
     */
    public void setNotice(Notice notice, String groupId, boolean needsResponse) {
        this.notice = notice;
        noticeGroupId = groupId;
        noticeNeedsResponse = needsResponse;
    }

    /**
     * Subclasses can override this to change the noun used in every title, hint and toast here.
     */
    protected String getGroupCategoryName() {
        return getContext().getString(com.teltano.loochadroid.college.R.string.group);
    }

    /**
     * Sent as league_verify_code when the announcement screen is opened.
     */
    protected int getGroupCategory() {
        return Group.LEAGUE_VERIFY_GROUP;
    }

    /**
     * Item 0 is protected and item 1 is public, matching the indexes that onClick(DialogInterface)
     * maps to types 1 and 0. Item 0 starts checked, and the dialog is built only once.
     */
    private Dialog getPrivacyChooseDialog() {
        if (privacyDialog == null) {
            privacyDialog = new ConfirmDialog.Builder(getContext()).setTitle(
                    getResources().getString(com.teltano.loochadroid.college.R.string.str_group_privacy,
                            getGroupCategoryName())).setSingleChoiceItems(
                    new String[]{getResources().getString(com.teltano.loochadroid.college.R.string.str_group_privacy_protected),
                            getResources().getString(com.teltano.loochadroid.college.R.string.str_group_privacy_public),},
                    0, this).create();
        }
        return privacyDialog;
    }

    /**
     * The chosen cover is read when this dialog closes, in onDismiss.
     */
    private CoverPickDialog getDialogGroupCoverPick() {
        if (coverPickDialog == null) {
            coverPickDialog = new CoverPickDialog(getContext());
            coverPickDialog.setOnDismissListener(this);
        }
        return coverPickDialog;
    }

    /**
     * The control's context must be an Activity. Results return to that activity, so they reach
     * onActivityResult here only if the activity passes them on.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * Hook called after each local edit of name, description, tags, privacy or cover.
     */
    protected void onGroupChanged() {

    }

    /**
     * 更新群
     */
    public void updateGroup() {
        // Does nothing outside edit mode, so callers must have used editGroup first.
        if (mode == 1) {
            submitUpdate();
        }
    }

    /**
     * 创建群
     */
    public void createGroup() {
        // Checks the name, then the tags, before uploading; a failed check shows its own toast and
        // stops.
        if (StringUtils.isEmpty(group.getName())) {
            Toast.makeText(getContext(),
                    getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_name_is_not_write,
                            getGroupCategoryName()
                    ),
                    Toast.LENGTH_LONG).show();
        } else if (StringUtils.isEmpty(group.getTagsStr())) {
            showTagsNotSelected();
        } else {
            getProgressDialog().show();
            // The result is handled on the UI thread through post. Codes 102, 109, 1002 and -1
            // have their own messages, any other non-zero code gets a generic failure, and 0 shows
            // nothing.
            UploadManager.getInstance().sendMessage(group, null, new UploadListener() {
                @Override
                public void onResult(int result) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            getProgressDialog().dismiss();
                            if (result == 102) {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(
                                                com.teltano.loochadroid.college.R.string.group_create_fail_limit,
                                                getGroupCategoryName(),
                                                getGroupCategoryName()),
                                        Toast.LENGTH_LONG).
                                        show();
                            } else if (result == 109) {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(
                                                com.teltano.loochadroid.college.R.string.group_create_fail_level_limit,
                                                getGroupCategoryName()),
                                        Toast.LENGTH_LONG).
                                        show();
                            } else if (result == 1002) {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(
                                                com.teltano.loochadroid.college.R.string.group_illege_name,
                                                getGroupCategoryName()), Toast.LENGTH_LONG)
                                        .show();
                            } else if (result == -1) {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(
                                                com.teltano.loochadroid.college.R.string.network_error_try_later,
                                                getGroupCategoryName()),
                                        Toast.LENGTH_LONG)
                                        .show();
                            } else if (result != 0) {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(
                                                com.teltano.loochadroid.college.R.string.group_create_fail,
                                                getGroupCategoryName()
                                        ),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                    });
                    // This runs outside the posted Runnable, so in create mode the host activity
                    // is closed for every result code as soon as the toast is queued.
                    if (mode == 0) {
                        ((Activity) getContext()).finish();
                    }
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    /**
     * The edit handlers have already changed group before this runs, so pendingName and
     * pendingLogo hold the only copy of the last accepted values. Validation matches createGroup
     * but uses short toasts.
     */
    private void submitUpdate() {
        if (StringUtils.isEmpty(group.getName())) {
            Toast.makeText(getContext(),
                    getResources().getString(com.teltano.loochadroid.college.R.string.str_group_name_is_not_write, getGroupCategoryName()),
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(group.getTagsStr())) {
            showTagsNotSelected();
        } else {
            getProgressDialog().show();
            // As in createGroup, the result is handled on the UI thread through post.
            UploadManager.getInstance().updateMessage(group, null, new UploadListener() {
                @Override
                public void onResult(int result) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            getProgressDialog().dismiss();
                            // Result 1002 restores each pending value that is not empty. Result 0
                            // records the saved values as the pending ones.
                            if (result == 1002) {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(
                                                com.teltano.loochadroid.college.R.string.group_illege_name,
                                                getGroupCategoryName()
                                        ),
                                        Toast.LENGTH_LONG
                                ).show();
                                if (!StringUtils.isEmpty(pendingLogo)) {
                                    group.setLogo(pendingLogo);
                                    logoEdit.loadImage(pendingLogo);
                                }
                                if (!StringUtils.isEmpty(pendingName)) {
                                    group.setName(pendingName);
                                    nameText.setText(pendingName);
                                }
                                if (!StringUtils.isEmpty(pendingSignature)) {
                                    group.setSignature(pendingSignature);
                                }
                            } else if (result == 0) {
                                pendingLogo = group.getLogo();
                                pendingName = group.getName();
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    /**
     * Shared by createGroup and submitUpdate when the group has no tags.
     */
    private void showTagsNotSelected() {
        Toast.makeText(getContext(), getContext().getString(com.teltano.loochadroid.college.R.string.str_group_tags_is_not_selected, getGroupCategoryName()), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Handles returns from the editors and photo flows. The announcement screen reloads live info
     * whatever its result code, while every other request needs RESULT_OK. A name or description
     * that is empty or unchanged is ignored; otherwise group and its view are updated and
     * onGroupChanged is called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GROUP_ANNOUNCEMENT) {
            // 更新公告
            loadRealTimeInfo();
        } else if (resultCode == Activity.RESULT_OK) {
            String result;
            if (requestCode == GROUP_NAME) {
                result = data.getStringExtra("data");
                if (!StringUtils.isEmpty(result) && !result.equals(this.group.getName())) {
                    this.group.setName(result);
                    nameText.setText(group.getName());
                    this.onGroupChanged();
                }
            } else if (requestCode == GROUP_DESCRIPTION) {
                result = data.getStringExtra("data");
                if (!StringUtils.isEmpty(result)
                        && !result.equals(this.group.getDescription())) {
                    this.group.setDescription(result);
                    descriptionText.setText(group.getDescription());
                    this.onGroupChanged();
                }
            } else if (requestCode == GROUP_TAGS) {
                // The tag editor returns a serializable ArrayList under "data". A null list is
                // ignored, and equals compares it element by element with the current tags.
                ArrayList<String> resultList = (ArrayList<String>) data
                        .getSerializableExtra("data");
                if (resultList != null && !resultList.equals(this.group.getTags())) {
                    group.setTags(resultList);
                    tagsText.setText(
                            this.getResources().getString(
                                    com.teltano.loochadroid.college.R.string.str_group_edit_tags,
                                    group.getTagsStr()
                            )
                    );
                    this.onGroupChanged();
                }
            } else if (requestCode == 5
                    || requestCode == 1) {
                // Request codes 1 and 5 belong to the logo control, which handles them itself; for
                // 5 the resulting avatar path is also copied into the group.
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                        case 1:
                            if (logoEdit != null) {
                                logoEdit.onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                        case 5:
                            if (logoEdit != null) {
                                logoEdit.onActivityResult(requestCode, resultCode, data);
                                this.group.setLogo(logoEdit.getGroupAvatarPath());
                            }
                            break;
                    }
                }
            } else if (requestCode == 30) {
                // Request 30 is the camera started by takePhoto. If the camera returns no intent,
                // one is built that carries the capture file path under local_file, and it is then
                // sent to the crop screen as request 31.
                if (data == null) {
                    data = new Intent();
                    data.putExtra("local_file", capturePhotoFile.getPath());
                }
                try {
                    this.startActivityForResult(buildCropIntent(data), 31);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 31) {
                // Request 31 returns from the crop screen or the gallery picker, and both write to
                // cropPhotoFile. Cover id "-2" marks a custom image, which setCoverImage later
                // loads from the cover path.
                if (resultCode == -1) {
                    if (this.cropPhotoFile == null) {
                        Logger.log("CampusPhotoControl", "empty attachement");
                    } else {
                        this.group.setCover_id("-2");
                        groupBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                        this.group.setCover(this.cropPhotoFile.getPath());
                        groupBackground.loadImage(this.cropPhotoFile.getPath());
                        this.onGroupChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // PromptDialog dismissals are ignored. Dialogs are matched by exact class, so a subclass
        // of CoverPickDialog or JoinRequestDialog would not match.
        if (!dialog.getClass().equals(PromptDialog.class)) {
            if (dialog.getClass().equals(CoverPickDialog.class)) {
                // Closing without choosing a cover changes nothing. Covers 0 to 2 are built-in
                // images with no path. -2 opens the photo-source dialog and returns early, because
                // the cover changes only when the photo comes back. Any other value stores "-1"
                // with the first built-in image.
                if (this.getDialogGroupCoverPick().isCoverChosen()) {
                    switch (this.getDialogGroupCoverPick().getSelectedCover()) {
                        case 0:
                            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_0);
                            this.group.setCover_id("0");
                            this.group.setCover(null);
                            break;
                        case 1:
                            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_1);
                            this.group.setCover_id("1");
                            this.group.setCover(null);
                            break;
                        case 2:
                            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_2);
                            this.group.setCover_id("2");
                            this.group.setCover(null);
                            break;
                        case -2:
                            getFetchPhotoDialog().show();
                            return;
                        default:
                            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_0);
                            this.group.setCover_id("-1");
                            this.group.setCover(null);
                            break;
                    }
                    groupBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.onGroupChanged();
                }
            } else if (dialog.getClass().equals(JoinRequestDialog.class)) {
                // Only a confirmed dialog sends the join request, with the message the user typed.
                if (this.getJoinReqDialog().isConfirmed()) {
                    String requestText = this.getJoinReqDialog()
                            .getRequestMessage();
                    new SendFriendRequestTask().execute(requestText);
                }
            }
        }
    }


    /**
     * Type 201 always gets the class cover, whatever its cover id. Ids "0" to "2" pick built-in
     * images, "-1" and "-2" load the url, and an empty or any other id falls back to image 0.
     * Example: cover id "-2" with a local file path loads that file.
     */
    private void setCoverImage(String type, String cover_id, String url) {
        if (String.valueOf(201).equals(type)) {
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_class_cover);
        } else if (StringUtils.isEmpty(cover_id)) {
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_0);
        } else if ("0".equals(cover_id)) {
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_0);
        } else if ("1".equals(cover_id)) {
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_1);
        } else if ("2".equals(cover_id)) {
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_2);
        } else if ("-1".equals(cover_id) || "-2".equals(cover_id)) {
            groupBackground.loadImage(url);
        } else {
            groupBackground.setImageResource(com.teltano.loochadroid.college.R.drawable.image_group_cover_big_0);
        }
    }

    private ConfirmDialog fetchPhotoDialog;

    /**
     * Item 0 takes a photo and item 1 picks one from the gallery, as handled in
     * onClick(DialogInterface).
     */
    private ConfirmDialog getFetchPhotoDialog() {
        if (fetchPhotoDialog == null) {
            fetchPhotoDialog = new ConfirmDialog.Builder(getContext())
                    .setTitleRes(com.teltano.loochadroid.college.R.string.space_message_photo)
                    .setItems(new String[]{
                            getContext().getString(com.teltano.loochadroid.college.R.string.take_photo),
                            getContext().getString(com.teltano.loochadroid.college.R.string.photo_gallery)
                    }, this).create();
        }
        return fetchPhotoDialog;
    }

    /**
     * The capture returns as request 30 and then goes through the crop screen. If no camera app is
     * found, the exception is only logged.
     */
    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            this.startActivityForResult(buildCaptureIntent(intent), 30);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The gallery result returns as request 31, the same code the crop screen uses, so both paths
     * end in the same cover update.
     */
    private void pickPhoto() {
        try {
            this.startActivityForResult(getPhotoPickIntent(), 31);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), com.teltano.loochadroid.college.R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the picker to crop to a 418 by 206 output, the same size as buildCropIntent, written to
     * a new timestamped file in the photo directory. cropPhotoFile is replaced here, before
     * onActivityResult reads it.
     */
    private Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 418);
        intent.putExtra("aspectY", 206);
        intent.putExtra("outputX", 418);
        intent.putExtra("outputY", 206);
        cropPhotoFile = new File(LoochaCookie.photoDir, "photo" + new Date().getTime() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPhotoFile));
        return intent;
    }

    /**
     * Reuses the camera's result intent, so extras such as local_file travel on to the crop
     * screen. A new crop output file replaces the previous one.
     */
    private Intent buildCropIntent(Intent rawIntent) {
        rawIntent.setClass(getContext(), CropImage.class);
        rawIntent.putExtra("crop", "true");
        rawIntent.putExtra("aspectX", 418);
        rawIntent.putExtra("aspectY", 206);
        rawIntent.putExtra("outputX", 418);
        rawIntent.putExtra("outputY", 206);
        cropPhotoFile = new File(LoochaCookie.photoDir, "photo" + new Date().getTime() + ".jpg");
        rawIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPhotoFile));
        return rawIntent;
    }

    /**
     * Records capturePhotoFile so that onActivityResult can still point the crop screen at the
     * photo when the camera returns no intent.
     */
    private Intent buildCaptureIntent(Intent captureIntent) {
        captureIntent.putExtra("aspectX", 1);
        captureIntent.putExtra("aspectY", 1);
        capturePhotoFile = new File(LoochaCookie.photoDir, "photo" + new Date().getTime() + ".jpg");
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturePhotoFile));
        return captureIntent;
    }

    /**
     * The dismissal is handled in onDismiss, which sends the request only when the dialog was
     * confirmed.
     */
    private JoinRequestDialog getJoinReqDialog() {
        if (this.joinReqDialog == null) {
            this.joinReqDialog = new JoinRequestDialog(this.getContext());
            this.joinReqDialog.setOnDismissListener(this);
        }
        return this.joinReqDialog;
    }


    /**
     * Joins or quits depending on joined at the moment the task runs: it quits when joined and
     * otherwise joins without a request message. A result of "0" means success.
     */
    public class JoinGroupTask extends AsyncTask<Boolean, Integer, Object> {
        @Override
        protected Object doInBackground(Boolean... params) {
            return runJoinOrQuit(params);
        }

        protected Object runJoinOrQuit(Boolean... params) {
            if (joined) {// 主动退出群
                return GroupProcessor.getInstance().quitGroup(
                        group);
            } else {// 主动加入群
                return GroupProcessor.getInstance().joinGroup(
                        group.getId(), false, null);
            }
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            post(new Runnable() {
                @Override
                public void run() {
                    // Success flips joined. An owner, who can only have quit, leaves the screen;
                    // anyone else notifies joinListener. Either way refresh reloads the live info.
                    if ("0".equals(result)) {
                        joined = !joined;
                        if (owner) {
                            ((Activity) getContext()).finish();
                        } else {
                            if (joinListener != null) {
                                joinListener.onJoinResult(joined);
                            }
                        }
                        refresh();
                    } else {
                        // Failure codes: -1 is a network error, 2 a deleted group, 4 a group that
                        // is not public, 107 a full group, and anything else a generic failure.
                        Context mContext = AppContext.getInstance().getApplicationContext();
                        if ("-1".equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.network_error_try_later),
                                    Toast.LENGTH_SHORT).show();
                        } else if (String.valueOf(2).equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.group_has_deleted, getGroupCategoryName()),
                                    Toast.LENGTH_SHORT).show();
                        } else if (String.valueOf(4).equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.group_privacy_not_public, getGroupCategoryName()),
                                    Toast.LENGTH_SHORT).show();
                        } else if (String.valueOf(107).equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.group_member_full,
                                            getGroupCategoryName(),
                                            getGroupCategoryName()),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.operation_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Dismissed last, on both the success and the failure path.
                    getProgressDialog().dismiss();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }
    }

    /**
     * Sends a join request carrying the message typed in JoinRequestDialog. Success sets joined,
     * shows a toast and closes the host activity; failure uses the same code-to-toast mapping as
     * JoinGroupTask and clears joined.
     */
    public class SendFriendRequestTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            return sendRequest(params);
        }

        protected Object sendRequest(String... params) {
            return GroupProcessor.getInstance().joinGroup(
                    group.getId(), true, params[0]);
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
                    if ("0".equals(result)) {
                        Context mContext = AppContext.getInstance().getApplicationContext();
                        Toast.makeText(
                                mContext,
                                mContext.getString(com.teltano.loochadroid.college.R.string.toast_send_friend_request),
                                Toast.LENGTH_LONG).show();
                        joined = true;
                        ((Activity) getContext()).finish();
                    } else {
                        Context mContext = AppContext.getInstance().getApplicationContext();
                        if ("-1".equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.network_error_try_later),
                                    Toast.LENGTH_SHORT).show();
                        } else if (String.valueOf(2).equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.group_has_deleted,
                                            getGroupCategoryName()),
                                    Toast.LENGTH_SHORT).show();
                        } else if (String.valueOf(4).equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.group_privacy_not_public, getGroupCategoryName()),
                                    Toast.LENGTH_SHORT).show();
                        } else if (String.valueOf(107).equals(result)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.group_member_full
                                                    , getGroupCategoryName(),
                                            getGroupCategoryName()),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(com.teltano.loochadroid.college.R.string.operation_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        joined = false;
                    }
                    getProgressDialog().dismiss();
                }
            });
        }
    }


    /**
     * Fetches the group named by the notice when invite mode binds a null group. It is a raw
     * AsyncTask started with an empty Void array, so the params are cast back.
     */
    public class LoadGroupTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchGroup((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showLoadedGroup((Group) result);
        }

        protected Group fetchGroup(Void... params) {
            Group found;
            try {
                // Needs setNotice first. A display notice loads the group normally and leaves
                // invite mode. Otherwise the invited group is loaded with the notice id, and the
                // manager's name is replaced by the friend name when one is known.
                if (notice.isGroupDisplayNotice()) {
                    found = GroupProcessor.getInstance().getGroup(noticeGroupId);
                    setGroupInvite(false);
                } else {
                    found = GroupProcessor.getInstance().getInvitedGroup(noticeGroupId,
                            notice.getId());
                    if (found.getManager() != null) {
                        String userName = FriendProcessor.getInstance().getFriendName(found.getManager().getId());
                        if (!StringUtils.isEmpty(userName)) {
                            found.getManager().setName(userName);
                        }
                    }
                    // A rejection notice also leaves invite mode, so acceptInvite and refuseInvite
                    // stop acting.
                    if (notice.isRejectNotice()) {
                        setGroupInvite(false);
                    }
                }
            } catch (Exception e) {
                // Toasts go through handler because this runs on a background thread. HTTP status
                // "2" shows the deleted-group message, other HTTP statuses a load failure, and any
                // other exception shows nothing. Every failure returns null.
                if (e instanceof HttpRequestStatusException) {
                    if ("2"
                            .equals(((HttpRequestStatusException) e).getStatusCode())) {
                        // 群已经被删除
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context mContext = AppContext.getInstance().getApplicationContext();
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(com.teltano.loochadroid.college.R.string.group_has_deleted, getGroupCategoryName()),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context mContext = AppContext.getInstance().getApplicationContext();
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(com.teltano.loochadroid.college.R.string.get_group_content_fail, getGroupCategoryName()),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                }
                found = null;
            }
            return found;
        }

        /**
         * A null group closes the host activity. Otherwise refreshGroup binds the group in view
         * mode and loads live info, and joinListener learns the joined value that bindGroup worked
         * out.
         */
        protected void showLoadedGroup(Group result) {
            super.onPostExecute(result);
            if (result == null) {
                ((Activity) getContext()).finish();
            } else {
                refreshGroup(result);
                if (joinListener != null) {
                    joinListener.onJoinResult(joined);
                }

            }
        }
    }

    /**
     * Signed-out users go to the login page. In invite mode this accepts the invitation. Otherwise
     * the owner is asked to dismiss the group, a member is asked to leave, a type 1 group prepares
     * the join request dialog, and a type 0 group is joined at once; other types do nothing.
     */
    public void joinOrQuit() {
        if (!AccountManager.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            if (inviteMode) {
                if (group != null) {
                    new SaveNoticeTask().execute(new Boolean[]{true});
                }
            } else {
                if (owner) {
                    getAlertDialog().show();
                } else if (joined) {
                    showConfirmDialog(
                            getContext().getString(com.teltano.loochadroid.college.R.string.str_group_exit_title),
                            getContext().getString(com.teltano.loochadroid.college.R.string.str_group_exit_message));
                } else if (String.valueOf(
                        1).equals(group.getType())) {
                    getJoinReqDialog().reset();
                    getJoinReqDialog().setGroupInfo(group.getLogo(),
                            group.getName());
                } else if (String.valueOf(0).equals(group.getType())) {
                    new JoinGroupTask().execute();
                }
            }
        }
    }

    /**
     * Does nothing outside invite mode. When the notice needs a response, the acceptance is sent
     * through SaveNoticeTask; otherwise it joins the way joinOrQuit does for types 1 and 0.
     */
    public void acceptInvite() {
        if (inviteMode) {
            if (noticeNeedsResponse) {
                if (group != null) {
                    new SaveNoticeTask().execute(new Boolean[]{true});
                }
            } else if (group != null) {
                if (String.valueOf(
                        1).equals(group.getType())) {
                    getJoinReqDialog().reset();
                    getJoinReqDialog().setGroupInfo(group.getLogo(),
                            group.getName());
                } else if (String.valueOf(0).equals(group.getType())) {
                    new JoinGroupTask().execute();
                }
            }
        }
    }

    /**
     * Does nothing outside invite mode; a notice that needs no response simply closes the host
     * activity.
     */
    public void refuseInvite() {
        if (inviteMode) {
            if (noticeNeedsResponse) {
                new SaveNoticeTask().execute(new Boolean[]{false});
            } else {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Sends the answer to an invitation and marks the notice handled. Its result is inverted: true
     * means refused, false means accepted, and null means the call failed.
     */
    public class SaveNoticeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return handleNotice((Boolean[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNoticeResult((Boolean) result);
        }

        protected Boolean handleNotice(Boolean... params) {
            boolean join = params[0];
            Boolean result;
            try {
                // A public group (type 0) is joined directly on acceptance, and a refusal makes no
                // group call. Other types reply to the invitation with the notice id.
                if (String.valueOf(0).equals(group.getType())) {
                    if (join) {
                        GroupProcessor.getInstance().joinPublicGroup(group.getId());
                    }
                } else {
                    GroupProcessor.getInstance().replyInvitation(group,
                            notice.getId(), join);
                }
                // The notice is wrapped as a CacheNotice tagged with the group id and uploaded,
                // then refresh reloads the live info.
                if (notice != null) {
                    List<CacheNotice> cacheNotices = new ArrayList<>();
                    CacheNotice cacheNotice = new CacheNotice(
                            notice);
                    cacheNotice.setId(notice.getId());
                    cacheNotice.setGroupId(group.getId());
                    cacheNotices.add(cacheNotice);
                    UploadManager.getInstance().sendContents((List) cacheNotices, null);
                    refresh();
                }
                // Example: accepting passes join true and returns false, which onNoticeResult
                // turns into joined true.
                result = !join;
            } catch (Exception e) {
                e.printStackTrace();
                // HTTP statuses 107, 2 and 4 get the full, deleted and not-public toasts, and any
                // other status a generic failure. Non-HTTP exceptions are only logged. Toasts go
                // through handler because this runs in the background.
                if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException groupHttpException = (HttpRequestStatusException) e;
                    if (String.valueOf(107)
                            .equals(groupHttpException.getStatusCode())) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Context mContext = AppContext.getInstance().getApplicationContext();
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(com.teltano.loochadroid.college.R.string.group_member_full,
                                                getGroupCategoryName(),
                                                getGroupCategoryName()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (String.valueOf(2)
                            .equals(groupHttpException.getStatusCode())) {
                        // 群已经被删除
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context mContext = AppContext.getInstance().getApplicationContext();
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(com.teltano.loochadroid.college.R.string.group_has_deleted,
                                                getGroupCategoryName()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (String.valueOf(4)
                            .equals(groupHttpException.getStatusCode())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context mContext = AppContext.getInstance().getApplicationContext();
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(com.teltano.loochadroid.college.R.string.group_privacy_not_public, getGroupCategoryName()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context mContext = AppContext.getInstance().getApplicationContext();
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(com.teltano.loochadroid.college.R.string.operation_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                result = null;
            }
            return result;
        }

        /**
         * On failure the host activity closes only when the group's disabled flag is "true". On
         * success invite mode ends either way, and joined is set from the inverted result before
         * joinListener is told.
         */
        protected void onNoticeResult(Boolean result) {
            super.onPostExecute(result);
            getProgressDialog().dismiss();
            if (result == null) {
                if (String.valueOf(true).equals(
                        group.getDisabled())) {
                    ((Activity) getContext()).finish();
                }
            } else {
                if (result) {
                    inviteMode = false;
                    joined = false;
                } else {
                    inviteMode = false;
                    joined = true;
                }
                if (joinListener != null) {
                    joinListener.onJoinResult(joined);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }
    }

    /**
     * Opens the friend picker as request 19, passing the group's name.
     */
    public void inviteFriends() {
        Intent i = new Intent(getContext(), ActCampusFriendsSelect.class);
        i.putExtra("group", group.getName());
        i.putExtra("is_dialog_needed", true);
        this.startActivityForResult(i, 19);
    }


    /**
     * Positive-button and item clicks from every dialog that uses this as its listener arrive here
     * and are routed by dialog identity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shows the upgrade progress and sends the price that was fixed when the number was
        // clicked.
        if (dialog == creditDialog) {
            showProgress(getContext().getString(com.teltano.loochadroid.college.R.string.str_group_update_progress,
                    getGroupCategoryName())).show();
            new UpdateCreditTask(group.getId(), creditCost).execute();
        } else if (dialog == alertDialog) {
            // Only owners see alertDialog, and owners are joined, so JoinGroupTask quits.
            new JoinGroupTask().execute();
        } else if (dialog == privacyDialog) {
            String privacyStr = getResources().getString(
                    com.teltano.loochadroid.college.R.string.str_group_privacy_protected
            );
            // Item 0 sets type 1 (protected) and item 1 sets type 0 (public); any other index
            // keeps the type and shows the protected label.
            switch (which) {
                case 0:
                    group.setType(String.valueOf(1));
                    privacyStr = getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_privacy_protected
                    );
                    break;
                case 1:
                    group.setType(String.valueOf(0));
                    privacyStr = getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_privacy_public
                    );
                    break;
            }
            privacyText.setText(
                    getResources().getString(
                            com.teltano.loochadroid.college.R.string.str_group_edit_privacy,
                            privacyStr
                    )
            );
            // In edit mode a public group loses the edit icon, matching the privacy click guard
            // that blocks changing it back.
            if (isEditMode() && String.valueOf(0).equals(group.getType())) {
                privacyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                privacyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.college.R.drawable.icon_group_edit, 0);
            }
            onGroupChanged();
            dialog.dismiss();
        } else if (dialog == fetchPhotoDialog) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    takePhoto();
                    break;
                case 1:
                    pickPhoto();
                    break;
            }
        } else if (dialog == confirmDialog) {
            // confirmDialog is shown only to members who are not owners, so the task quits.
            new JoinGroupTask().execute();
        }
    }

    /**
     * Does nothing without a group; results arrive through bindRealTimeInfo.
     */
    private void loadRealTimeInfo() {
        if (group != null) {
            new RealTimeInfoLoader(group.getId(), this).executeWithPriority(2, new Integer[0]);
        }
    }

    /**
     * Needs the tab views found by init. Counts go through formatCount and formatMemberCount, so
     * large values are capped at 999+.
     */
    private void bindRealTimeInfo(GroupRealTimeInfo result) {
        announcementText.setText(result.getAnnouncement());
        messageTab.setText(getContext().getString(com.teltano.loochadroid.college.R.string.group_message_count, formatCount(result.getMessage_count())));
        activityTab.setText(getContext().getString(com.teltano.loochadroid.college.R.string.group_activity_count, formatCount(result.getActivity_count())));
        setMemberCount(IdParser.toInt(result.getMember_count()));
    }

    /**
     * Stored so onMemberCountChanged can compare later counts with it.
     */
    private void setMemberCount(int count) {
        memberCount = count;
        memberTab.setText(getContext().getString(com.teltano.loochadroid.college.R.string.group_member_count, formatMemberCount(count)));
    }

    /**
     * Example: "1500" becomes "999+", "42" stays "42", and an empty value shows "...".
     */
    private String formatCount(String count) {
        if (StringUtils.isEmpty(count)) {
            count = "...";
        } else if (IdParser.toInt(count) > 999) {
            count = "999+";
        }
        return count;
    }

    /**
     * Example: 1000 shows "999+" and 12 shows "12".
     */
    private String formatMemberCount(int count) {
        return count > 999 ? "999+" : String.valueOf(count);
    }

    /**
     * Built on the first call only, so later calls show the first title and message again.
     */
    private void showConfirmDialog(String title, String message) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog.Builder(getContext())
                    .setTitle(title).setMessage(message)
                    .setPositiveButtonRes(com.teltano.loochadroid.college.R.string.string_campus_confirm, this)
                    .setNegativeButtonRes(com.teltano.loochadroid.college.R.string.string_campus_cancel, null)
                    .create();
        }
        confirmDialog.show();
    }

    /**
     * Built once; later calls update only the message and the credit text. The price is shown as a
     * negative number, so 20 becomes "-20".
     */
    private ConfirmDialog showCreditDialog(String title, long credit) {
        if (creditDialog == null) {
            creditDialog = new ConfirmDialog.Builder(getContext())
                    .setIcon(com.teltano.loochadroid.college.R.drawable.ic_credit_decrease)
                    .setTitle(getResources().getString(com.teltano.loochadroid.college.R.string.str_group_update_dialog_title, getGroupCategoryName())).setMessage(title)
                    .setCreditText("-" + credit)
                    .setCreditColor(getResources().getColor(com.teltano.loochadroid.college.R.color.decrease_credit))
                    .setPositiveButtonRes(com.teltano.loochadroid.college.R.string.confirm, this)
                    .setNegativeButtonRes(com.teltano.loochadroid.college.R.string.cancel, null).create();
        } else {
            creditDialog.updateMessage(title);
            creditDialog.updateCreditText("-" + credit);
        }
        return creditDialog;
    }

    /**
     * Reuses one dialog and only replaces its message; dismissUpdateProgress closes it.
     */
    private LoadingDialog showProgress(String title) {
        if (syncProgressDialog == null) {
            syncProgressDialog = new LoadingDialog(getContext());
            syncProgressDialog.setMessage(title);
            syncProgressDialog.setIndeterminate(true);
        } else {
            syncProgressDialog.setMessage(title);
        }
        return syncProgressDialog;
    }

    private void dismissUpdateProgress() {
        if (syncProgressDialog != null) {
            syncProgressDialog.dismiss();
        }
    }

    /**
     * Raises the member limit in exchange for the given price; type is always "1".
     */
    private class UpdateCreditTask extends AsyncTask<Integer, Void, Object> {
        private String type = "1";
        private String groupId;
        private long credit;

        @Override
        protected Object doInBackground(Integer... params) {
            return runUpdate(params);
        }

        public UpdateCreditTask(String groupId, long credit) {
            this.groupId = groupId;
            this.credit = credit;
        }

        protected Object runUpdate(Integer... params) {
            // Result code 98 starts a credit refresh in the background before the result is
            // returned.
            Object result = GroupProcessor.getInstance().upgradeGroup(type, groupId, credit);
            // 需要同步积分
            if (result instanceof String && String.valueOf(98).equals(result)) {
                ActionCreditProcessor.getInstance().refresh();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissUpdateProgress();
            // A returned Group is rebound in edit mode so the new limit, label and icons appear at
            // once. String codes map to toasts: -1 network error, 96 not enough credit, 98 the
            // wait-for-sync message, and anything else a generic failure.
            if (result != null && result instanceof Group) {
                bindGroup((Group) result, 1);
            } else {
                Context mContext = AppContext.getInstance().getApplicationContext();
                if ("-1".equals(result)) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(com.teltano.loochadroid.college.R.string.network_error_try_later),
                            Toast.LENGTH_SHORT).show();
                } else if (String.valueOf(96).equals(result)) {
                    Toast.makeText(mContext, mContext.getString(com.teltano.loochadroid.college.R.string.credit_not_enough),
                            Toast.LENGTH_SHORT).show();
                } else if (String.valueOf(98).equals(result)) {
                    Toast.makeText(mContext, mContext.getString(com.teltano.loochadroid.college.R.string.wait_sync_credit),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getString(com.teltano.loochadroid.college.R.string.str_group_update_error,
                                    getGroupCategoryName()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Maps a target member limit to the item code that ActionCreditProcessor.getDecreaseCreditMax prices. Any
     * limit not listed returns -1, and the number click then ignores it.
     */
    private int creditCodeOf(int max) {
        // Example: a target of 80 members gives 1102, while a target of 1000 gives -1.
        int credit;
        switch (max) {
            case 30:
                credit = 1100;
                break;
            case 50:
                credit = 1101;
                break;
            case 80:
                credit = 1102;
                break;
            case 120:
                credit = 1103;
                break;
            case 200:
                credit = 1104;
                break;
            case 500:
                credit = 1105;
                break;
            default:
                credit = -1;
        }
        return credit;
    }

    /**
     * Reloads the live counts and notifies the tab listener; the join and notice tasks call it
     * after a change.
     */
    public void refresh() {
        loadRealTimeInfo();
        if (tabListener != null) {
            tabListener.onGroupRefreshed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case checks its own conditions, since this one listener serves every mode.
        switch (v.getId()) {
            case com.teltano.loochadroid.college.R.id.id_campus_group_background_cover: {
                // Only owners can change the cover. The current cover id is preselected, and an
                // empty or non-numeric id becomes -1.
                if (owner) {
                    String id = group.getCover_id();
                    int coverID = -1;
                    try {
                        if (!StringUtils.isEmpty(id)) {
                            coverID = Integer.parseInt(id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getDialogGroupCoverPick().setSelectedCover(coverID);
                    getDialogGroupCoverPick().show();
                }
            }
            break;

            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_name:
            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_icon: {
                // Opens the name editor with the 15-character limit and the current name,
                // returning as GROUP_NAME. This case does not check owner; it relies on bindGroup
                // making the views unclickable in view mode.
                Intent i = new Intent(getContext(), ActCampusEdit.class);
                i.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.group_name));
                i.putExtra("editLimit", nameLimit);
                i.putExtra("data", group.getName());
                ((Activity) getContext()).startActivityForResult(i,
                        GROUP_NAME);
            }
            break;
            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_creator: {
                // Opens the manager's profile. When the manager is the current user this is the
                // own-profile screen; otherwise it is the friend screen, with a ChatFriend built
                // from the owner id and the manager's avatar and name. Nothing happens in create
                // mode or when there is no manager.
                if (mode != 0 && group != null) {
                    UserEntity user = group.getManager();
                    if (user != null) {
                        ChatFriend chatFriend = new ChatFriend();
                        chatFriend.setFriendId(group.getOwner_id());
                        chatFriend.setFriendAvatar(user.getAvatar());
                        chatFriend.setFriendName(user.getName());
                        if (AccountManager.getUserId().equals(chatFriend.getFriendId())) {
                            Intent mIntent = new Intent(getContext(), ActCampusMe.class);
                            getContext().startActivity(mIntent);
                        } else {
                            Intent mIntent = new Intent();
                            mIntent.setClass(getContext(), ActCampusFriendBelongings.class);
                            mIntent.putExtra("chat_friend", chatFriend);
                            mIntent.putExtra("index", "index_space");
                            getContext().startActivity(mIntent);
                        }
                    }
                }
            }
            break;

            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_tags: {
                if (owner) {
                    if (!isViewMode()) {
                        Intent i = new Intent(getContext(), ActCampusGroupTagEdit.class);
                        i.putExtra("tagLimit", tagLimit);
                        i.putExtra("tagLenLimit", tagLengthLimit);
                        i.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.group_tags, getGroupCategoryName()));
                        ArrayList<String> tags = new ArrayList<String>();
                        // The tag limit is one, so only the first current tag is passed to the
                        // editor.
                        if (group != null && group.getTags() != null && !group.getTags().isEmpty()) {
                            tags.add(group.getTags().get(0));
                        }
                        i.putExtra("tags", tags);
                        ((Activity) getContext())
                                .startActivityForResult(i,
                                        GROUP_TAGS);
                    }
                }
            }
            break;

            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_privacy: {
                // Privacy can change only for owners outside view mode, and not when a group being
                // edited is already public.
                if (owner && !isViewMode()
                        && (1 != mode || !String.valueOf(0).equals(group.getType()))) {
                    getPrivacyChooseDialog().show();
                }
            }
            break;
            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_number: {
                if (!isViewMode()) {
                    // The view's tag holds the current limit set by bindGroup, and its position
                    // among the choices gives the next choice, whose item code sets the price.
                    // Example: tag "50" followed by 80 among the choices gives code 1102. A price
                    // of -1 shows the wait-for-sync toast and starts a credit refresh.
                    String number = (String) v.getTag();
                    for (int i = 0; i < maxMemberOptions.length; i++) {
                        if (String.valueOf(maxMemberOptions[i]).equals(number)) {
                            int credit = creditCodeOf(maxMemberOptions[i + 1]);
                            if (credit != -1) {
                                creditCost = ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(credit));
                                if (creditCost != -1) {
                                    showCreditDialog(
                                            getResources().getString(
                                                    com.teltano.loochadroid.college.R.string.str_group_update_dialog_message,
                                                    getGroupCategoryName(),
                                                    maxMemberOptions[i + 1]),
                                            creditCost).show();
                                } else {
                                    Toast.makeText(
                                            getContext(),
                                            getContext().getString(com.teltano.loochadroid.college.R.string.wait_sync_credit),
                                            Toast.LENGTH_SHORT).show();
                                    // 可能积分没有同步过来
                                    ActionCreditProcessor.getInstance().refresh();
                                }
                            }
                        }
                    }
                }
            }
            break;
            case com.teltano.loochadroid.college.R.id.id_campus_description_group: {
                // Opens the same editor as the name, with the 250-character limit, returning as
                // GROUP_DESCRIPTION.
                Intent i = new Intent(getContext(), ActCampusEdit.class);
                i.putExtra("title", getContext().getString(com.teltano.loochadroid.college.R.string.group_description, getGroupCategoryName()));
                i.putExtra("editLimit", descriptionLimit);
                i.putExtra("data", group.getDescription());
                ((Activity) getContext()).startActivityForResult(i,
                        GROUP_DESCRIPTION);
            }
            break;
            case com.teltano.loochadroid.college.R.id.id_campus_announcement_group: {
                // Owners are passed their user id. The result returns as GROUP_ANNOUNCEMENT and
                // reloads the live info whatever its result code.
                if (group != null) {
                    Intent i = new Intent(getContext(), ActCampusGroupAnnounce.class);
                    i.putExtra("league_verify_code", getGroupCategory());
                    if (owner) {
                        i.putExtra("userId", AccountManager.getUserId());
                    }
                    i.putExtra("space_owner_id", group.getId());
                    CampusActivityManager.launchIntentForResult((Activity) getContext(), i,
                            GROUP_ANNOUNCEMENT);
                }
            }
            break;

            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_message:
                // The tabs report indexes 0 (messages), 1 (activities) and 2 (members).
                if (tabListener != null) {
                    tabListener.onTabSelected(0);
                }
                break;
            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_activity:
                if (tabListener != null) {
                    tabListener.onTabSelected(1);
                }
                break;
            case com.teltano.loochadroid.college.R.id.id_campus_group_edit_tab_member:
                if (tabListener != null) {
                    tabListener.onTabSelected(2);
                }
                break;
        }
    }

    /**
     * Request codes for the editors. The logo (1 and 5), camera (30), crop (31) and friend picker
     * (19) codes are written inline instead.
     */
    private static final int GROUP_NAME = 12;
    private static final int GROUP_DESCRIPTION = 20;
    private static final int GROUP_TAGS = 21;
    private static final int GROUP_ANNOUNCEMENT = 36;

    private View descriptionGroup;
    private View announcementGroup;
    private View announcementHeader;

    public boolean isJoined() {
        return joined;
    }

    /**
     * 是否为群主
     */
    public boolean isOwner() {
        return owner;
    }

    /**
     * 是否已经初始化视图
     */
    public boolean isInitialized() {
        // True once init has started; before that the view fields are null and binding cannot
        // work.
        return attached;
    }

    public boolean isGroupInvite() {
        return inviteMode;
    }

    /**
     * 是否为班群
     */
    public boolean isClassGroup() {
        // Types 201 and 202 count as class groups. bindGroup uses this to hide the privacy icon
        // while a class group is being created.
        return group != null
                && (String.valueOf(201).equals(group.getType())
                || String.valueOf(202).equals(group.getType()));
    }

    /**
     * Reloads only when the count grows past a known value. Example: with 10 known, a new count of
     * 12 reloads; 9, or any count before the first load, does nothing.
     */
    public void onMemberCountChanged(int count) {
        if (memberCount != -1 && memberCount < count) {
            loadRealTimeInfo();
        }
    }

    /**
     * Replaces the group without rebinding the views or recomputing owner and joined.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
