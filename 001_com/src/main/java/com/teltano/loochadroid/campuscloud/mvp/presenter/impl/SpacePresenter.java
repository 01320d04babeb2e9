/*
 * Drives a user's space (profile) screen: it gathers the owner's profile, counters and recent
 * photos, and routes taps on the screen to other activities. showStudent stores the cached student
 * and starts a local cursor query for that user. When the row arrives, the query fills
 * spaceUserInfo, pushes it to the view and calls loadSpaceData once, which starts the realtime
 * info fetch, the recent-photo cursor and a server photo page request. Network work runs in static
 * HTTPDataLoader subclasses that call back into the presenter, and most callbacks destroy their
 * loader id so it can be restarted. A broadcast receiver registered in initUIData and unregistered
 * in onDestroy keeps logsNum in step with message sends.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAvatarEditor;
import com.teltano.loochadroid.college.appui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.appui.ActPraiseList;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StudentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceProfileView;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentView;
import com.teltano.loochadroid.campuscloud.task.SetFriendAliasTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupsList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the viewed owner's profile in spaceUserInfo along with counters that loader callbacks and
 * the broadcast receiver update. Implementing StudentPresenter lets the view drive it through that
 * interface.
 */
public class SpacePresenter extends BasePresenter2<SpaceProfileView> implements StudentPresenter<SpaceProfileView> {

    /**
     * Set on the first call to loadSpaceData and never reset in this class. The realtime, photo
     * and photo-page loaders therefore start at most once per presenter, even when the local
     * student cursor delivers again.
     */
    boolean userInfoLoaded = false;
    /**
     * Shared, mutable profile of the space owner. The local cursor fills it, and onResume,
     * signature saves, alias changes and removeStudent overwrite single fields.
     * currentStudentSelection hands out this same instance.
     */
    public SpaceUserInfo spaceUserInfo = new SpaceUserInfo();
    /**
     * Set only in showStudent. applyRealtimeInfo reads its realtimeInfo, so showStudent must run
     * before loadSpaceData takes the self branch.
     */
    private CacheStudent studentInfo;
    /**
     * Weak, so the presenter does not keep the attached StudentView alive. bindView checks both
     * the reference and its referent before calling refreshStudents.
     */
    private WeakReference<StudentView> viewRef;

    /**
     * True only when praise_flag is exactly the string "true"; any other value, including null,
     * makes it false.
     */
    private boolean praised;


    /**
     * Parsed from relationed_count. When that text is not an integer, the previous value stays,
     * while the raw text still goes to the view.
     */
    private int relationedCount;

    /**
     * Count of the owner's own space messages. onSpaceInfoLoaded seeds it from self_message_count,
     * messageReceiver raises or lowers it as sends start or are cancelled, and every change is
     * pushed to setLogsNum.
     */
    int logsNum = 0;
    /**
     * Seeded from leave_message_count and raised by the receiver for pending sends of message type
     * 12 to this owner.
     */
    int leaveMessageCount;

    /**
     * Computed from the _flag column through FriendProcessor.isFriend and copied onto the
     * ChatFriend that bindView builds.
     */
    boolean isOfficial;



    @Override
    public void initUIData() {
        super.initUIData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.M_SEND_INIT);
        intentFilter.addAction(BroadcastActions.M_SEND_CANCER);
        getContext().registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for the viewer's own space: both avatar URLs are re-read from the saved self
        // profile on every resume and the whole info is pushed again. An unset owner id fails the
        // equals test and returns early.
        if (spaceUserInfo == null || !LoochaCookie.getLoochaUserId().equals(spaceUserInfo.getUserId())){
            return;
        }
        spaceUserInfo.avatar = CampusSettings.getSelfProfile().avatar;
        spaceUserInfo.smallAvatar = CampusSettings.getSelfProfile().savatar;
        getView().setSpaceUserInfo(spaceUserInfo);
    }

    @Override
    public void onDestroy() {
        // initUIData must have registered the receiver first, since Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getContext().unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void searchStudent(String studentName) {
        // Goes through setUserId, so isSelf is recomputed along with the owner id.
        spaceUserInfo.setUserId(studentName);
    }

    @Override
    public void showStudent(CacheStudent cacheStudent) {
        // Keeps the student for applyRealtimeInfo, then starts two loaders with the same userId
        // bundle: the local cursor query, whose result leads to loadSpaceData, and a
        // VisitClearLoader network call. The id comes from cacheStudent.user_id, not from
        // spaceUserInfo.
        studentInfo = cacheStudent;
        Bundle bundle = new Bundle();
        bundle.putString("userId", cacheStudent.user_id);
        restartLoader(R.id.local_data, bundle, userInfoCallbacks);
        restartLoader(R.id.id_loading, bundle, new VisitClearLoader(this.getContext(), this));
    }

    @Override
    public void removeStudent(String audioUrl) {
        // Only stores the value as audioUrl, which the owner's voice dialog plays in bindView.
        spaceUserInfo.audioUrl = audioUrl;
    }

    @Override
    public void clearSelection() {
        // Fetches the space counters (praise, group, gift and message counts) over the network.
        // onActivityResult runs this again when the gift list returns with request code 8.
        Bundle bundle = createUserIdBundle();
        restartLoader(R.id.id_query_space_message, bundle, new SpaceInfoLoader(getContext(), this));
    }

    public void loadSpaceData() {
        // The flag is set before any loader starts, so another cursor delivery through
        // onUserInfoLoaded does not fetch again.
        if (!userInfoLoaded) {
            userInfoLoaded = true;
            // Both branches start the same realtime fetch. For the viewer's own space, the cached
            // realtime info on studentInfo is also applied at once, so the view has values before
            // the network result arrives and replaces them.
            if (!LoochaCookie.getLoochaUserId().equals(spaceUserInfo.getUserId())) {
                restartLoader(R.id.load_realtime_info, createUserIdBundle(), new RealtimeInfoLoader(getContext(), this));
            } else {
                restartLoader(R.id.load_realtime_info, createUserIdBundle(), new RealtimeInfoLoader(getContext(), this));
                applyRealtimeInfo(studentInfo);
            }

            // Photos come from two sources: the local cursor of the latest messages feeds
            // showSpacePhotos, and RecentMessageLoader asks the server for the first page.
            Bundle bundle = createUserIdBundle();
            restartLoader(R.id.id_photo_1,bundle,photoCallbacks);
            restartLoader(R.id.id_photo_2, bundle, new RecentMessageLoader(getContext(), this));
        }
    }

    @Override
    public void loadData() {
        // The visit is recorded only for a logged-in viewer with a target user id, and not for a
        // campus admin whose profile needs completing.
        if (LoochaCookie.isLoggedIn() && !TextUtils.isEmpty(spaceUserInfo.getUserId())) {
            if(!LoochaCookie.isLoggedIn() || !LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
                Bundle bundle = createUserIdBundle();
                // The visit report runs under its own loader id, and its outcome never reaches the
                // view.
                restartLoader(R.id.id_send, bundle, new VisitRecordLoader(getContext(), this));
            }
        }
    }

    @Override
    public void attachTextView(StudentView StudentView) {
        // Only a weak reference is kept; once the view is collected, the credit click does
        // nothing.
        viewRef = new WeakReference<StudentView>(StudentView);
    }

    @Override
    public SpaceUserInfo currentStudentSelection() {
        // Returns the live instance rather than a copy, so changes the caller makes are seen by
        // the presenter.
        return spaceUserInfo;
    }

    /**
     * Captures the owner id at call time under the key "userId", which every loader here reads
     * back from its arguments. If no id is set, those loaders receive a null string.
     */
    public Bundle createUserIdBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("userId", spaceUserInfo.getUserId());
        return bundle;
    }

    /**
     * Keeps logsNum current without a reload. On M_SEND_INIT, a pending send (status 0) to this
     * owner counts either as a leave message (type 12) or, when the owner is also the publisher
     * and CacheSpaceBase classifies it as a user space message, as a log. On M_SEND_CANCER, the
     * same log test undoes the count, and any CacheThemeDetail extra lowers it by one.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(BroadcastActions.M_SEND_INIT.equals(action)){
                CacheSendSMsg cacheSendMsg = (CacheSendSMsg)intent.getSerializableExtra("cache_element");
                // Example: a pending send with owner_id equal to the owner's id and message type
                // 12 raises leaveMessageCount by one and leaves logsNum untouched.
                if(cacheSendMsg != null && cacheSendMsg.getStatus() == 0 && spaceUserInfo.getUserId().equals(cacheSendMsg.getOwner_id())){
                    if (12 == cacheSendMsg.getMessage_type()){
                        leaveMessageCount++;
                    }else {
                        // The publisher must be the owner as well, so messages that others post on
                        // this space are not counted as the owner's logs.
                        if (spaceUserInfo.getUserId().equals(cacheSendMsg.getPublisher().publisher_id) && CacheSpaceBase.isUserSpaceSpaceMessage(cacheSendMsg.getSpace_type(), cacheSendMsg.getMessage_type())) {
                            logsNum++;
                            getView().setLogsNum(logsNum);
                        }
                    }
                }
            }else if (BroadcastActions.M_SEND_CANCER.equals(action)){
                Serializable object = intent.getSerializableExtra("cache_element");
                // The cancelled element may be either type; instanceof also rules out a missing
                // extra.
                if (object instanceof CacheSendSMsg){
                    CacheSendSMsg cacheSendMsg = (CacheSendSMsg)object;
                    if(cacheSendMsg != null && cacheSendMsg.getStatus() == 0 &&
                            spaceUserInfo.getUserId().equals(cacheSendMsg.getOwner_id()) &&
                            spaceUserInfo.getUserId().equals(cacheSendMsg.getPublisher().publisher_id) &&
                            CacheSpaceBase.isUserSpaceSpaceMessage(cacheSendMsg.getSpace_type(), cacheSendMsg.getMessage_type())){
                        // Mirrors the init rule, so an init and a cancel of the same pending log
                        // take logsNum from 4 to 5 and back to 4.
                        logsNum--;
                        getView().setLogsNum(logsNum);
                    }
                }else if (object instanceof CacheThemeDetail){
                    CacheThemeDetail cacheThemeDetail = (CacheThemeDetail)object;
                    if (cacheThemeDetail != null){
                        logsNum--;
                        getView().setLogsNum(logsNum);
                    }
                }
            }
        }
    };

    /**
     * Inner class holding the owner's profile fields. userId is private, so every write goes
     * through setUserId and keeps isSelf in step with it.
     */
    public class SpaceUserInfo {
        public String name;
        public String realName;
        private String userId;
        public String avatar;
        public String smallAvatar;
        public int gender = 0;
        public String signature;
        public String audioUrl;
        public String constellation;
        public String birthday;
        public String honoraryTitle;
        public long level;
        public long credit;
        public boolean isSelf;
        /**
         * Stays -1 until the cursor supplies _visible. canAccessSpace treats -1 like any value
         * other than 1.
         */
        public int visible = -1;


        public void setUserId(String userId) {
            this.userId = userId;
            // The comparison starts from the logged-in id, so a null argument gives false rather
            // than an exception.
            isSelf = LoochaCookie.getLoochaUserId().equals(userId);
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Only releases the VisitClearLoader id; the response is not read.
     */
    void onRefreshDone(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
    }

    /**
     * Gate for the praise, group, gift and visitor screens. Access is open to the owner, to spaces
     * with visible == 1, and to a system admin; otherwise it is refused, with a toast only when
     * visible is exactly 0. Example: another user's space still at visible -1 is refused silently.
     */
    protected boolean canAccessSpace() {
        boolean result = true;
        if (!spaceUserInfo.isSelf && spaceUserInfo.visible != 1 && !LoochaCookie.isSystemAdmin()) {
            result = false;
            if (spaceUserInfo.visible == 0) {
                ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.space_limit,Toast.LENGTH_SHORT,1);
            }
        }
        return result;
    }

    private void openAvatarEditor(ArrayList<SyncFile> syncFileList, View anchorView) {
        // Wraps each SyncFile in a CacheFile keyed by local_uri and fills databaseId from the
        // wrapper's own hashCode rather than from storage.
        ArrayList<CacheFile> photoList = new ArrayList<>();
        for (SyncFile syncFile : syncFileList) {
            CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
            cacheFile.databaseId = cacheFile.hashCode();
            photoList.add(cacheFile);
        }
        Intent intent = new Intent(this.getContext(), ActAvatarEditor.class);
        intent.putExtra("cacheFileList", photoList);
        intent.putExtra("need_water_mark", false);

        // Gallery function 2 is passed only for the owner's own avatar.
        if (spaceUserInfo!=null && spaceUserInfo.isSelf){
            intent.putExtra("gallery_function", 2);
        }
        // The tapped view's screen coordinates and measured size go out as scaleStart extras; a
        // view not yet measured gives a width and height of 0.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        intent.putExtra("scaleStartX", location[0]);
        intent.putExtra("scaleStartY", location[1]);
        intent.putExtra("scaleStartViewWidth", anchorView.getMeasuredWidth());
        intent.putExtra("scaleStartViewHeight", anchorView.getMeasuredHeight());
        CampusActivityManager.launchIntent(getContext(),intent);
    }

    /**
     * SpaceInfoLoader returns null after any network error, so the type check filters out failures
     * as well as casting. The counts go to the view as strings, and leaveMessageCount and logsNum
     * are reseeded here, replacing any increments the receiver made earlier.
     */
    void onSpaceInfoLoaded(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
        destroyLoader(loader.getId());
        Object spaceInfo = data.getEntity();
        if(spaceInfo != null && spaceInfo instanceof SpaceInfo) {
            SpaceInfo spaceObj = (SpaceInfo) spaceInfo;
            getView().setPraiseCount(String.valueOf(spaceObj.praise_count));
            getView().setGroupModule(String.valueOf(spaceObj.group_count));
            getView().setGiftModule(String.valueOf(spaceObj.gift_count));
            this.leaveMessageCount = spaceObj.leave_message_count;
            this.logsNum = spaceObj.self_message_count;
            getView().setLogsNum(logsNum);
        }
    }

    /**
     * relationed_count goes to the view even when it cannot be parsed. It is tested with isBlank,
     * while visit_count is tested with isEmpty, so a whitespace-only visit_count still reaches the
     * view. praised is recomputed on every result.
     */
    void onRealtimeInfoLoaded(Loader<EntityWrapper<StudentRealtimeInfo>> loader, EntityWrapper<StudentRealtimeInfo> data) {
        destroyLoader(loader.getId());
        StudentRealtimeInfo realtimeInfo = data.getEntity();
        if(realtimeInfo!=null) {
            if (!CommonTextUtils.isBlank(realtimeInfo.relationed_count)) {
                try {
                    relationedCount = Integer.parseInt(realtimeInfo.relationed_count);
                } catch (NumberFormatException ignored) {}
                getView().setCrushModule(realtimeInfo.relationed_count);
            }
            praised = String.valueOf(true).equals(realtimeInfo.praise_flag);
            if (!TextUtils.isEmpty(realtimeInfo.visit_count)) {
                getView().setVisitorModule(realtimeInfo.visit_count);
            }
        }
    }

    /**
     * Same steps as onRealtimeInfoLoaded, but reads the cached CacheStudent.RealtimeInfo from
     * studentInfo, which showStudent set.
     */
    void applyRealtimeInfo(CacheStudent cacheStudent) {
        CacheStudent.RealtimeInfo realtimeInfo = studentInfo.realtimeInfo;
        if(realtimeInfo!=null) {
            if (!CommonTextUtils.isBlank(realtimeInfo.relationed_count)) {
                try {
                    relationedCount = Integer.parseInt(realtimeInfo.relationed_count);
                } catch (NumberFormatException ignored) {}
                getView().setCrushModule(realtimeInfo.relationed_count);
            }
            praised = String.valueOf(true).equals(realtimeInfo.praise_flag);
            if (!TextUtils.isEmpty(realtimeInfo.visit_count)) {
                getView().setVisitorModule(realtimeInfo.visit_count);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            // A non-blank signature is uploaded by SignatureLoader. The edited text reaches the
            // view only after the server answers "0" in onSignatureSaved.
            if (requestCode == 36 && data != null){
                String signature = data.getStringExtra("input_text");
                if (!CommonTextUtils.isBlank(signature)){
                    Bundle bundle = new Bundle();
                    bundle.putString("space_signature", signature);
                    restartLoader(R.id.id_signature, bundle, new SignatureLoader(this.getContext(), this));
                }
            }else if (requestCode == 50){
                // The alias is sent only when it is set and differs from the name. On success, the
                // displayed name becomes the alias; a failure changes nothing.
                final Friend friend = (Friend) data.getSerializableExtra("friend");
                if (!CommonTextUtils.isBlank(friend.alias) && !friend.alias.equals(friend.name)) {
                    new SetFriendAliasTask(new SetFriendAliasTask.AliasResultListener() {
                        @Override
                        public void onAliasSet() {
                            if (friend != null && friend.alias != null) {
                                spaceUserInfo.name = friend.alias;
                                getView().showSpaceStats(spaceUserInfo.realName, spaceUserInfo.name, spaceUserInfo.getUserId(), spaceUserInfo.avatar);
                            }
                        }

                        @Override
                        public void onAliasFailed() {

                        }
                    }).startSetAlias(friend);
                }
            }else if (requestCode == 8){
                // Reloads the counters, for example the gift count after a gift was sent from the
                // list.
                clearSelection();
            }
        }
    }

    /**
     * Maps SignatureLoader's result: "0" stores the signature locally and confirms, "-1" (from
     * ConnectException or HttpException) shows the network error, and anything else, such as a
     * server status code, shows the failure toast.
     */
    void onSignatureSaved(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data, String signature) {
        destroyLoader(loader.getId());
        String result = data.getEntity();

        if (TextUtils.equals(result, "0")){
            spaceUserInfo.signature = signature;
            getView().setSignature(spaceUserInfo.signature);
            ToastHelper.showToastWithDuration(getContext(), R.string.send_mood_success, Toast.LENGTH_SHORT,1);
        }else if (TextUtils.equals(result,"-1")){
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }else {
            ToastHelper.showToastWithDuration(getContext(), R.string.send_mood_fail, Toast.LENGTH_SHORT,1);
        }
    }

    @Override
    public void bindView(View clicker) {

        // The gift branch passes this friend's cache user to the gift list, carrying the owner's
        // id, name, avatar and isOfficial.
        ChatFriend discussFriend = new ChatFriend(spaceUserInfo.getUserId(),spaceUserInfo.name,spaceUserInfo.avatar);
        discussFriend.official = isOfficial;

        if (clicker.getId() == R.id.id_loocha_space_cover){
            // The photo wall editor opens for the owner, or for anyone when no photos are shown
            // yet. Other viewers get the wall with a title extra.
            if (spaceUserInfo.isSelf || getView().getPhotoView().isEmpty()){
                StatisticsAgentUtil.onEvent(getContext(), "E_24_1_2");
                Intent photoWallIntent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
                if (!spaceUserInfo.isSelf){
                    photoWallIntent.putExtra("title",getContext().getResources().getString(R.string.profile_photo_wall_titled));
                }
                photoWallIntent.putExtra("userId", spaceUserInfo.getUserId());
                CampusActivityManager.launchIntent(getContext(), photoWallIntent);
            }
        }else if (clicker.getId() == R.id.id_loocha_item_avatar){
            // Opens the editor only when both avatar sizes are known and the owner is not an admin
            // campus account. The small avatar serves as uri and local_uri, the full one as
            // sub_uri, and the type is "3".
            if (!LoochaCookie.isAdminCampus(spaceUserInfo.userId) && !CommonTextUtils.isBlank(spaceUserInfo.avatar) && !CommonTextUtils.isBlank(spaceUserInfo.smallAvatar)) {
                StatisticsAgentUtil.onEvent(getContext(), "E_24_1_3");
                ArrayList<SyncFile> syncFileList = new ArrayList<SyncFile>();
                SyncFile syncFile = new SyncFile();
                syncFile.uri = spaceUserInfo.smallAvatar;
                syncFile.sub_uri = spaceUserInfo.avatar;
                syncFile.local_uri = spaceUserInfo.smallAvatar;
                syncFile.type = String.valueOf(3);
                syncFileList.add(syncFile);
                openAvatarEditor(syncFileList, clicker);
            }
        }else if (clicker.getId() == R.id.id_message_item_voice_icon){
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("SpaceViewVoice"));
            StatisticsAgentUtil.onEvent(getContext(),"E_24_1_1");
            // The owner's own clip plays in the voice dialog. For other users, the id stored under
            // the indexPosition tag goes to showSpaceLocation.
            if (spaceUserInfo.isSelf){
                getView().getSpaceVoiceDialog().setAudioPath(spaceUserInfo.audioUrl);
                getView().getSpaceVoiceDialog().show();
            }else {
                String userId = (String) clicker.getTag(R.id.indexPosition);
                getView().showSpaceLocation(userId,getContext());
            }
        }else if (clicker.getId() == R.id.id_space_control_praise){
            if (canAccessSpace()){
                StatisticsAgentUtil.onEvent(getContext(), "E_24_1_8");
                //传递 点赞者列表所需参数
                Intent praiseIntent = new Intent(getContext(), ActPraiseList.class);
                // This branch opens ActPraiseList with type 2. The visitor branch opens the same
                // screen with type 0 and the same space_owner_id extra.
                int type = 2;
                praiseIntent.putExtra("type", type);
                praiseIntent.putExtra("space_owner_id", spaceUserInfo.getUserId());
                CampusActivityManager.launchIntent(getContext(), praiseIntent);
            }
        }else if ((clicker.getId() == R.id.id_space_signature) || (clicker.getId() == R.id.id_space_control_signature)){
            StatisticsAgentUtil.onEvent(getContext(), "E_24_1_4");
            // The owner edits the signature for a result (code 36, handled in onActivityResult);
            // other viewers get the signature list.
            if (spaceUserInfo.isSelf){
                Intent eitIntent = new Intent(getContext(), ActTextSend.class);
                eitIntent.putExtra("for_other", false);
                eitIntent.putExtra("title",getContext().getResources().getString(R.string.str_space_signature_title));
                eitIntent.putExtra("content_text",spaceUserInfo.signature);
                CampusActivityManager.launchIntentForResult(getContext(), eitIntent,36);
            }else {
                Intent signatureIntent = new Intent(LoochaApplication.getInstance(),ActCampusSignatureList.class);
                signatureIntent.putExtra("userId",spaceUserInfo.getUserId());
                CampusActivityManager.launchIntent(getContext(),signatureIntent);
            }
        }else if (clicker.getId() == R.id.id_space_control_group){
            try{
                // The group count is read from the view's group_count tag as a String, and zero
                // stops with a toast. A null or non-numeric tag throws, is printed, and falls
                // through to the access check as if groups existed.
                if (Integer.parseInt((String)clicker.getTag(R.id.group_count)) == 0){
                    ToastHelper.showToastWithDuration(getContext(),R.string.has_no_group, Toast.LENGTH_SHORT,1);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (canAccessSpace()){
                Intent groupIntent = new Intent(getContext(),ActCampusGroupsList.class);
                groupIntent.putExtra("userId",spaceUserInfo.getUserId());
                CampusActivityManager.launchIntent(getContext(),groupIntent);
            }
        }else if (clicker.getId() == R.id.id_campus_daily_record_credit){
            StatisticsAgentUtil.onEvent(getContext(),"E_24_1_9");
            // Only asks the attached StudentView to refresh; nothing happens once that view is
            // gone.
            if (viewRef != null && viewRef.get() != null){
                viewRef.get().refreshStudents();
            }
        }else if (clicker.getId() == R.id.id_space_control_gift){
            if (canAccessSpace()){
                StatisticsAgentUtil.onEvent(getContext(), "E_24_1_7");
                Intent giftIntent = new Intent(getContext(), ActCampusGiftList.class);
                giftIntent.putExtra("cache_user",discussFriend.getCacheUser());
                // Request code 8 makes a RESULT_OK return refresh the counters through
                // clearSelection.
                CampusActivityManager.launchIntentForResult(getContext(), giftIntent, 8);
            }
        }else if (clicker.getId() == R.id.id_space_control_visitor){
            if (canAccessSpace()){
                StatisticsAgentUtil.onEvent(getContext(), "E_24_1_5");
                //传递 点赞者列表所需参数
                Intent visitorIntent = new Intent(getContext(), ActPraiseList.class);
                int type = 0;
                visitorIntent.putExtra("type", type);
                visitorIntent.putExtra("space_owner_id", spaceUserInfo.getUserId());
                CampusActivityManager.launchIntent(getContext(), visitorIntent);
            }
        }else if (clicker.getId() == R.id.id_space_control_crush){
            StatisticsAgentUtil.onEvent(getContext(), "E_24_1_6");
            // Opens without the access gate, passing only back=true and no owner id.
            Intent crushIntent = new Intent(getContext(), ActCampusSecretCrush.class);
            crushIntent.putExtra("back", true);
            CampusActivityManager.launchIntent(getContext(), crushIntent);
        }

    }

    /**
     * The loaders are static and reach the presenter only through getPresenter, which each
     * onLoadFinished checks for null before calling back.
     */
    static class SpaceInfoLoader extends HTTPDataLoader<Object, SpacePresenter> {
        public SpaceInfoLoader(Context context, SpacePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Object result = null;
            String userId = getBundleArgs().getString("userId");
            // Every exception is caught and printed, leaving a null result that
            // onSpaceInfoLoaded's type check ignores.
            try {
                SpaceInfoService service = ProcessorFactory.getProcessor(SpaceInfoService.class);
                result = service.getSpaceInfo(userId);
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onSpaceInfoLoaded(loader, data);
            }
        }
    }

    /**
     * Declared with the raw HTTPDataLoader type. It reports that the viewer (user_id) visited the
     * owner (other_user_id) and adds no finish handling of its own.
     */
    static class VisitRecordLoader extends HTTPDataLoader {
        public VisitRecordLoader(Context context, SpacePresenter SpacePresenter) {
            super(context, SpacePresenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendVisitRecord();
        }

        public Void sendVisitRecord() throws ConnectException, HttpException, HttpRequestStatusException {

            try {
                ArrayList<ParamEntity> paramEntities = new ArrayList<>();
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", LoochaCookie.getLoochaUserId());
                params.put("other_user_id", getBundleArgs().getString("userId"));
                // The response is parsed as BaseServerResponse and then discarded; paramEntities
                // stays empty. Any exception is printed, and null is returned either way.
                NewBaseProcessor.queryFromCloud(params, UrlConstant.statisticsVisit, paramEntities,BaseServerResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Unlike SpaceInfoLoader, exceptions from getStudentRealtimeInfo are not caught here and pass
     * to HTTPDataLoader.
     */
    static class RealtimeInfoLoader extends HTTPDataLoader<StudentRealtimeInfo, SpacePresenter> {
        public RealtimeInfoLoader(Context context, SpacePresenter SpacePresenter) {
            super(context, SpacePresenter);
        }

        @Override
        public StudentRealtimeInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchRealtimeInfo();
        }

        /**
         * The owner id comes from the bundle built by createUserIdBundle in loadSpaceData.
         */
        public StudentRealtimeInfo fetchRealtimeInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            StudentService textService = ProcessorFactory.getProcessor(StudentService.class);
            String userId = getBundleArgs().getString("userId");
            return textService.getStudentRealtimeInfo(userId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<StudentRealtimeInfo>> loader, EntityWrapper<StudentRealtimeInfo> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onRealtimeInfoLoaded(loader, data);
            }
        }
    }

    /**
     * signature is captured in the background task and read again in onLoadFinished, so the view
     * shows the same text that was sent.
     */
    static class SignatureLoader extends HTTPDataLoader<String, SpacePresenter> {

        String signature;

        public SignatureLoader(Context context, SpacePresenter SpacePresenter) {
            super(context, SpacePresenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return updateSignature();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null){
                getPresenter().onSignatureSaved(loader,data,signature);
            }
        }

        public String updateSignature() throws ConnectException, HttpException, HttpRequestStatusException {
            String result;
            try {
                // Read before the service call, so the field is set even when the request throws
                // and onSignatureSaved receives it in every case.
                signature = getBundleArgs().getString("space_signature");
                SpaceMessageService service = MvpMappingRegistry.getService(SpaceMessageService.class);
                // The returned status string is what onSignatureSaved matches on; "0" also updates
                // the cached self profile below.
                result = service.getMessageStatus(signature);
                if (TextUtils.equals(result,"0")){
                    //更改用户档案
                    CampusSettings.getSelfProfile().signature = signature;
                }
            } catch (ConnectException e) {
                e.printStackTrace();
                // Transport failures become "-1", which onSignatureSaved shows as a network error.
                result = "-1";
            } catch (HttpException e) {
                e.printStackTrace();
                result = "-1";
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                // A status exception passes its own code through, so onSignatureSaved shows the
                // generic failure toast for it.
                result = e.getStatusCode();
            }
            return result;
        }
    }

    /**
     * The first photo page is fetched, and on finish the loader is only destroyed so the id can be restarted.
     */
    static class RecentMessageLoader extends HTTPDataLoader<Integer, SpacePresenter> {

        public RecentMessageLoader(Context context, SpacePresenter SpacePresenter) {
            super(context, SpacePresenter);
        }

        @Override
        public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchFirstPhotoPage();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().destroyLoader(loader.getId());
            }
        }

        /**
         * Called with the arguments "0", the owner id and 5. The Integer it returns is not read by
         * onLoadFinished.
         */
        public Integer fetchFirstPhotoPage() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            SpaceMessageStatService messageStatService = ProcessorFactory.getProcessor(SpaceMessageStatService.class);
            return messageStatService.fetchPhotoPage("0", userId, 5);
        }
    }

    /**
     * Started from showStudent with the student's user_id; onRefreshDone ignores its result and
     * only destroys the loader.
     */
    static class VisitClearLoader extends HTTPDataLoader<Void, SpacePresenter>{
        public VisitClearLoader(Context context, SpacePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return clearVisitRecords();
        }

        public Void clearVisitRecords() throws ConnectException, HttpException, HttpRequestStatusException{
            String userId = getBundleArgs().getString("userId");
            StudentService textService = ProcessorFactory.getProcessor(StudentService.class);
            // Calls StudentService.blockStudent with the id from the bundle, and returns null.
            textService.blockStudent(userId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onRefreshDone(loader, data);
            }
        }
    }

    /**
     * Queries the local student table by _user_id. onLoaderReset is empty because no cursor is
     * kept after onUserInfoLoaded.
     */
    private LoaderManager.LoaderCallbacks<Cursor> userInfoCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.studentQueryUri);
            String userId = args.getString("userId");
            loader.setSelection("_user_id=?");
            loader.setSelectionArgs(new String[]{userId});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onUserInfoLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void onUserInfoLoaded(Loader<Cursor> loader, Cursor data) {
            // Only the first matching row is read. An empty cursor leaves spaceUserInfo and the
            // view untouched and never calls loadSpaceData. Every column read here except _flag
            // must exist, since getColumnIndex returns -1 for an absent one.
            if (data != null && data.moveToFirst()) {
                spaceUserInfo.name = data.getString(data.getColumnIndex("_name"));
                spaceUserInfo.realName = data.getString(data.getColumnIndex("_real_name"));
                spaceUserInfo.avatar = data.getString(data.getColumnIndex("_avatar"));
                spaceUserInfo.smallAvatar = data.getString(data.getColumnIndex("_savatar"));
                spaceUserInfo.audioUrl = data.getString(data.getColumnIndex("_audio_url"));
                spaceUserInfo.gender = data.getInt(data.getColumnIndex("_gender"));
                spaceUserInfo.signature = data.getString(data.getColumnIndex("_signature"));
                spaceUserInfo.constellation = data.getString(data.getColumnIndex("_constellation"));
                spaceUserInfo.birthday = data.getString(data.getColumnIndex("_birthday"));
                spaceUserInfo.level = data.getLong(data.getColumnIndex("_level"));
                spaceUserInfo.honoraryTitle = data.getString(data.getColumnIndex("_honorary_title"));
                spaceUserInfo.credit = data.getLong(data.getColumnIndex("_credit"));
                spaceUserInfo.visible = data.getInt(data.getColumnIndex("_visible"));

                int flagIndex = data.getColumnIndex("_flag");
                // A missing _flag column is treated as "0" before FriendProcessor decides
                // isOfficial.
                String flag = flagIndex == -1 ? "0" : data.getString(flagIndex);
                isOfficial = ProcessorFactory.getProcessor(FriendProcessor.class).isFriend(flag);
                getView().setSpaceUserInfo(spaceUserInfo);
                // Each cursor delivery pushes the profile again, but loadSpaceData acts only on
                // the first because of userInfoLoaded.
                loadSpaceData();

            }
        }
    };

    /**
     * Selects messages published by the owner, excluding space type 9, newest first.
     */
    private LoaderManager.LoaderCallbacks<Cursor> photoCallbacks = new LoaderManager.LoaderCallbacks<Cursor>(){
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.spacePhotoQueryUri);
            String userId = args.getString("userId");
            loader.setSelection("_publisher_id=? and _space_type != ?");
            loader.setSelectionArgs(new String[]{userId,String.valueOf(9)});
            // The row limit rides on the sort order string, which ends in "LIMIT 3".
            loader.setSortOrder("_create_time DESC LIMIT 3");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onPhotosLoaded(loader,data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void onPhotosLoaded(Loader<Cursor> loader, Cursor data){
            // Rows without type 7 content, or whose SyncFile has no uri, are skipped. For example,
            // three rows where one lacks type 7 content give two PhotoItems. An empty cursor shows
            // nothing and leaves the view as it was.
            if (data != null && data.moveToFirst()){
                List<PhotoChangeLoadableImageView.PhotoItem> photoList = new ArrayList<>();
                do {
                    CachePhoto cachePhoto = new CachePhoto();
                    cachePhoto.fromCursor(data);
                    MContent mContent = cachePhoto.getMessage_content().getMContentByType(7);
                    if (mContent != null){
                        SyncFile syncFile = (SyncFile) mContent.getBase();
                        if (syncFile != null && !TextUtils.isEmpty(syncFile.uri)) {
                            PhotoChangeLoadableImageView.PhotoItem item = new PhotoChangeLoadableImageView.PhotoItem(syncFile.uri,ConvertUtil.stringToInt(syncFile.type));
                            photoList.add(item);
                        }
                    }
                }while (data.moveToNext());
                getView().showSpacePhotos(photoList);
            }

        }

    };

}
