/*
 * Shows one contest entrant's profile card and lets the viewer follow, comment, vote or send
 * gifts. The card holds a photo carousel, declaration, avatar, name, school and follower count.
 * setIds supplies the contest and owner ids that feed the update request described by
 * getAsyncUpdateUri and resetSelectionArgs. Its result arrives in onUpdateResult, which stores the
 * TelecomUser and redraws through refreshView. Photos load separately in LoadPhotosTask, started
 * from initView, while follow and vote requests run in inner tasks that share one loading dialog
 * and report back by toast. The MusicListener gets the entrant's music message id on each update
 * and a ping after a successful follow change.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.college.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.college.ui.helper.GiftSender;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class TopTenContestantControl extends AbstractAsyncControl implements View.OnClickListener {

    protected PhotoChangeLoadableImageView photoView;// 大图
    protected TextView declarationView;// 参赛宣言
    private UserAvatarLoadableImageView avatarView;
    private TextView nameView;

    private TextView collegeView;

    private TextView careCountView;

    private TextView careView;

    protected TextView voteView;

    private TextView commentView;

    private RadioGroup tabGroup;

    private View emptyView;
    /**
     * This listener is handed to tabGroup only inside initView. A listener set after that point is
     * stored here but never reaches the group.
     */
    public RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private LoadingDialog progressDialog;

    protected String competeId;
    protected String ownerId;// 被投票的人
    protected String userId;// 用户ID
    /**
     * setUserAndVote and refreshView touch the vote button only when this value and userId are
     * both non-empty.
     */
    protected String voteType = "0";// 投票类型；如果为空，隐藏投票按钮

    protected TelecomUser telecomUser;// 用户

    /**
     * Kept so loadPhotos can tell whether an earlier load is still running.
     */
    private LoadPhotosTask loadTask;// 读取照片Task
    public MusicListener mainMusicListener;


    public TopTenContestantControl(Context context) {
        super(context);
    }

    public TopTenContestantControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callback for the hosting page. onMusicMessage receives the entrant's music message id after
     * each profile update, and onMusicUpdate fires after a follow or unfollow succeeds.
     */
    public interface MusicListener {
        public void onMusicUpdate();

        public void onMusicMessage(String musicId);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 设置标签切换的监听
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * 设置音乐的监听
     */
    public void setOnMainMusicListener(MusicListener listener) {
        this.mainMusicListener = listener;
    }

    /**
     * 设置比赛ID及参赛者ID
     */
    public void setIds(String competeId, String ownerId) {
        // Call this before the update request and before initView starts the photo load, since
        // resetSelectionArgs and LoadPhotosTask read these ids as they stand then. ownerId must
        // also be non-null by the time the avatar is tapped, because onClick calls equals on it.
        this.competeId = competeId;
        this.ownerId = ownerId;
    }

    /**
     * 设置投票的类型及用户id
     */
    public void setUserAndVote(String votetype, String userId) {
        this.voteType = votetype;
        this.userId = userId;
        // This can only reveal the vote button, never hide it. The button becomes visible when
        // both arguments are non-empty, a profile is already loaded and its vote flag is the
        // string "true". Hiding is left to refreshView.
        if (voteView != null) {
            if (!StringUtils.isEmpty(votetype) && !StringUtils.isEmpty(userId) && telecomUser != null && String.valueOf(true).equals(telecomUser.getActivity_vote_flag())) {
                voteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean isRefreshOnInit() {
        return false;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_contestant;
    }

    @Override
    public int getAsyncQueryToken() {
        return 0;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return null;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {

    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_top_ten_contestant_photo);
        declarationView = (TextView) findViewById(R.id.id_top_ten_declaration);
        avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_top_ten_contestant_avatar);
        nameView = (TextView) findViewById(R.id.id_top_ten_contestant_name);
        collegeView = (TextView) findViewById(R.id.id_top_ten_contestant_college);
        careCountView = (TextView) findViewById(R.id.id_top_ten_contestant_care);
        careView = (TextView) findViewById(R.id.id_top_ten_care);
        commentView = (TextView) findViewById(R.id.id_top_ten_comment);
        voteView = (TextView) findViewById(R.id.id_top_ten_vote);

        tabGroup = (RadioGroup) findViewById(R.id.id_top_ten_tab_list_tab);
        emptyView = findViewById(R.id.id_text_space_log_empty);
        // setOnClickListener skips null views, so the layout may leave out any of these.
        setOnClickListener(avatarView, photoView, voteView, careView, commentView);
        tabGroup.setOnCheckedChangeListener(checkedChangeListener);
        // LoadPhotosTask captures the current ownerId, so setIds has to run before this point for
        // the photos to belong to the entrant.
        loadPhotos();

    }

    protected void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 设置用户信息并更新用户ID
     */
    public void setTelecomUser(TelecomUser musicInfo) {
        if (musicInfo != null) {
            telecomUser = musicInfo;
            // The profile's id replaces userId only when a non-empty userId is already present.
            // With no user id set, userId stays empty and refreshView leaves the vote button
            // untouched.
            if (!StringUtils.isEmpty(userId)) {
                userId = musicInfo.getActivity_user_id();
            }
        }
    }

    public void refreshView() {
        if (telecomUser != null) {
            // Follow and comment are enabled here, once a profile has arrived.
            careView.setClickable(true);
            commentView.setClickable(true);
            declarationView.setText(telecomUser.getDeclaration());
            // Gender "1" shows the male icon and "2" the female one. Any other value leaves the
            // current drawable as it is.
            if (String.valueOf(1).equals(telecomUser.getGender())) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_space_gender_man, 0);
            } else if (String.valueOf(2).equals(telecomUser.getGender())) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_space_gender_woman, 0);
            }
            if (telecomUser.getEntity() != null) {
                avatarView.loadAvatar(telecomUser.getEntity().getAvatar());
                nameView.setText(telecomUser.getEntity().getName());
                LoochaNavigation.setVerifyNameText(nameView, telecomUser.getEntity().getId());
            }
            String college_name = telecomUser.getSchool_name();
            // The department goes on a second line, so school "A" with department "B" shows
            // "A\nB". Without a department, only the school name is shown.
            if (!StringUtils.isEmpty(telecomUser.getDepart_name())) {
                college_name += "\n" + telecomUser.getDepart_name();
            }
            collegeView.setText(college_name);
            int attCount = 0;
            // A missing, non-numeric or negative count is shown as 0. For example, null, "abc" and
            // "-3" all display 0.
            try {
                attCount = Integer.parseInt(telecomUser.getFollow_count());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (attCount < 0) {
                attCount = 0;
            }
            careCountView.setText(getResources().getString(R.string.top_ten_attention_cout, attCount));
            // The follow state is true only for the exact string "true". Any other value,
            // including null, counts as not followed.
            boolean attentionFlag = String.valueOf(true).equals(telecomUser.getFollow_flag());
            careView.setText(attentionFlag ? R.string.top_ten_has_attention : R.string.top_ten_to_attention);
            if (voteView != null) {
                // Unlike setUserAndVote, this both shows and hides the button, but only when the
                // vote type and user id are set.
                if (!StringUtils.isEmpty(this.voteType) && !StringUtils.isEmpty(userId)) {
                    boolean voteFlag = String.valueOf(true).equals(telecomUser.getActivity_vote_flag());
                    voteView.setVisibility(voteFlag ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // photoView is assigned in initView, hence the null check.
        if (photoView != null) {
            photoView.release();
        }
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1361;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.CONTESTANT_INFO_URI;
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    @Override
    public void resetSelectionArgs() {
        // The two arguments are rebuilt on each call from the current ids, contest id first and
        // owner id second. A later setIds therefore takes effect on the next update.
        selectionArgs.clear();
        selectionArgs.add(competeId);
        selectionArgs.add(ownerId);
    }

    @Override
    protected void onUpdateResult(Object object) {
        super.onUpdateResult(object);
        // Anything other than a TelecomUser, including null, is ignored here once the parent has
        // handled it.
        if (object instanceof TelecomUser) {
            setTelecomUser((TelecomUser) object);
            refreshView();
            if (mainMusicListener != null) {
                mainMusicListener.onMusicMessage(((TelecomUser) object).getMusic_message_id());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_top_ten_contestant_avatar) {
            // Tapping one's own avatar opens the user's own space. Anyone else's avatar opens a
            // simple profile, but only after the entrant's entity has loaded, because its name and
            // avatar are passed along.
            if (ownerId.equals(AccountManager.getUserId())) {
                Intent intent = new Intent(getContext(), ActUserSpace.class);
                getContext().startActivity(intent);
            } else {
                if (telecomUser != null && telecomUser.getEntity() != null) {
                    ChatFriend friend = new ChatFriend(ownerId, telecomUser.getEntity().getName(), telecomUser.getEntity().getAvatar());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ActSimpleProfile.class);
                    intent.putExtra("chat_friend", friend);
                    intent.putExtra("index", "index_profile");
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            }
        } else if (v.getId() == R.id.id_top_ten_contestant_photo) {// 进相册
            // The photo wall opens for the entrant, with a message of type "200" built by
            // createMessage for this contest.
            SpaceMessage messageInfo = createMessage(String.valueOf(200));
            Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
            intent.putExtra("userId", ownerId);
            intent.putExtra("space_message", messageInfo);
            intent.putExtra("title", getResources().getString(R.string.profile_photo_wall_titled));
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (v.getId() == R.id.id_top_ten_care) {// 关注、取消关注
            // Following requires login. If the user is logged in but no profile has loaded yet,
            // the tap does nothing.
            if (!AccountManager.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
            } else if (telecomUser != null) {
                FollowTask followTask = new FollowTask();
                followTask.execute(2, new String[0]);
            }
        } else if (v.getId() == R.id.id_top_ten_comment) {// 评论
            Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
            intent.putExtra("space_owner_id", ownerId);
            intent.putExtra("space_type", String.valueOf(0));
            intent.putExtra("space_message_type", String.valueOf(202));
            intent.putExtra("enterprise_id", "1");
            intent.putExtra("space_title", getResources().getString(R.string.leave_message));
            intent.putExtra("_activities_info", competeId);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (v.getId() == R.id.id_top_ten_vote) {// 投票
            // Voting also requires login; logged-in users get a choice between a vote and two
            // gifts.
            if (!AccountManager.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
            } else {
                showVoteDialog();
            }
        }
    }

    /**
     * 设置空白信息的可见性
     */
    public void setEmptyVisible(boolean visible) {
        // emptyView is looked up in initView, so this must not be called before it.
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 动态信息
     */
    protected SpaceMessage createMessage(String messageType) {
        // The owner set here is the signed-in user, not the entrant; the entrant's id travels
        // separately in the intent.
        SpaceMessage info = new SpaceMessage();
        info.setSpace_type(String.valueOf(0));
        info.setMessage_type(messageType);
        info.setOwner(AccountManager.getUserId());
        info.setCompeteId(competeId);
        info.setContent(new Content());
        return info;
    }

    /**
     * Toggles the follow state. The request asks for the opposite of the current flag, and on
     * success the same opposite is written back.
     */
    private class FollowTask extends TaskUtils.AsyncTaskBase<String, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            handleFollowResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(R.string.send_bind_mobile_info);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // isFollow is true whenever the current flag is anything but "true", so an unfollowed
            // or unknown state sends a follow request.
            boolean isFollow = !String.valueOf(true).equals(telecomUser.getFollow_flag());
            return (TelecomProcessor.getInstance()).setActivityLike(ownerId, isFollow, competeId);
        }

        protected void handleFollowResult(String[] result) {
            dismissProgress();
            Context context = AppContext.getContext();
            String text = "";
            String[] msg = result;
            // This is computed from the same unchanged flag, so it equals the value sent in
            // doInBackground. For example, flag "false" gives true, the flag becomes "true" and
            // the toast says followed.
            boolean flag = !String.valueOf(true).equals(telecomUser.getFollow_flag());
            // A first entry of "true" means success, and the second entry then holds the new
            // follower count, kept only if non-empty. Otherwise the second entry is the error
            // text, falling back to a generic message when it is empty.
            if (String.valueOf(true).equals(msg[0])) {
                telecomUser.setFollow_flag(String.valueOf(flag));
                if (!StringUtils.isEmpty(msg[1])) {
                    telecomUser.setFollow_count(msg[1]);
                }
                refreshView();
                if (mainMusicListener != null) {
                    mainMusicListener.onMusicUpdate();
                }
                text = context.getResources().getString(flag ? R.string.top_ten_has_attention : R.string.top_ten_unattention);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } else {
                if (!StringUtils.isEmpty(msg[1])) {
                    text = msg[1];
                } else {
                    text = context.getString(R.string.operation_fail);
                }
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Casts the vote and turns the outcome into an integer. The result is 0 on success, the server
     * status code on an HTTP status error, -1 when the connection fails and -2 for anything else.
     */
    private class VoteTask extends TaskUtils.AsyncTaskBase<String, Void, Integer> {

        private String voteMessage;

        @Override
        protected void onPreExecute() {
            showProgress(R.string.str_young_vote);
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                CompeteUserProcessor.getInstance().fetchActivityRecord(AppContext.getContext(), competeId, userId, voteType, true);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    // The server's response text is kept and, when non-empty, shown instead of the
                    // code-based message.
                    voteMessage = ((HttpRequestStatusException) e).getServerResponse().response;
                    return Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
                } else if (e instanceof ConnectException) {
                    return -1;
                }
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissProgress();
            Context context = AppContext.getContext();
            // Server text is checked first, then each listed code with its own message resource.
            // Unmatched codes, including -2, fall through to the generic failure toast.
            if (!StringUtils.isEmpty(voteMessage)) {
                Toast.makeText(context, voteMessage, Toast.LENGTH_SHORT).show();
            } else if (result == 67) {
                Toast.makeText(context, R.string.str_young_vote_no_ticket, Toast.LENGTH_SHORT).show();
            } else if (result == 68) {
                Toast.makeText(context, R.string.str_young_vote_finish, Toast.LENGTH_SHORT).show();
            } else if (result == 59) {
                Toast.makeText(context, R.string.str_young_vote_new_finish, Toast.LENGTH_SHORT).show();
            } else if (result == 467) {
                Toast.makeText(context, R.string.str_activity_vote_repeat, Toast.LENGTH_SHORT).show();
            } else if (result == -1) {
                Toast.makeText(context, R.string.network_error_failed, Toast.LENGTH_SHORT).show();
            } else if (result == 0) {
                Toast.makeText(context, R.string.str_young_vote_success, Toast.LENGTH_SHORT).show();
            } else if (result == 4) {
                Toast.makeText(context, R.string.str_young_vote_not_found, Toast.LENGTH_SHORT).show();
            } else if (result == 466) {
                Toast.makeText(context, context.getString(R.string.str_young_vote_real_name_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.str_young_vote_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showVoteDialog() {
        // The item order here fixes the indexes the click handler tests below.
        ConfirmDialog dialog = new ConfirmDialog.Builder(getContext()).setTitle(R.string.top_ten_send_btn_vote).setItems(new String[]{getContext().getString(R.string.top_ten_vote),
                getContext().getString(R.string.top_ten_send_flower), getContext().getString(R.string.top_ten_send_kiss)}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 votes, item 1 sends a flower and item 2 sends a kiss. Gifts go out only
                // when both the owner and contest ids are non-empty.
                if (which == 0) {
                    VoteTask voteTask = new VoteTask();
                    voteTask.execute(2, new String[0]);
                } else if (which == 1) {
                    if (!StringUtils.isEmpty(ownerId) && !StringUtils.isEmpty(competeId)) {
                        GiftSender.sendFlower(getContext(), ownerId, competeId);
                    }
                } else if (which == 2) {
                    if (!StringUtils.isEmpty(ownerId) && !StringUtils.isEmpty(competeId)) {
                        GiftSender.sendKiss(getContext(), ownerId, competeId);
                    }
                }
            }
        }).create();
        dialog.show();
    }

    private void showProgress(int message) {
        // One dialog is created lazily and reused by both tasks; each call only swaps its message.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessageRes(message);
        progressDialog.show();
    }

    private void dismissProgress() {
        // The checks let this be called when the dialog was never created or has already been
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 加载照片
     */
    protected void loadPhotos() {
        // A new load starts only when none exists or the previous one has finished, so calls made
        // while a load is running are ignored.
        if (loadTask == null || loadTask.getStatus() == TaskUtils.AsyncTaskBase.Status.FINISHED) {
            loadTask = new LoadPhotosTask(this, ownerId);
            loadTask.execute(2, new Void[0]);
        }
    }

    /**
     * Static with a weak reference, so a pending load does not keep the control reachable. Results
     * are dropped if the control is gone by the time they arrive.
     */
    public static class LoadPhotosTask extends TaskUtils.AsyncTaskBase<Void, Void, List<String>> {

        private String queryId;
        private WeakReference<TopTenContestantControl> controlRef;

        public LoadPhotosTask(TopTenContestantControl control, String queryId) {
            controlRef = new WeakReference<TopTenContestantControl>(control);
            this.queryId = queryId;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // Stays null on any exception or when the space list is empty, and onPostExecute then
            // leaves the photos unchanged.
            List<String> result = null;
            try {
                Myspace myspace = TelecomProcessor.getInstance().getMessageSpace(null, "1", queryId,
                        String.valueOf(200));
                if (myspace != null && !myspace.getList().isEmpty()) {
                    result = new ArrayList<String>();
                    // Only files of this single type are collected from each message.
                    int[] types = new int[1];
                    types[0] = 3;
                    // URIs are appended in message order, and in file order within each message.
                    for (SpaceMessage message : myspace.getList()) {
                        List<SyncFile> photos = TelecomProcessor.getSyncFiles(message, types);
                        if (photos != null && !photos.isEmpty()) {
                            for (SyncFile file : photos) {
                                result.add(file.getUri());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 更新照片路径
         */
        @Override
        protected void onPostExecute(List<String> result) {
            if (result != null && controlRef != null && controlRef.get() != null) {
                // Each URI becomes one PhotoItem in the same order, and an empty list yields an
                // empty array.
                PhotoChangeLoadableImageView.PhotoItem[] photos = new PhotoChangeLoadableImageView.PhotoItem[result.size()];
                for (int i = 0; i < photos.length; i++) {
                    photos[i] = new PhotoChangeLoadableImageView.PhotoItem(result.get(i));
                }
                controlRef.get().photoView.setPhotos(photos);
            }
        }
    }


}
