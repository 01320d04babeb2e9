/*
 * Shows one contestant's page in a template activity: a photo carousel, name and school, vote and
 * judge counts, follow, comment and vote buttons, and a tab strip with upload, fans, gift and
 * comment counts. A TelecomUser record is the shared state. It is first restored from a Base64
 * cache in initViews, replaced by async update results or bindTelecomUser, and written back in
 * onPause. Clicks start background tasks for following, judge comments, photos, detail refresh and
 * share info, and their callbacks change telecomUser or the labels before redrawing. loadActivity
 * supplies the activity and singer ids that the judge, share, vote and comment requests use to
 * address the contestant.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.json.ProtobufUtils;
import com.teltano.share.ShareCallback;
import com.teltano.share.ShareManager;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNetPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyJudge;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateVote;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.StringStoreProcessor;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.a.ActivityJudgeTask;
import com.teltano.loochadroid.ui.controls.a.RemoteTextLoader;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView.PhotoItem;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own click, share, text-load, judge and photo-change listener, so a single onClick
 * dispatches on view id for both the page widgets and the judge dialog's buttons.
 */
public class TemplateContestantControl extends AbstractAsyncControl implements View.OnClickListener, ShareCallback, RemoteTextLoader.TextLoadListener, ActivityJudgeTask.JudgeCallback, PhotoChangeLoadableImageView.OnPhotoChangeListener {
    protected PhotoChangeLoadableImageView photoView;
    protected TextView judgeCountView, nameView, collegeView, departView, voteCountView;
    protected View careView, commentView, emptyView, giftIconView, remindView;
    private View inviteView;
    protected TextView voteView;
    TextView originalFlagView, creditsView;
    protected ImageView shareView, playView;
    protected TextView declarationView;
    protected UserAvatarView avatarView;
    protected RadioGroup tabGroup;
    protected RadioButton giftTab;
    /**
     * Read by onTextLoaded: 4 sends an invite to the share sheet, and any other value sends it to
     * the bound-accounts page.
     */
    protected int tabIndex;
    /**
     * tabFlag starts as "0". activityUserId is filled from the bound TelecomUser only while it is
     * blank, and it is passed to the gift-vote screen.
     */
    protected String tabFlag = "0", activityUserId;
    protected int templateId;
    protected String activityId, singerId;
    /**
     * Central state for the page: the widget updates read it, and the follow, comment and count
     * helpers write into it directly.
     */
    protected TelecomUser telecomUser;
    /**
     * Kept so loadPhotos can tell whether an earlier photo load has not yet finished.
     */
    protected PhotoListTask photoLoadTask;
    protected RemoteTextLoader contentLoader;
    /**
     * mainMusicListener hears the music id and activity type on each bind, and a reset after a
     * follow toggle. checkedChangeListener is handed to the tab group only once, in initViews.
     */
    public MainMusicListener mainMusicListener;
    public RadioGroup.OnCheckedChangeListener checkedChangeListener;

    View creditsGroup;
    protected View supportDialogView;
    /**
     * Built lazily by showJudgeDialog and then reused; onJudged refreshes it only once it exists.
     */
    private CustomDialog supportDialog;
    /**
     * Two separate spinners: progressDialog serves the follow request through showProgress, and
     * loadingDialog (from getProgressDialog) covers judge-state loading and comment posting.
     */
    private CustomProgressDialog progressDialog, loadingDialog;
    private TextView alertInfoView, confirmButton, cancelButton;
    EditText commentInput;
    TextView commentLimitView;
    private TextView countInfoView;
    /**
     * Replaced on each loadActivity or reloadJudgeInfo; its getJudgeState result drives what
     * showJudgeDialog can display.
     */
    private ActivityJudgeTask judgeTask;
    private CommentTask commentTask;
    /**
     * Created eagerly and replaced only after it finishes, because an AsyncTask runs once. Its
     * shareInfo and contentInfo fields also serve as the cache for later shares.
     */
    private ShareInfoTask shareTask = new ShareInfoTask();

    public TemplateContestantControl(Context context) {
        super(context);
    }

    public TemplateContestantControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    public void setOnMainMusicListener(MainMusicListener listener) {
        this.mainMusicListener = listener;
    }

    public void setTemplate(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Stores the template and, once both a user and the tab group exist, relabels the upload tab
     * with that user's count for the new template.
     */
    public void setTemplateAndUpdateUploadCount(int templateId) {
        setTemplate(templateId);
        if (telecomUser != null && tabGroup != null) {
            setTabLabel((RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_upload), R.string.learn_pa_upload_list,
                    String.valueOf(telecomUser.getUploadCount(this.templateId)));
        }
    }

    /**
     * Sets the ids used by the cache key, share, vote and comment requests, then starts fetching
     * judge state, which ActivityJudgeTask reports back through onJudged.
     */
    public void loadActivity(String activityId, String singerId) {
        this.activityId = activityId;
        this.singerId = singerId;
        judgeTask = new ActivityJudgeTask(this);
        judgeTask.execute(2, this.activityId);
    }

    /**
     * An activityUserId set here is never replaced by setTelecomUser, which fills it only while
     * blank.
     */
    public void setExtraIds(String tabFlag, String activityUserId) {
        this.tabFlag = tabFlag;
        this.activityUserId = activityUserId;
    }

    public String getActivityId() {
        return activityId;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_learn_pa_contestant;
    }

    /**
     * Finds the widgets, wires the clicks and starts the photo load. It seeds every tab label with
     * "0" before restoring the cached user, so the labels read zero when no cache exists.
     */
    @Override
    public void initViews(Context context) {
        super.initViews(context);
        inviteView = findViewById(R.id.id_top_ten_edit_invite);
        photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_top_ten_contestant_photo);
        judgeCountView = (TextView) findViewById(R.id.id_top_ten_contestant_judge);
        remindView = findViewById(R.id.id_top_ten_contestant_remind);
        declarationView = (TextView) findViewById(R.id.id_top_ten_declaration);
        avatarView = (UserAvatarView) findViewById(R.id.id_top_ten_contestant_avatar);
        nameView = (TextView) findViewById(R.id.id_top_ten_contestant_name);
        collegeView = (TextView) findViewById(R.id.id_top_ten_contestant_college);
        departView = (TextView) findViewById(R.id.id_top_ten_contestant_depart);
        voteCountView = (TextView) findViewById(R.id.id_top_ten_contestant_vote_count);
        careView = findViewById(R.id.id_top_ten_care);
        commentView = findViewById(R.id.id_top_ten_comment);
        voteView = (TextView) findViewById(R.id.id_top_ten_vote);
        tabGroup = (RadioGroup) findViewById(R.id.id_top_ten_tab_list_tab);
        emptyView = findViewById(R.id.id_text_space_log_empty);
        originalFlagView = (TextView) findViewById(R.id.id_original_flag);
        creditsGroup = findViewById(R.id.id_dream_credits_group);
        creditsView = (TextView) findViewById(R.id.id_dream_credits);
        setOnClickListener(inviteView, judgeCountView, photoView, voteView, careView, commentView, creditsGroup);
        // Passes the listener held at this moment. A later setOnCheckedChangeListener call only
        // changes the field and does not reach the tab group.
        tabGroup.setOnCheckedChangeListener(checkedChangeListener);
        loadPhotos();

        shareView = (ImageView) findViewById(R.id.id_top_ten_tab_list_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        playView = (ImageView) findViewById(R.id.id_top_ten_play);
        photoView.setOnPhotoChangeListener(this);

        setTabLabel((RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_upload), R.string.learn_pa_upload_list, "0");
        setTabLabel((RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_fans), R.string.learn_pa_fans_list, "0");
        giftTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
        setTabLabel(giftTab, R.string.learn_pa_gift_list, "0");
        giftIconView = tabGroup.findViewById(R.id.id_top_ten_tab_list_gift_img);
        setTabLabel((RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_List_comment), R.string.learn_pa_comment_list, "0");
        // Reads the entry that onPause writes under getStoreFileName. A hit is bound on the UI
        // thread; a miss leaves the zero labels.
        new CachedUserTask(getStoreFileName(), TelecomUser.class, this).execute();

    }

    /**
     * Saves telecomUser as a Base64 protobuf on a pool thread, under the same key CachedUserTask
     * reads and scoped to the logged-in user id. Reopening the page can then show the last data
     * before the network answers.
     */
    @Override
    public void onPause() {
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                String temp = ProtobufUtils.toBase64(getTelecomUser());
                ProcessorFactory.getProcessor(StringStoreProcessor.class).putValue(temp, getStoreFileName(),
                        LoochaCookie.getLoochaUserId());
            }
        });
        super.onPause();
    }

    public TelecomUser getTelecomUser() {
        return telecomUser;
    }

    /**
     * A null user is ignored, so a cache miss keeps the current view. Otherwise it stores, redraws
     * and notifies the music listener, the same steps onUpdateResult takes for async updates.
     */
    public void bindTelecomUser(TelecomUser user) {
        if (user != null) {
            setTelecomUser(user);
            updateView();
            if (mainMusicListener != null) {
                mainMusicListener.onMusicMessageChanged(user.music_message_id);
                mainMusicListener.onActivityTypeChanged(user.activity_type);
            }
        }
    }

    /**
     * Example key: with activityId "7" and singerId "9" it is the runtime class name followed by
     * "_7_9". Subclasses get their own key because getClass is used, and null ids appear as
     * "null".
     */
    String getStoreFileName() {
        return getClass().getName() + "_" + activityId + "_" + singerId;
    }

    /**
     * Ignored until initViews has found the tab group.
     */
    public void setChecked(int checkedId) {
        if (tabGroup != null) {
            tabGroup.check(checkedId);
        }
    }

    /**
     * Static and holding only a weak reference, so a pending cache read does not keep the control
     * alive. The result is dropped if the control is gone.
     */
    static class CachedUserTask extends AsyncTask<Void, Void, TelecomUser> {
        private WeakReference<TemplateContestantControl> controlRef;
        private Class<TelecomUser> userClass;
        private String storeFileName;

        public CachedUserTask(String fileName, Class<TelecomUser> userClass, TemplateContestantControl temlateContestantControl) {
            this.storeFileName = fileName;
            this.userClass = userClass;
            this.controlRef = new WeakReference<TemplateContestantControl>(temlateContestantControl);
        }

        @Override
        protected TelecomUser doInBackground(Void... params) {
            return loadCachedUser(params);
        }

        @Override
        protected void onPostExecute(TelecomUser telecomUser) {
            onUserLoaded(telecomUser);
        }

        /**
         * Returns null when nothing is stored or the stored text fails to decode, so a corrupt
         * entry is treated like a miss.
         */
        protected TelecomUser loadCachedUser(Void... params) {
            TelecomUser cacheUser;
            String result = ProcessorFactory.getProcessor(StringStoreProcessor.class).getValue(storeFileName, LoochaCookie
                    .getLoochaUserId());
            try {
                if (result != null) {
                    cacheUser = ProtobufUtils.fromBase64(result, userClass);
                } else {
                    cacheUser = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                cacheUser = null;
            }
            return cacheUser;
        }

        protected void onUserLoaded(TelecomUser user) {
            super.onPostExecute(user);
            if (controlRef != null && controlRef.get() != null) {
                controlRef.get().bindTelecomUser(user);
            }
        }
    }

    /**
     * Null views are skipped, so a layout lacking some of these ids still gets the rest wired.
     */
    protected void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * activityUserId is taken from the user only while still blank, so an id supplied through
     * setExtraIds takes precedence.
     */
    public void setTelecomUser(TelecomUser user) {
        if (user != null) {
            this.telecomUser = user;
            if (CommonTextUtils.isBlank(activityUserId)) {
                activityUserId = user.activity_user_id;
            }
        }
    }

    /**
     * Does nothing until a user is set, which is why the tab group and the clickable follow and
     * comment buttons only appear here.
     */
    public void updateView() {
        if (telecomUser != null) {
            tabGroup.setVisibility(View.VISIBLE);
            careView.setClickable(true);
            commentView.setClickable(true);
            declarationView.setText(telecomUser.declaration);
            // Bit 0x400000 of the numeric attribute field shows or hides the gift tab and its
            // icon; startVote reads the same bit to choose a gift vote.
            if ((ConvertUtil.stringToInt(telecomUser.attribute) & 0x400000) != 0) {
                giftTab.setVisibility(VISIBLE);
                giftIconView.setVisibility(VISIBLE);
            } else {
                giftTab.setVisibility(GONE);
                giftIconView.setVisibility(GONE);
            }
            if (telecomUser.entity != null) {
                avatarView.setCacheUser(new CacheUser(telecomUser.entity.id, telecomUser.entity.name, telecomUser.entity.avatar));
                // A friend nickname for this user, when one exists, is shown instead of the
                // contestant's own name.
                String remark = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(telecomUser.entity.id);
                if (!TextUtils.isEmpty(remark)) {
                    nameView.setText(remark);
                } else {
                    nameView.setText(telecomUser.entity.name);
                }
                // Only a participant-page host gets a title. It is the own-profile title when the
                // contestant is the logged-in user, and otherwise the user-home title formatted
                // with the name or an empty string.
                if ((Activity) getContext() instanceof ActCampusTemplateParticipant) {
                    if (TextUtils.equals(telecomUser.entity.id, LoochaCookie.getLoochaUserId())) {
                        ((ActCampusTemplateParticipant) getContext()).getTitleBar().setTitleText(R.string.personal_home);
                    } else {
                        ((ActCampusTemplateParticipant) getContext()).getTitleBar().setTitleText(getContext().getString(R.string.user_home, telecomUser.entity.name != null ? telecomUser.entity.name : ""));
                    }
                }
                LoochaNavigation.setVerifyNameText(nameView, telecomUser.entity.id);
            }

            // Gender "1" and "2" pick the boy and girl icons; any other value leaves the current
            // drawable in place.
            if (String.valueOf(1).equals(telecomUser.gender)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue,
                        0);
            } else if (String.valueOf(2).equals(telecomUser.gender)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red,
                        0);
            }
            collegeView.setText(telecomUser.school_name);
            if (!CommonTextUtils.isBlank(telecomUser.depart_name)) {
                departView.setText(telecomUser.depart_name);
            }

            // follow_flag counts as followed only when it is exactly "true". Level "4" swaps both
            // the icon pair and the label pair; for example, level "4" and not followed gives
            // ic_fllow_it_final_b and the second_win label.
            boolean isFollow = String.valueOf(true).equals(telecomUser.follow_flag);
            int res = isFollow ? R.drawable.ic_already_care : R.drawable.ic_fllow_it_b;
            res = TextUtils.equals(telecomUser.level, String.valueOf(4)) ? (isFollow ? R.drawable.ic_fllow_it_final : R.drawable
                    .ic_fllow_it_final_b)
                    : res;
            Drawable leftIcon = getContext().getResources().getDrawable(res);
            leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
            ((TextView) careView).setCompoundDrawables(null, leftIcon, null, null);
            if (TextUtils.equals(telecomUser.level, String.valueOf(4))) {
                ((TextView) careView).setText(isFollow ? R.string.already_second_win : R.string.second_win);
            } else {
                ((TextView) careView).setText(isFollow ? R.string.top_ten_has_attention : R.string.learn_pa_empty_btn_fans);
            }

            if (voteView != null) {
                voteView.setVisibility(View.VISIBLE);
                // Any judgeFlag other than "0", null included, shows the judge label; only "0"
                // shows the vote label.
                voteView.setText(!TextUtils.equals(telecomUser.judgeFlag, String.valueOf(0)) ?
                        R.string
                                .learn_pa_judge
                        : R.string.learn_pa_vote);
            }
            // Missing or unparsable rounds default to 1, and an activity round of 1 hides the
            // promotion badge.
            int round = ConvertUtil.stringToInt(telecomUser.round, 1);
            int activityRound = ConvertUtil.stringToInt(telecomUser.activity_round, 1);
            setPromotionIcon(remindView, round, activityRound);
            if (voteCountView != null) {
                if (TextUtils.isEmpty(telecomUser.vote_count)) {
                    setVoteCount("0");
                } else {
                    voteCountView.setVisibility(View.VISIBLE);
                    // The server count is written only while the label is empty or shows the
                    // unfilled or zero format. Counts raised locally by addVotes or a comment
                    // response are therefore not overwritten by later updates.
                    if (TextUtils.isEmpty(voteCountView.getText().toString()) ||
                            getContext().getString(R.string.learn_pa_vote_count).equals(voteCountView.getText().toString()) ||
                            getContext().getString(R.string.learn_pa_vote_count, "0").equals(voteCountView.getText().toString()))
                        setVoteCount(telecomUser.vote_count);
                }
            }
            // With no judgements the label reads zero, but its visibility is left as before; a
            // positive count forces it visible.
            int judgedNum = ConvertUtil.stringToInt(telecomUser.judgedCount);
            if (judgedNum > 0) {
                judgeCountView.setVisibility(View.VISIBLE);
                judgeCountView.setText(getResources().getString(R.string.judge_support_count, judgedNum));
            } else {
                judgeCountView.setText(getResources().getString(R.string.judge_support_count, 0));
            }
            originalFlagView.setVisibility(telecomUser.isOriginal() ? VISIBLE : INVISIBLE);
            // The credits group is hidden for zero or negative credits, although the number text
            // is still set.
            creditsGroup.setVisibility(telecomUser.getCredits() <= 0 ? View.GONE : View.VISIBLE);
            creditsView.setText(String.valueOf(telecomUser.getCredits()));
            updateTabCounts();
        }
    }

    /**
     * Empty count strings are shown as "0". The upload figure depends on templateId, so it
     * reflects whichever template was set last.
     */
    public void updateTabCounts() {
        if (telecomUser != null) {
            RadioButton uploadTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_upload);
            RadioButton commentTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_List_comment);
            RadioButton giftTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
            RadioButton followTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_fans);
            setTabLabel(uploadTab, R.string.learn_pa_upload_list, String.valueOf(telecomUser.getUploadCount(this.templateId)));
            if (!TextUtils.isEmpty(telecomUser.leave_count)) {
                setTabLabel(commentTab, R.string.learn_pa_comment_list, telecomUser.leave_count);
            } else {
                setTabLabel(commentTab, R.string.learn_pa_comment_list, "0");
            }
            if (!TextUtils.isEmpty(telecomUser.gift_count)) {
                setTabLabel(giftTab, R.string.learn_pa_gift_list, telecomUser.gift_count);
            } else {
                setTabLabel(giftTab, R.string.learn_pa_gift_list, "0");
            }
            if (!TextUtils.isEmpty(telecomUser.follow_count)) {
                setTabLabel(followTab, R.string.learn_pa_fans_list, telecomUser.follow_count);
            } else {
                setTabLabel(followTab, R.string.learn_pa_fans_list, "0");
            }
        }
    }

    /**
     * Adds one to the stored comment count and redraws the whole view; it dereferences
     * telecomUser, so a user must already be bound.
     */
    public void incrementCommentCount() {
        int count = ConvertUtil.stringToInt(telecomUser.leave_count);
        count++;
        telecomUser.leave_count = String.valueOf(count);
        updateView();
    }

    /**
     * Bumps the upload count for the current template only, then redraws.
     */
    public void incrementUploadCount() {
        telecomUser.plusUploadCount(templateId);
        updateView();
    }

    /**
     * Example: round 2 in an activity now on round 3 shows the eliminate badge, and round 3 of 3
     * shows the promotion badge; a one-round activity shows no badge.
     */
    public static void setPromotionIcon(View view, int round, int activityRound) {
        if (activityRound == 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(round < activityRound ? R.drawable.ic_eliminate : R.drawable.ic_promotion);
        }
    }

    /**
     * Releases the photo view, cancels the text loader and unregisters the share receiver. The
     * unregister is wrapped because the receiver removes itself after a share completes, and
     * Android throws when asked to unregister a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoView != null) {
            photoView.release();
        }
        if (contentLoader != null) {
            contentLoader.cancel();
        }
        if (shareReceiver != null) {
            try {
                getContext().unregisterReceiver(shareReceiver);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1361;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.toptenDetailUpdateUri;
    }

    /** The contestant's info comes through ProviderUriRouter (1361), as the top-ten head's does. */
    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    /**
     * The arguments are always the activity id followed by the singer id, rebuilt from the current
     * fields on each call.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(activityId);
        selectionArgs.add(singerId);
    }

    /**
     * Only TelecomUser results are applied here; any other object is handled by the parent alone.
     */
    @Override
    protected void onUpdateResult(Object object) {
        super.onUpdateResult(object);
        if (object instanceof TelecomUser) {
            setTelecomUser((TelecomUser) object);
            updateView();
            if (mainMusicListener != null) {
                mainMusicListener.onMusicMessageChanged(((TelecomUser) object).music_message_id);
                mainMusicListener.onActivityTypeChanged(((TelecomUser) object).activity_type);
            }
        }
    }

    /**
     * The cancel and confirm ids belong to the judge dialog, which registers this same listener in
     * showJudgeDialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_top_ten_edit_invite) {
            // The invite button checks for a network connection before asking for share info.
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastHelper.showTextToast(getContext(), getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast
                        .LENGTH_SHORT);
            } else {
                StatisticsAgentUtil.onEvent(getContext(), "E_22_15_4");
                shareTemplate();
            }
        } else if (v.getId() == R.id.id_top_ten_contestant_photo) {
            //查看大图
            if (telecomUser != null) {
                Intent intent;
                // Opens the photo wall for this singer with the current template and a space
                // message whose owner id is the activity type.
                intent = new Intent(getContext(), ActCampusNetPhotoWallEdit.class);
                intent.putExtra("userId", singerId);
                intent.putExtra("cache_element", getNewCacheSpaceMessage());
                intent.putExtra("templateId", templateId);
                intent.putExtra("title", getResources().getString(R.string.profile_photo_wall_titled));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        } else if (v.getId() == R.id.id_top_ten_care) {
            // Following needs a login, and also a bound user because FollowTask reads its
            // follow_flag.
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
            } else if (telecomUser != null) {
                StatisticsAgentUtil.onEvent(getContext(), "E_22_15_6");
                new FollowTask().execute(2, new String[0]);
            }
        } else if (v.getId() == R.id.id_top_ten_comment) {
            StatisticsAgentUtil.onEvent(getContext(), "E_22_15_5");
            openLeaveMessage();
        } else if (v.getId() == R.id.id_top_ten_vote) {
            if (telecomUser != null) {
                if (!LoochaCookie.isLoggedIn()) {
                    CampusActivityManager.startLoginPage(getContext());
                } else {
                    // judgeFlag "1" is the judging path. It shows the spinner while judge state is
                    // still loading and tries the dialog, which opens only once state exists. If
                    // state is still missing and nothing is shown, it refetches so that onJudged
                    // can open the dialog later.
                    if (TextUtils.equals(telecomUser.judgeFlag, String.valueOf(1))) {
                        if (judgeTask.getStatus() != LoochaAsyncTask.Status.FINISHED) {
                            getProgressDialog().show();
                        }
                        StatisticsAgentUtil.onEvent(getContext(), "E_22_15_3");
                        showJudgeDialog();
                        if (judgeTask.getJudgeState() == null && !supportDialog.isShowing()) {
                            reloadJudgeInfo();
                        }
                    } else if (!ApplicationUtil.isMobileBound()) {
                        // Any flag other than "1" first needs a bound mobile number. Once bound,
                        // "0" opens voting and "2" reports that the judgement was already given;
                        // any other flag does nothing.
                        ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
                        ApplicationUtil.prepareBindIntent();
                    } else if (TextUtils.equals(telecomUser.judgeFlag, String.valueOf(0))) {
                        startVote();
                    } else if (TextUtils.equals(telecomUser.judgeFlag, String.valueOf(2))) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.judge_commented, Toast.LENGTH_SHORT, 1);
                    }
                }
            }
        } else if (v.getId() == R.id.id_top_ten_contestant_judge) {
            Intent intent = new Intent(getContext(), ActTemplateMyJudge.class);
            intent.putExtra("activity_id", activityId);
            intent.putExtra("singer_id", singerId);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (v.getId() == R.id.btn_cancel) {
            supportDialog.cancel();
        } else if (v.getId() == R.id.btn_confirm) {
            // A blank comment is refused. Otherwise any earlier comment task is cancelled so only
            // one post is in flight, and the dialog closes while the post runs.
            if (!TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                cancelCommentTask();
                commentTask = new CommentTask();
                commentTask.execute();
                supportDialog.cancel();
            } else {
                ToastHelper.showToastWithDuration(getContext(), R.string.comment_not_null, Toast.LENGTH_SHORT, 1);
            }
        } else if (v.getId() == R.id.id_dream_credits_group) {
            new CustomDialog.Builder(getContext()).setTextContentRes(R.string.str_dream_credit_message).setPositiveButton(getContext()
                    .getString(com.teltano.loochashareutil.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        }
    }

    /**
     * Creates a new task instead of re-running the old one, since a task instance runs once; the
     * result returns through onJudged.
     */
    public void reloadJudgeInfo() {
        judgeTask = new ActivityJudgeTask(TemplateContestantControl.this);
        judgeTask.execute(2, activityId);
    }

    /**
     * Opens the activity home with title, type, template and activity id, then finishes the host,
     * which must be an Activity for the cast to hold.
     */
    public void openHomePage() {
        if (telecomUser != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ActCampusTemplateHome.class);
            intent.putExtra("title", telecomUser.show_name);
            intent.putExtra("type", telecomUser.activity_type);
            intent.putExtra("_template", templateId);
            intent.putExtra("activity_id", activityId);
            intent.putExtra("back", true);
            CampusActivityManager.launchIntent(getContext(), intent);
            ((Activity) getContext()).finish();
        }
    }

    /**
     * The type picks the empty text and button. Type 1 is uploads with no button; type 2 is
     * comments with a leave-message button; type 8 is fans with a follow button. Type 4 is gifts:
     * a vote button, or a smaller hint with a hidden button when judgeFlag is not "0". Other types
     * only toggle visibility and keep the previous text.
     */
    public void showEmptyView(boolean show, final int type) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView emptyDetail = (TextView) emptyView.findViewById(R.id.empty_detail);
        TextView btnSignup = (TextView) emptyView.findViewById(R.id.id_campus_activity_to_signup);
        switch (type) {
            case 1:
                emptyDetail.setText(R.string.learn_pa_empty_upload);
                btnSignup.setVisibility(GONE);
                break;
            case 2:
                emptyDetail.setText(R.string.learn_pa_empty_comment);
                btnSignup.setText(R.string.learn_pa_empty_btn_comment);
                btnSignup.setVisibility(VISIBLE);
                break;
            case 8:
                emptyDetail.setText(R.string.learn_pa_empty_fans);
                btnSignup.setText(R.string.learn_pa_empty_btn_fans);
                btnSignup.setVisibility(VISIBLE);
                break;
            case 4:
                // Reads telecomUser.judgeFlag, so a user must be bound before the gift tab's empty
                // state is shown.
                if (!TextUtils.equals(telecomUser.judgeFlag, String.valueOf(0))) {
                    emptyDetail.setText(R.string.learn_pa_empty_gift_small);
                    btnSignup.setVisibility(INVISIBLE);
                } else {
                    emptyDetail.setText(R.string.learn_pa_empty_gift);
                    btnSignup.setText(R.string.learn_pa_empty_btn_gift);
                    btnSignup.setVisibility(VISIBLE);
                }
                break;
        }
        // The listener is replaced on each call and captures the type; type 1 has no action
        // because its button is hidden.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 2:
                        openLeaveMessage();
                        break;
                    case 8:
                        if (!LoochaCookie.isLoggedIn()) {
                            CampusActivityManager.startLoginPage(getContext());
                        } else if (telecomUser != null) {
                            new FollowTask().execute(2, new String[0]);
                        }
                        break;
                    case 4:
                        startVote();
                        break;
                }
            }
        });
        if (avatarView != null && telecomUser != null && telecomUser.entity != null) {
            avatarView.setCacheUser(new CacheUser(telecomUser.entity.id, telecomUser.entity.name, telecomUser.entity.avatar));
        }
    }

    /**
     * Toggles following on a background thread with a spinner showing. On success it flips
     * follow_flag locally and takes the returned fan count, so no refetch is needed.
     */
    class FollowTask extends LoochaAsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String[] params) {
            return toggleFollow(params);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onFollowResult(strings);
        }

        @Override
        protected void onPreExecute() {
            showProgress(R.string.send_bind_mobile_info);
        }

        /**
         * @return 用户操作的结果 布尔值， 真假 剩余的数量
         */
        protected String[] toggleFollow(String... params) {
            // Asks for the opposite of the current state: not followed requests a follow, followed
            // requests an unfollow. The returned array holds a success flag at index 0 and a count
            // or an error message at index 1.
            String[] result = TelecomProcessor.getInstance().setActivityLike(singerId, !String.valueOf(true).equals(telecomUser
                    .follow_flag), activityId);
            return result;
        }

        /**
         * @param result 需要请求响应的结果，主要是判断结果的正确与否
         */
        protected void onFollowResult(String[] result) {
            dismissProgress();
            Context context = LoochaApplication.getInstance();
            // follow_flag has not changed since the request, so negating it again gives the state
            // that was just requested. For example, flag "false" gives fans true, and success then
            // sets the flag to "true".
            boolean fans = !String.valueOf(true).equals(telecomUser.follow_flag);
            if (String.valueOf(true).equals(result[0])) {
                telecomUser.follow_flag = String.valueOf(fans);
                if (!CommonTextUtils.isBlank(result[1])) {
                    telecomUser.follow_count = result[1];
                }
                updateView();
                if (mainMusicListener != null) {
                    mainMusicListener.onMusicReset();
                }
                // Level "4" uses the second-win wording in the toast; other levels use the
                // attention wording.
                if (!TextUtils.equals(telecomUser.level, String.valueOf(4))) {
                    ToastHelper.showToastWithDuration(context, fans ? R.string.top_ten_attention_success : R.string.top_ten_unattention,
                            Toast.LENGTH_SHORT, 1);
                } else {
                    ToastHelper.showToastWithDuration(context, fans ? R.string.top_ten_has_second : R.string.top_ten_unsecond,
                            Toast.LENGTH_SHORT, 1);
                }
            } else {
                // On failure the message at index 1 is shown, or a generic failure text when it is
                // blank.
                ToastHelper.showTextToastWithDuration(context, CommonTextUtils.isBlank(result[1]) ? context.getString(R.string
                        .operation_fail) : result[1], Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Needs a bound telecomUser; the owner id comes from its activity_type, not from the singer
     * id.
     */
    protected CacheSpaceMessage getNewCacheSpaceMessage() {
        CacheSpaceMessage message = new CacheSpaceMessage(false);
        message.setSpace_type(0);
        message.uploadInfo.activityId = activityId;
        message.setOwner_id(telecomUser.activity_type);
        return message;
    }

    /**
     * Does nothing without a user, or when the singer or activity id is blank; a blank
     * activityUserId is passed on as it is.
     */
    void startVote() {
        if (telecomUser != null) {
            boolean giftVote = false;
            if ((ConvertUtil.stringToInt(telecomUser.attribute) & 0x400000) != 0) {
                giftVote = true;
            }
            if (!CommonTextUtils.isBlank(singerId) && !CommonTextUtils.isBlank(activityId)) {
                AdapterTemplateVote.openGiftVote(getContext(), singerId, activityId, activityUserId, giftVote);
            }
        }
    }

    /**
     * Reuses one spinner for follow requests and swaps only its message.
     */
    void showProgress(int resourceId) {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessageRes(resourceId);
        progressDialog.show();
    }

    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts loading the contestant's photos unless a load is still running.
     */
    protected void loadPhotos() {
        // A created but unstarted task also counts as unfinished, so it blocks a second load just
        // as a running one does.
        if (photoLoadTask == null || photoLoadTask.getStatus() == LoochaAsyncTask.Status.FINISHED) {
            photoLoadTask = new PhotoListTask(this, singerId);
            photoLoadTask.execute(2, new Void[0]);
        }
    }

    /* package */
    static class PhotoListTask extends LoochaAsyncTask {
        /**
         * The weak reference keeps the network photo load from retaining the control. The
         * activityId field holds whatever id the constructor got, which loadPhotos supplies from
         * singerId.
         */
        private WeakReference<TemplateContestantControl> controlRef;
        private String activityId;

        public PhotoListTask(TemplateContestantControl control, String activityId) {
            this.controlRef = new WeakReference<TemplateContestantControl>(control);
            this.activityId = activityId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPhotoList((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object photoItems) {
            applyPhotos((List<PhotoItem>) photoItems);
        }

        protected List<PhotoItem> loadPhotoList(Void... params) {
            List<PhotoItem> photoItemList = null;
            try {
                // The control's own activity id is read at run time, and an empty string is used
                // when the control is gone.
                String learnActivityId = (controlRef == null || controlRef.get() == null) ? "" : controlRef.get()
                        .getActivityId();
                Myspace myspace = TelecomProcessor.getInstance().getOlderSpace(null, "1", learnActivityId, activityId);
                if (myspace != null && !myspace.getList().isEmpty()) {
                    photoItemList = new ArrayList<PhotoItem>();
                    for (SpaceMessage msg : myspace.getList()) {
                        List<SyncFile> syncFileList = null;
                        if (controlRef != null && controlRef.get() != null) {
                            // Files are collected from each message only while the control is
                            // still alive.
                            syncFileList = TelecomProcessor.getSyncFiles(msg, 3, 5);
                        }
                        if (syncFileList != null && !syncFileList.isEmpty()) {
                            for (SyncFile syncFile : syncFileList) {
                                // Type "3" files contribute their uri and type "5" files their
                                // sub_uri; other types are skipped. An exception returns the list
                                // built so far, or null if it failed before the list was created.
                                if (TextUtils.equals(syncFile.type, String.valueOf(3))) {
                                    photoItemList.add(new PhotoItem(syncFile.uri, Integer.valueOf(syncFile.type)));
                                } else if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
                                    photoItemList.add(new PhotoItem(syncFile.sub_uri, Integer.valueOf(syncFile.type)));
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return photoItemList;
        }

        protected void applyPhotos(List<PhotoItem> photoItems) {
            // A null list, from no messages or an early failure, leaves the current photos in
            // place.
            if (photoItems != null && controlRef != null && controlRef.get() != null) {
                PhotoItem[] itemArr = photoItems.toArray(new PhotoItem[photoItems.size()]);
                controlRef.get().photoView.setPhotos(itemArr);
            }
        }
    }

    @Override
    public void onPhotoChanged(PhotoItem item, boolean isMovie) {
        // The play overlay shows only for an item whose index is 5, and is hidden otherwise,
        // including for a null item.
        if (item != null && item.index == 5) {
            playView.setVisibility(View.VISIBLE);
        } else {
            playView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载选手的详情数据
     */
    public void refreshUserInfo() {
        new UserRefreshTask().execute(2, new String[0]);
    }

    /* package */
    class UserRefreshTask extends LoochaAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadUser((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyUser((TelecomUser) o);
        }

        /**
         * Fetch failures are printed and give null, which applyUser ignores.
         */
        protected TelecomUser loadUser(String... params) {
            TelecomUser user = null;
            try {
                user = TelecomProcessor.getInstance().getTelecomUserDetail(activityId, singerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

        /**
         * Copies only the media, fan, comment and gift counts into the bound user, plus the vote
         * count when it is non-empty. It refreshes the tab labels but not the rest of the view,
         * and does nothing when no user is bound yet.
         */
        protected void applyUser(TelecomUser user) {
            if (user != null && telecomUser != null) {
                telecomUser.music_count = user.music_count;
                telecomUser.image_count = user.image_count;
                telecomUser.video_count = user.video_count;
                telecomUser.follow_count = user.follow_count;
                telecomUser.leave_count = user.leave_count;
                telecomUser.gift_count = user.gift_count;
                if (!TextUtils.isEmpty(user.vote_count)) {
                    telecomUser.vote_count = user.vote_count;
                }
                updateTabCounts();
            }
        }
    }

    public Context getViewContext() {
        return getContext();
    }

    /**
     * Puts the contestant's name into the {friend_name} placeholder; any failure, such as a
     * missing entity, keeps the raw text. Share types 2 and 4 open the contact invite page. Other
     * types go to the share sheet (with the WeiChatSession target hidden) when tabIndex is 4, and
     * to the bound-accounts page otherwise.
     */
    @Override
    public void onTextLoaded(int shareType, String content, Object param) {
        String inviteMsg;
        try {
            inviteMsg = content.replace("{friend_name}", telecomUser.entity.name);
        } catch (Exception ex) {
            ex.printStackTrace();
            inviteMsg = content;
        }
        if (shareType != 4 && shareType != 2) {
            if (tabIndex == 4) {
                HashSet<String> hiddenSet = new HashSet<>();
                hiddenSet.add("WeiChatSession");
                ShareManager.getInstance().share(inviteMsg, null, inviteMsg, inviteMsg, null, hiddenSet, null, true, false, false,
                        null, null,
                        1, this);
            } else {
                Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
                intent.putExtra("title", getResources().getString(R.string.top_ten_invite_fans_third));
                intent.putExtra("tab_index", tabIndex);
                intent.putExtra("type", "20");
                intent.putExtra("invite_message", inviteMsg);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        } else {
            Intent intent = new Intent(getContext(), ActCampusInvite.class);
            intent.putExtra("title", getContext().getString(R.string.top_ten_invite_fans_contact));
            intent.putExtra("invite_message", inviteMsg);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * 进入编辑页
     */
    void openLeaveMessage() {
        // Opens a text-only editor with tag selection hidden, for a message of type 204 owned by
        // the singer and tagged with the activity id.
        Intent intent = new Intent(getContext(), ActRichMediaEditor.class);
        CacheSpaceMessage message = new CacheSpaceMessage(false);
        message.setSpace_type(0);
        message.setMessage_type(204);
        message.setOwner_id(singerId);
        message.uploadInfo.activityId = activityId;
        intent.putExtra("cache_element", message);
        intent.putExtra("title", getContext().getString(R.string.leave_message));
        intent.putExtra("hide_select_tag", true);
        intent.putExtra("only_text", true);
        intent.putExtra("select_type", 0);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Shrinks the font as the number gets longer: over 7 characters uses 10dip, 6 to 7 uses 11dip,
     * 4 to 5 uses 12dip, and anything shorter 13dip. For example, "123456" has 6 characters and
     * gets 11dip.
     */
    protected void setVoteCount(String voteCount) {
        int length = voteCount.length();
        if (length > 7) {
            voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else if (length > 5) {
            voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        } else if (length > 3) {
            voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        voteCountView.setText(getContext().getString(R.string.learn_pa_vote_count, voteCount));
    }

    /**
     * Reads the number back from the label by dropping its last character and parsing the rest, so
     * it depends on the formatted count ending in exactly one trailing character. An unparsable
     * label counts as zero; for example, a label of 12 plus one character, with count 3, becomes
     * 15.
     */
    public void addVotes(int count) {
        if (voteCountView != null) {
            String voted = voteCountView.getText().toString();
            int zCount = 0;
            try {
                String voteNum = voted.substring(0, voted.length() - 1);
                zCount = ConvertUtil.stringToInt(voteNum);
            } catch (Exception ex) {
            }
            setVoteCount(String.valueOf(zCount + count));
        }
    }

    /**
     * Recovers the count by cutting the last five characters of the label and parsing what
     * remains, so it depends on the judge_support_count format putting the number first and five
     * characters after it. The label then shows that number plus one.
     */
    public void incrementJudgeCount() {
        if (judgeCountView != null) {
            String count = judgeCountView.getText().toString();
            String judgedCount = count.substring(0, count.length() - 5);
            int judgeNum = ConvertUtil.stringToInt(judgedCount);
            if (judgeNum == 0) {
                judgeCountView.setVisibility(View.VISIBLE);
            }
            judgeCountView.setText(getResources().getString(R.string.judge_support_count, String.valueOf(judgeNum + 1)));
        }
    }

    /**
     * Formats the resource with the text and shrinks the last text.length() characters to 0.685
     * size, so it depends on the format ending with the count. For example, a 10-character result
     * with text "12" shrinks characters 8 to 10.
     */
    public static void setTabLabel(RadioButton button, int Stringres, String text) {
        String zcons = LoochaApplication.getInstance().getString(Stringres, text);
        SpannableString ss = new SpannableString(zcons);
        float proportion = 0.685f;
        ss.setSpan(new RelativeSizeSpan(proportion), zcons.length() - text.length(), zcons.length(), 0);
        button.setText(ss);
    }

    /**
     * Builds the dialog once and refreshes its texts from the judge state on every call. With no
     * state yet it returns without showing anything, and the caller's spinner stays up until
     * onJudged calls back.
     */
    public void showJudgeDialog() {
        if (supportDialog == null) {
            supportDialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_support_view, null);
            alertInfoView = (TextView) supportDialogView.findViewById(R.id.id_alert_info);
            countInfoView = (TextView) supportDialogView.findViewById(R.id.id_count_info);
            commentInput = (EditText) supportDialogView.findViewById(R.id.id_comment_info);
            commentLimitView = (TextView) supportDialogView.findViewById(R.id.id_comment_limit);
            cancelButton = (TextView) supportDialogView.findViewById(R.id.btn_cancel);
            confirmButton = (TextView) supportDialogView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The limit label shows the current character count after each edit.
                    commentLimitView.setText(getContext().getString(R.string.judge_comment_limit, String.valueOf(s.toString().length
                            ())));
                }
            });
            // Tapping outside does not close the dialog, so only the cancel and confirm buttons
            // end it.
            supportDialog = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(supportDialogView).build();
            supportDialog.setPageName("P_22_17");
            supportDialog.setCanceledOnTouchOutside(false);
        }
        ActivityJudgeState state = judgeTask.getJudgeState();
        if (state != null) {
            String promoteHtml = "<small><font color=\"#fe5858\">" + getResources().getString(R.string.alert_info_for_judge_up, state
                    .promote) + "</font></small>";
            // A promotion value of zero in any of these four spellings drops the red promotion
            // line from the alert.
            if ("0".equals(state.promote) || "0%".equals(state.promote) || "0.0%".equals(state.promote) || "0.00%".equals(state
                    .promote)) {
                promoteHtml = "";
            }
            // The promotion markup and supportLimit fill the alert format, and the whole string is
            // parsed as HTML so the font tags render.
            String alertHtml = getResources().getString(R.string.alert_info_for_judge, promoteHtml, state.supportLimit);
            alertInfoView.setText(Html.fromHtml(alertHtml));
            String editHint = getResources().getString(R.string.input_something);
            SpannableString ss = new SpannableString(editHint);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xfffe5858);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.85f);
            // Colors and shrinks the hint from character index 8 to its end.
            ss.setSpan(colorSpan, 8, editHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(sizeSpan, 8, editHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentInput.setHint(ss);
            countInfoView.setText(getResources().getString(R.string.comment_player_count, state.supportedCount));
            // Dismissing the loading spinner here pairs with the show in onClick's judging path.
            getProgressDialog().dismiss();
            supportDialog.show();
        }
    }

    /**
     * A lazily built spinner shared by judge-state loading and CommentTask.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(getContext());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getContext().getString(R.string.str_campus_handling));
        }
        return loadingDialog;
    }

    /**
     * Cancels with interruption and always drops the reference, even when the old task has already
     * finished.
     */
    private void cancelCommentTask() {
        if (commentTask != null && !commentTask.isCancelled()) {
            commentTask.cancel(true);
        }
        commentTask = null;
    }

    /* 评论评论*/
    class CommentTask extends AsyncTask<Void, Void, BaseServerResponse> {
        @Override
        protected BaseServerResponse doInBackground(Void... params) {
            return sendComment(params);
        }

        @Override
        protected void onPostExecute(BaseServerResponse o) {
            handleCommentResponse(o);
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        /**
         * Posts the text from the dialog's input and turns failures into status codes, so one
         * handler covers them all: -2 for no connection, -1 for other HTTP errors, and the server
         * code for status errors.
         */
        protected BaseServerResponse sendComment(Void... params) {
            BaseServerResponse result;
            try {
                result = ProcessorFactory.getProcessor(ActivityJudgePresenter.class).postJudgeComment(activityId, singerId,
                        commentInput.getText().toString());
            } catch (ConnectException e) {
                e.printStackTrace();
                result = new BaseServerResponse();
                result.setStatus("-2");
            } catch (HttpException e) {
                e.printStackTrace();
                result = new BaseServerResponse();
                result.setStatus("-1");
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                result = new BaseServerResponse();
                result.setStatus(e.getStatusCode());
            }
            return result;
        }

        protected void handleCommentResponse(BaseServerResponse response) {
            getProgressDialog().dismiss();
            int stringId;
            stringId = R.string.toast_send_friend_request_fail;
            // Unparsable statuses become -1 and keep the generic failure text; only the listed
            // codes get their own message.
            int statusCode = ConvertUtil.stringToInt(response.getStatus(), -1);
            switch (statusCode) {
                // Success marks the user as judged, takes the new vote count from the response
                // body and bumps the judge label, so a later vote click reaches the
                // judge_commented toast.
                case 0:
                    stringId = R.string.comment_success;
                    telecomUser.judgeFlag = String.valueOf(2);
                    setVoteCount(response.response);
                    incrementJudgeCount();
                    break;
                case 3523:
                    stringId = R.string.judge_comment_limit_out;
                    break;
                case 3506:
                    stringId = R.string.not_enroll_judege;
                    break;
                case 6:
                    stringId = R.string.judges_sign_up_params_error;
                    break;
                case 1002:
                    stringId = R.string.include_illege_word;
                    break;
                case 65:
                    stringId = R.string.singer_not_this_activity;
                    break;
                case 3504:
                    stringId = R.string.judge_commented;
                    break;
                case 3510:
                    stringId = R.string.judge_not_this_activity;
                    break;
                case 3507:
                    stringId = R.string.judge_info_checking;
                    break;
                case 3509:
                    stringId = R.string.judge_info_refused;
                    break;
                case 3517:
                    stringId = R.string.judge_qualification_delete;
                    break;
            }
            // A no-connection failure gets its own network toast instead of the mapped text.
            if (statusCode == -2) {
                ToastHelper.showTextToast(getContext(), getContext().getString(com.teltano.loochadroid.R.string.network_error_failed), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(stringId), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Only refreshes a dialog that already exists, so judge state arriving before any vote click
     * does not pop it up.
     */
    @Override
    public void onJudged(int count) {
        if (supportDialog != null) {
            showJudgeDialog();
        }
    }

    /**
     * Share info is fetched once and kept on the task, and later clicks reuse it directly. While
     * it is missing, a finished task is replaced and a pending one started, provided both ids are
     * set; a running task is left alone, so repeated clicks do not start parallel fetches.
     */
    public void shareTemplate() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
        } else {
            if (shareTask.shareInfo == null || shareTask.contentInfo == null) {
                // a finished task cannot be executed again, so a failed load starts a fresh one
                if (shareTask.getStatus() == AsyncTask.Status.FINISHED) {
                    shareTask = new ShareInfoTask();
                }
                if (shareTask.getStatus() != AsyncTask.Status.RUNNING && !TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(singerId)) {
                    shareTask.setActivityId(activityId);
                    shareTask.setSingerId(singerId);
                    shareTask.execute();
                }
            } else {
                shareWithInfo(shareTask.shareInfo, shareTask.contentInfo);
            }
        }
    }

    /**
     * Loads both share records. The result string is "0" when both arrive, "-1" when either is
     * null, the server status code on a status error, and "-3" on any other failure.
     */
    class ShareInfoTask extends AsyncTask<String, Void, String> {
        public ShareInfo shareInfo, contentInfo;
        private String activityId, singerId;

        @Override
        protected String doInBackground(String... params) {
            return loadShareInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleShareResult(result);
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public void setSingerId(String singerId) {
            this.singerId = singerId;
        }

        protected String loadShareInfo(String... params) {
            String result = String.valueOf(0);
            try {
                shareInfo = TelecomProcessor.getInstance().getShareInfo(singerId, activityId);
                contentInfo = TelecomProcessor.getInstance().getShareInfoByUser(singerId, activityId);
                if (shareInfo == null || contentInfo == null) {
                    result = String.valueOf(-1);
                }
            } catch (Exception ex) {
                if (ex instanceof com.teltano.loochadroid.exception.HttpRequestStatusException) {
                    result = ((com.teltano.loochadroid.exception.HttpRequestStatusException) ex).getStatusCode();
                } else {
                    result = String.valueOf(-3);
                }
            }
            return result;
        }

        protected void handleShareResult(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                // Codes 70001 and 70002 get their own messages; all others, including -1 and -3,
                // get the generic share error.
                switch (ConvertUtil.stringToInt(result, -1)) {
                    case 0:
                        shareWithInfo(shareInfo, contentInfo);
                        break;
                    case 70001:
                        ToastHelper.showToastWithDuration(getContext(), R.string.activity_template_not_exist, Toast.LENGTH_SHORT, 1);
                        break;
                    case 70002:
                        ToastHelper.showToastWithDuration(getContext(), R.string.singer_not_this_activity, Toast.LENGTH_SHORT, 1);
                        break;
                    default:
                        ToastHelper.showToastWithDuration(getContext(), R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
                        break;
                }
            } else {
                ToastHelper.showToastWithDuration(getContext(), R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Registers the completion receiver, puts the contestant's name into the texts and broadcasts
     * a share dialog request. The replace calls change the cached ShareInfo objects themselves, so
     * later shares reuse texts that already carry the name.
     */
    public void shareWithInfo(final ShareInfo shareInfo, final ShareInfo contentInfo) {
        if (telecomUser != null && telecomUser.entity != null) {
            IntentFilter filter = new IntentFilter(BroadcastActions.shareCompleteAction);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // The receiver is created once but registered on each share, and it unregisters itself
            // after the next completion broadcast.
            if (shareReceiver == null) {
                shareReceiver = new ShareResultReceiver();
            }
            try {
                getContext().registerReceiver(shareReceiver, filter);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            String image = null;
            // An empty image falls back to the app's default share picture.
            if (TextUtils.isEmpty(shareInfo.image)) {
                image = ShareDialog.getSharePicPath(getContext());
            } else {
                image = shareInfo.image;
            }

            Intent shareIntent = new Intent(BroadcastActions.shareDialogAction);
            shareIntent.putExtra("share_type", 4092);
            shareInfo.title = shareInfo.title.replace(getContext().getString(R.string.share_name_replace), telecomUser.entity.name);
            shareInfo.desc = shareInfo.desc.replace(getContext().getString(R.string.share_name_replace), telecomUser.entity.name);
            contentInfo.title = contentInfo.title.replace(getContext().getString(R.string.share_name_replace), telecomUser.entity.name);
            contentInfo.desc = contentInfo.desc.replace(getContext().getString(R.string.share_name_replace), telecomUser.entity.name);

            shareIntent.putExtra("title", shareInfo.title);
            shareIntent.putExtra("message_text", shareInfo.desc);
            shareIntent.putExtra("image_url", image);
            shareIntent.putExtra("http_url", shareInfo.link);
            shareIntent.putExtra("add_url", image);
            shareIntent.putExtra("share_need_copy", true);

            // mode bits: 2 image, 0x10 link, 1 text
            int shareMode = 0;
            if (!TextUtils.isEmpty(image)) {
                shareMode |= 2;
            }
            if (!TextUtils.isEmpty(shareInfo.link)) {
                shareMode |= 0x10;
            }
            if (!TextUtils.isEmpty(shareInfo.desc) || !TextUtils.isEmpty(shareInfo.title)) {
                shareMode |= 1;
            }
            // All three bits make 19 (2, 0x10 and 1), which is sent as 17 with the image bit
            // dropped. For example, a title with a link and the fallback image gives 17; the same
            // without a link gives 3.
            shareMode = shareMode == 19 ? 17 : shareMode;
            shareIntent.putExtra("share_mode_type", shareMode);
            shareInfo.count = telecomUser.follow_count;
            shareIntent.putExtra("share_content", contentInfo);
            shareIntent.putExtra("share_user_entity", new UserEntity(telecomUser.entity.id, telecomUser.entity.name, telecomUser.entity
                    .avatar));
            getContext().sendBroadcast(shareIntent);
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
        }
    }

    /**
     * Reports a share on the database executor with the channel code. It is skipped for channel 0
     * or when activityId does not parse, which yields -1; network and status errors are printed
     * and dropped.
     */
    public void reportShareResult(int type) {
        final int shareChannel = type;
        final long activityIdValue = ConvertUtil.stringToLong(activityId, -1L);
        if (shareChannel != 0 && activityIdValue != -1L) {
            DatabaseTasks.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessorFactory.getProcessor(UserActiveProcessor.class).reportActive(activityIdValue,
                                3, shareChannel);
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    } catch (com.teltano.loochadroid.exception.HttpRequestStatusException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private ShareResultReceiver shareReceiver;

    /**
     * A share counts as successful only when share_state is 0 (a missing value reads as -1). The
     * target name maps to channel 1, 10, 100 or 1000, and unknown targets are not reported. The
     * receiver unregisters itself after any completion broadcast, successful or not.
     */
    class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && BroadcastActions.shareCompleteAction.equals(action)) {
                if (intent.getIntExtra("share_state", -1) == 0) {
                    String shareTarget = intent.getStringExtra("share_target");
                    if ("Sina".equals(shareTarget)) {
                        reportShareResult(1);
                    } else if ("Tecent".equals(shareTarget)) {
                        reportShareResult(10);
                    } else if ("RenRen".equals(shareTarget)) {
                        reportShareResult(100);
                    } else if ("WeiChat".equals(shareTarget) || "WeiChatSession".equals(shareTarget)) {
                        reportShareResult(1000);
                    }
                }
                try {
                    getContext().unregisterReceiver(shareReceiver);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onShareResult(String actionTag, Object rltObject) {
    }

    @Override
    public void onShareResult(String actionTag, int rltCode) {

    }

    /**
     * Implemented by the host to follow contestant changes: the message id and activity type on
     * each bind or update, and a reset after a follow toggle succeeds.
     */
    public interface MainMusicListener {
        void onMusicReset();

        void onMusicMessageChanged(String messageid);

        void onActivityTypeChanged(String activityType);
    }
}
