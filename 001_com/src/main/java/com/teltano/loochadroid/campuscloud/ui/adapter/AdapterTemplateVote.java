/*
 * Binds contestant rows of a voting list and handles the vote, share and profile taps on them.
 * getView fills each recycled row from a TelecomUser and stores the row position in view tags,
 * which the click listeners read back to find the item. Sharing runs in two steps: shareContestant
 * fetches a ShareInfo through a ShareTask cached per contestant, then shareToUser broadcasts a
 * share-dialog intent and registers ShareReceiver. On a successful share, ShareReceiver reports a
 * vote through submitVote. setActivityInfo must be called before sharing, because the share fetch
 * is skipped when activityInfo is empty and the vote report is skipped when it is not a number.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.TemplateContestantControl;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.share.ShareCallback;

import java.net.ConnectException;

public class AdapterTemplateVote extends ArrayAdapter<TelecomUser> implements View.OnClickListener,ShareCallback {
    /**
     * Activity id as a string: submitVote parses it as a long, while ShareTask and the launched
     * screens receive it unchanged.
     */
    protected String activityInfo;
    protected String recordId;
    protected String groupId;
    /**
     * A value of 1 makes getView pick the department name for the school line; any other value
     * picks the school name.
     */
    protected int activityType;
    /**
     * Passed on to the gift-vote screen when a contestant's vote button is tapped.
     */
    protected boolean showFlowerAndKiss;

    /**
     * Current round, compared in getView with each contestant's own round to pick the promotion
     * icon.
     */
    protected int round;

    private boolean hideVoteButton = false;
    /**
     * The task that shareContestant most recently looked up or created; it is assigned inside the
     * lock but read after it.
     */
    private ShareTask shareTask;
    /**
     * Keyed by contestant entity id, so each contestant keeps one task and a ShareInfo fetched
     * once is reused on later taps without another request.
     */
    private ArrayMap<String, ShareTask> shareTasks = new ArrayMap<String, ShareTask>();
    /**
     * Created lazily on the first shareToUser call and reused by later calls.
     */
    private ShareReceiver shareReceiver;
    /**
     * Guards the lookup-or-replace on shareTasks so two callers cannot each put a new task for the
     * same contestant.
     */
    private final Object lock = new Object();

    public AdapterTemplateVote(Context context) {
        // Passes the same layout that getLayoutId returns; getView inflates through getLayoutId,
        // so a subclass can override that method to use another layout.
        super(context, R.layout.layout_campus_learn_pa_vote_item);
    }

    /**
     * Overridable layout hook used by getView when it inflates a new row.
     */
    protected int getLayoutId() {
        return R.layout.layout_campus_learn_pa_vote_item;
    }

    public void setRound(int round){
        this.round = round;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setShowFlowerAndKiss(boolean showFlowerAndKiss) {
        this.showFlowerAndKiss = showFlowerAndKiss;
    }

    /**
     * Starts a share for one contestant: it either runs a ShareTask to fetch the ShareInfo or,
     * when a cached one exists, opens the share dialog at once. A null user or entity does
     * nothing.
     */
    public void shareContestant(TelecomUser user){

        if(user == null || user.entity == null) return;
        // This local shadows the recordId field; it holds the contestant's entity id and is the
        // key into shareTasks.
        String recordId = user.entity.getId();

        synchronized (lock){
            shareTask = shareTasks.get(recordId);
            // a finished task that got no share info cannot be executed again, so start a new one
            if(shareTask == null || (shareTask.shareInfo == null && shareTask.getStatus() == AsyncTask.Status.FINISHED)){
                shareTask = new ShareTask();
                shareTasks.put(recordId, shareTask);
            }
        }

        if(shareTask.shareInfo == null){
            // A running task is left alone, so repeated taps do not start a second fetch; the
            // result is handled by that task. A pending task is configured and executed, but only
            // when activityInfo and the id are both non-empty.
            if(shareTask.getStatus() != AsyncTask.Status.RUNNING && !TextUtils.isEmpty(activityInfo)
                    && !TextUtils.isEmpty(recordId)){
                shareTask.setActivityInfo(activityInfo);
                shareTask.setRecordId(recordId);
                shareTask.setUser(user);
                shareTask.execute();
            }
        }else{
            // A ShareInfo already fetched for this contestant is reused with no network call.
            shareToUser(shareTask.shareInfo, user);
        }
    }

    /**
     * Reports a completed share to the server as activity on this activity id, off the UI thread.
     * The shareTarget value comes from ShareReceiver; for example, a "Sina" share reports 1 and a
     * WeChat share reports 1000.
     */
    public void submitVote(final int shareTarget) {

        // Here -1 is both the parse-failure default and the value that stops the report.
        final long activityId = ConvertUtil.stringToLong(activityInfo, -1);
        if(shareTarget == 0 || activityId == -1){
            return;
        }
        DatabaseTasks tasks = DatabaseTasks.getInstance();
        // Runs on the DatabaseTasks executor; network and HTTP failures are only printed, with no
        // retry or user message.
        tasks.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserActiveProcessor processor = ProcessorFactory.getProcessor(UserActiveProcessor.class);
                    processor.reportActive(activityId, 3, shareTarget);
                } catch (ConnectException e1) {
                    e1.printStackTrace();
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the share dialog for a contestant by sending a broadcast with the share content, and
     * starts listening for the completion broadcast that triggers the vote report.
     */
    public void shareToUser(ShareInfo shareInfo, TelecomUser user){

        IntentFilter filter = new IntentFilter(BroadcastActions.shareCompleteAction);
        // High priority so that, for an ordered broadcast, this receiver runs before receivers
        // with lower priority.
        filter.setPriority(1000);
        if(shareReceiver == null){
            shareReceiver = new ShareReceiver();
        }
        // Registration happens on every call. ShareReceiver unregisters itself after one
        // completion broadcast, and a failed registration is caught so the share dialog still
        // opens.
        try {
            getContext().registerReceiver(shareReceiver, filter);
        }catch(Throwable e){
            e.printStackTrace();
        }
        String imagePath = ShareDialog.getSharePicPath(getContext());

        Intent intent = new Intent(BroadcastActions.shareDialogAction);

        intent.putExtra("share_type", 4092);
        // Puts the contestant's name in place of the placeholder string resource in the ShareInfo
        // object itself; title and desc must be non-null here.
        shareInfo.title = shareInfo.title.replace(getContext().getString(R.string.share_name_replace), user.entity.name);
        shareInfo.desc = shareInfo.desc.replace(getContext().getString(R.string.share_name_replace), user.entity.name);
        intent.putExtra("title", shareInfo.title);
        intent.putExtra("message_text", shareInfo.desc);
        intent.putExtra("image_url", imagePath);
        intent.putExtra("http_url", shareInfo.link);
        intent.putExtra("share_need_copy", true);
        intent.putExtra("add_url", imagePath);

        // Builds a bit mask: 2 for an image, 0x10 for a link, 1 for text. For example, an image
        // and a link with empty title and desc give 2|16 = 18, which is sent as is; all three give
        // 19.
        int shareModel = 0;
        if(!TextUtils.isEmpty(imagePath)){
            shareModel = shareModel | 2;
        }
        if(!TextUtils.isEmpty(shareInfo.link)){
            shareModel = shareModel | 0x10;
        }
        if(!TextUtils.isEmpty(shareInfo.desc)||!TextUtils.isEmpty(shareInfo.title)){
            shareModel = shareModel | 1;
        }
        // with image, link and text all present, the image mode is left out
        if(shareModel==19)
            shareModel=17;
        intent.putExtra("share_mode_type", shareModel);

        // The share content carries the contestant's follow count.
        shareInfo.count = user.follow_count;
        intent.putExtra("share_content", shareInfo);
        // A new UserEntity built from the contestant's id, name and avatar is sent with the
        // broadcast.
        intent.putExtra("share_user_entity", new UserEntity(user.entity.id, user.entity.name, user.entity.avatar));
        getContext().sendBroadcast(intent);
    }

    /**
     * Inflates a row and its ViewHolder only when no view is recycled, attaches the click
     * listeners once per inflated row, then binds the item at this position on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
          convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);
          viewHolder = new ViewHolder();
          viewHolder.avatarView = (CropLoadableImageView)convertView.findViewById(R.id.id_space_message_item_avatar);
          viewHolder.remindView = convertView.findViewById(R.id.id_top_ten_contestant_remind);
          viewHolder.nameView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_name);
          viewHolder.genderView = (ImageView)convertView.findViewById(R.id.id_campus_top_ten_gender);
          viewHolder.schoolInfoView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_school_info);
          viewHolder.musicNameView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_music_name);
          viewHolder.voteButton = convertView.findViewById(R.id.id_campus_top_ten_vote);
          viewHolder.giftButton = convertView.findViewById(R.id.id_campus_top_ten_gift_k);
          viewHolder.giftDescView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_gift_k_desc);
          viewHolder.descView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_desc);
          viewHolder.rankView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_rank);
          viewHolder.voteCountView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_vote_count);
          // A row tap goes to onClick, which opens the contestant profile for the position stored
          // in the row's tag.
          convertView.setOnClickListener(this);
          // The listener reads the position tag at click time instead of capturing it, so a
          // recycled row acts on the item it currently shows.
          viewHolder.voteButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  int pos = (Integer) v.getTag(R.id.position);
                  TelecomUser user = getItem(pos);
                  if(user != null && user.entity != null){
                      // A logged-in user cannot vote for themselves; only a toast is shown.
                      if(LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.entity.id)){
                          ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_canot_vote_self, Toast.LENGTH_SHORT, 1);
                      }else {
                          // Without a bound mobile number, voting stops after a toast and a call
                          // to prepareBindIntent.
                          if(!ApplicationUtil.isMobileBound()) {
                              ToastHelper.showToastWithDuration(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
                              ApplicationUtil.prepareBindIntent();
                              return;
                          }
                          openGiftVote(getContext(), user.entity.id, activityInfo, user.activity_user_id, showFlowerAndKiss);
                      }
                  }
              }
          });
            // The gift button checks for a bound mobile number, then for a network connection,
            // then shares the TelecomUser stored in its id_user tag during binding.
            viewHolder.giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ApplicationUtil.isMobileBound()) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
                        ApplicationUtil.prepareBindIntent();
                        return;
                    }
                    if(!NetworkUtils.isNetworkConnected(getContext())){
                        ToastHelper.showToastWithDuration(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
                        return;
                    }
                    TelecomUser user = (TelecomUser)v.getTag(R.id.id_user);
                    if(user != null && user.entity != null){
                        shareContestant(user);
                    }else{
                        ToastHelper.showToastWithDuration(getContext(), R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
                    }
                }
            });
        }else{
          viewHolder = (ViewHolder)convertView.getTag();
        }

        // Applied on every bind so that recycled rows follow the current setting of
        // hideVoteButton.
        if(!hideVoteButton) {
            viewHolder.voteButton.setVisibility(View.VISIBLE);
        }else{
            viewHolder.voteButton.setVisibility(View.GONE);
        }

        // Looked up on every bind instead of being kept in the ViewHolder.
        View followButton = convertView.findViewById(R.id.id_campus_top_ten_attention);

        TelecomUser user = getItem(position);
        if(user != null){
            // Assumes entity is set whenever the item is non-null.
            viewHolder.avatarView.load(user.entity.avatar);
            viewHolder.nameView.setText(user.entity.name);
            // Both branches tag the gift button with the user; only the label differs, and the
            // user's own row gets the invite-fans text.
            if(LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.entity.id)){
                viewHolder.giftDescView.setText(R.string.top_ten_invite_fans);
                viewHolder.giftButton.setTag(R.id.id_user, user);
            }else {
                viewHolder.giftDescView.setText(R.string.top_ten_help_invite);
                viewHolder.giftButton.setTag(R.id.id_user, user);
            }
            // Gender "1" shows the boy icon; any other value, including null, shows the girl icon.
            if(String.valueOf(1).equals(user.gender)){
                viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
            }else{
                viewHolder.genderView.setImageResource(R.drawable.ic_girl_red);
            }
            if(activityType == 1){
                viewHolder.schoolInfoView.setText(user.depart_name);
            }else{
                viewHolder.schoolInfoView.setText(user.school_name);
            }
            if(!TextUtils.isEmpty(user.music_name)){
                viewHolder.musicNameView.setText(FileUtils.getMusicNameNoEx(user.music_name));
            }else{
                viewHolder.musicNameView.setText("");
            }
            viewHolder.descView.setText(user.declaration);
            viewHolder.rankView.setText(user.rank);
            // Counts above 9999 are shown in units of ten thousand, truncated by integer division:
            // 12345 becomes "1" plus the ten-thousand suffix, and 9999 stays "9999".
            int voteCount = ConvertUtil.stringToInt(user.vote_count);
            String countStr = String.valueOf(voteCount);
            if(voteCount > 9999){
                countStr = String.valueOf(voteCount/10000) + getContext().getString(R.string.ten_thousand);
            }
            viewHolder.voteCountView.setText(getContext().getString(R.string.top_ten_vote_count_2, countStr));
            // A missing or unparseable round counts as round 1.
            int contestantRound = ConvertUtil.stringToInt(user.round, 1);
            TemplateContestantControl.setPromotionIcon(viewHolder.remindView, contestantRound, round);
            followButton.setVisibility(String.valueOf(1).equals(user.follow_flag)?View.VISIBLE: View.GONE);
        }else{
            // A null item clears every field so a recycled row does not keep the previous
            // contestant's data.
            viewHolder.avatarView.load(null);
            viewHolder.nameView.setText("");
            viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
            viewHolder.schoolInfoView.setText("");
            viewHolder.musicNameView.setText("");
            viewHolder.descView.setText("");
            viewHolder.rankView.setText("");
            viewHolder.voteCountView.setText("");
        }
        convertView.setTag(viewHolder);
        // The position tags written here are what the row, vote-button and gift-button listeners
        // read when tapped.
        convertView.setTag(R.id.position, position);
        viewHolder.voteButton.setTag(R.id.position, position);
        viewHolder.giftButton.setTag(R.id.position, position);
        followButton.setVisibility(View.GONE);

        // The school line is replaced with the school name followed by the department name, with
        // empty parts skipped, so the text chosen above by activityType is not the one finally
        // shown.
        if(user != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(TextUtils.isEmpty(user.school_name) ? "" : user.school_name);
            stringBuilder.append(TextUtils.isEmpty(user.depart_name) ? "" : user.depart_name);
            viewHolder.schoolInfoView.setText(stringBuilder.toString());
        }
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * notifyDataSetChanged makes the list rebind the visible rows so the new visibility takes
     * effect.
     */
    public void setVoteButtonHidden(boolean hidden){
        this.hideVoteButton = hidden;
        notifyDataSetChanged();
    }

    @Override
    public void onShareResult(String key, int defaultValue) {

    }

    @Override
    public void onShareResult(String key, Object defaultValue) {

    }

    /**
     * Must be called before sharing or voting, since shareContestant and submitVote depend on
     * activityInfo.
     */
    public void setActivityInfo(String activityInfo, String groupId, int activityType) {
        this.activityInfo = activityInfo;
        this.groupId = groupId;
        this.activityType = activityType;
    }

    /**
     * Opens the profile screen for the contestant at this position; a null item does nothing.
     */
    protected void openContestantProfile(int position){
        TelecomUser user = getItem(position);
        if(user == null){
            return;
        }
        Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
        intent.putExtra("_activities_info", activityInfo);
        intent.putExtra("userId", user.entity.id);
        intent.putExtra("group_Id", groupId);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Opens the gift-vote screen for a contestant. It stops with a toast when there is no network
     * or when userId matches the current user's id.
     */
    public static void openGiftVote(Context context, String userId, String activityInfo, String recordId, boolean showFlowerAndKiss){
        if(!NetworkUtils.isNetworkConnected(context)){
            ToastHelper.showToastWithDuration(context, R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
            return;
        }
        if(LoochaCookie.getLoochaUserId().equals(userId)){
            ToastHelper.showToastWithDuration(context, R.string.top_ten_vote_gift_self_tips, Toast.LENGTH_SHORT, 1);
            return;
        }
        ChatFriend friend = new ChatFriend(userId, null, null);
        Intent intent = new Intent(context, ActCampusTemplateGiftVote.class);
        intent.putExtra("_activities_info", activityInfo);
        intent.putExtra("chat_friend", friend);
        intent.putExtra("record_id", recordId);
        intent.putExtra("show_flower_and_kiss", showFlowerAndKiss);
        // The context is cast to Activity here, so callers must pass an Activity.
        CampusActivityManager.launchIntent((Activity)context, intent);
    }

    @Override
    public void onClick(View v) {
        // Reads the position that getView stored on the row.
        int pos = (Integer) v.getTag(R.id.position);
        openContestantProfile(pos);
    }

    static class ViewHolder{
        public CropLoadableImageView avatarView;
        public View remindView;
        public TextView nameView;
        public ImageView genderView;
        public TextView schoolInfoView;
        public TextView musicNameView;
        View voteButton;
        View giftButton;
        TextView giftDescView;
        public TextView descView;
        public TextView rankView;
        public TextView voteCountView;
    }

    /**
     * Fetches the ShareInfo for one contestant in the background and, back on the UI thread,
     * either opens the share dialog or shows an error toast. An AsyncTask runs only once, which is
     * why shareContestant replaces a finished task that got no ShareInfo.
     */
    class ShareTask extends AsyncTask<String, Void,String> {

        public ShareInfo shareInfo;
        private String activityInfo;
        private String recordId;
        private TelecomUser user;

        @Override
        protected String doInBackground(String... params) {
            // The params are not used; the setters must be called before execute.
            return requestShare(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        public void setActivityInfo(String activityInfo) {
            this.activityInfo = activityInfo;
        }

        public void setUser(TelecomUser user) {
            this.user = user;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        /**
         * Returns a status string: "0" when a ShareInfo came back, "-1" when the result was null,
         * the HTTP status code from a status exception, or "-3" for any other failure. shareInfo
         * is written on the background thread and read by the adapter afterwards.
         */
        protected String requestShare(String... params){
            String stateCode;
            try {
                shareInfo = TelecomProcessor.getInstance().getShareInfo(recordId, activityInfo);
                if(shareInfo != null){
                    stateCode = String.valueOf(0);
                }else{
                    stateCode = String.valueOf(-1);
                }
            }catch (Exception e){
                if(e instanceof HttpRequestStatusException){
                    stateCode = ((HttpRequestStatusException) e).getStatusCode();
                }else{
                    stateCode = String.valueOf(-3);
                }
            }
            return stateCode;
        }

        /**
         * Maps the status to an action on the UI thread: 0 opens the share dialog, 70001 and 70002
         * each show their own toast, and anything else, including an empty or unparseable code,
         * shows the generic share error.
         */
        protected void handleResult(String statusCode) {
            super.onPostExecute(statusCode);
            if(!TextUtils.isEmpty(statusCode)){
                // An unparseable code becomes -1 and falls through to the default toast.
                switch (ConvertUtil.stringToInt(statusCode, -1)){
                    case 0:
                        shareToUser(shareInfo, user);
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
            }else{
                ToastHelper.showToastWithDuration(getContext(), R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Turns a successful share-completion broadcast into a vote report, with the value chosen by
     * share target.
     */
    class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && BroadcastActions.shareCompleteAction.equals(action)) {
                int state =intent.getIntExtra("share_state", -1);
                // Only state 0 reports a vote; a missing state reads as -1 and reports nothing.
                if (state == 0) {
                   String shareTarget=intent.getStringExtra("share_target");
                    // The targets map to 1, 10, 100 and 1000, and both WeChat targets map to 1000;
                    // an unknown target reports nothing.
                    if ("Sina".equals(shareTarget)){
                        submitVote(1);
                    }else if ("Tecent".equals(shareTarget)){
                        submitVote(10);
                    }else if ("RenRen".equals(shareTarget)){
                        submitVote(100);
                    }else if ("WeiChat".equals(shareTarget) || "WeiChatSession".equals(shareTarget)){
                        submitVote(1000);
                    }
                }
                // Unregisters after any completion broadcast, successful or not, which matches the
                // one registration made in each shareToUser call.
                try {
                    getContext().unregisterReceiver(shareReceiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
