/*
 * Drives a user profile screen. initUIData takes the user from a cache_user intent extra, or from
 * a userId extra through openLink; with neither it finishes the activity. openLink starts cursor
 * loaders on the local friends, students and photos tables, plus HTTP loaders. The first student
 * row that arrives triggers a single realtime-info fetch, and clearAll, praise, hideMenu and
 * markRead later run their requests through loaders keyed by R.id values. Each loader callback
 * destroys its loader and pushes the updated student or flags to the view. The shared fields
 * userId, cacheUser, student, blocked and buzzing tie these steps together. The EventBus
 * registration made in initUIData is undone in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.appui.ActComplain;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.dialog.BaseCloseDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.PairLimitDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VisitorActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.RelationService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserProfileView;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.campuscloud.task.SetFriendAliasTask;
import com.teltano.loochadroid.campuscloud.task.UpdateGroupMembersTask;
import com.teltano.loochadroid.campuscloud.task.UserStatusLoader;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActFindFriendByKeyword;
import com.teltano.loochadroid.campuscloud.ui.ActNewestRegister;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.GiftEvent;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.PersonalityTags;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is its own listener in several roles. It is a dismiss listener for the add-friend
 * dialog, a BaseCloseDialog callback for PairLimitDialog through onResult(int, int, Object) and
 * onCancel, and an UploadListener for UpdateGroupMembersTask through onProgress and onResult(int).
 */
public class UserProfilePresenter extends BasePresenter2<UserProfileView> implements DialogInterface.OnDismissListener,
        BaseCloseDialog.Callback, VoidLoaderPresenter<UserProfileView>, VisitorActionPresenter<UserProfileView>,
        ActivityPresenter<FragmentActivity, UserProfileView>, UploadListener {

    /**
     * Set only inside openLink. When the page opens from a cache_user extra it stays null until
     * openLink runs, so methods that use it, such as openPhotoWall, need openLink to have run
     * first.
     */
    String userId;
    /**
     * Can come from the intent, from a friends-table row, or from a student row. The friend loader
     * replaces it, and updateStudent only merges name and avatar into it.
     */
    CacheUser cacheUser;
    /**
     * Taken from the intent. While present, the photo count section is shown, and scrollToTop
     * removes this member through UpdateGroupMembersTask.
     */
    GMember campusGroupMember;
    /**
     * Created once and then reused by both openVisitor and removeVisitor under the same loader id.
     */
    UserStatusLoader activityOrderTask;
    /**
     * Makes sure only the first student row stores student and starts loadRealtimeInfo. Later
     * cursor reloads only refresh the view.
     */
    private boolean studentLoaded;
    /**
     * Blocks markRead from starting a second buzz request until resetBuzzing runs in a loader
     * callback.
     */
    private boolean buzzing = false;
    /**
     * Holds the relation id from the last realtime info, or the id returned by a successful love
     * request.
     */
    private String relationId;
    /**
     * A cached copy of the block list state for userId. onResume and onBlockLoaded re-read it, and
     * hideMenu uses it to pick block or unblock.
     */
    private boolean blocked = false;
    /**
     * The first loaded student. Its realtimeInfo is changed in place by onMessageEvent,
     * onLoveResult and onPraiseResult and then passed back to the view.
     */
    private CacheStudent student;
    /**
     * Created on the thread that builds the presenter. Upload callbacks use it to post
     * progress-dialog dismissals back to that thread.
     */
    Handler handler = new Handler();
    /**
     * Read from the "type" extra or set by setPosition. openEntryTypePage opens a page only for 0
     * to 3, so -1 means there is no entry page.
     */
    private int entryType = -1;
    /**
     * Created on first use and then reused. Each show first calls reset so earlier input is
     * cleared.
     */
    private AddFriendWithVoiceDialog addFriendDialog;

    /**
     * EventBus delivers this on the main thread, so the view can be updated directly. Events whose
     * action is not the notification-count action are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GiftEvent event){
        if(TextUtils.equals(event.getAction(), BroadcastActions.notificationCountAction)){
            // Only a SEND_GIFT event for the user on this page bumps the count, for example "4" to
            // "5". The event is ignored until student and its realtimeInfo are loaded.
            if(event.getCountType() == BroadcastActions.GiftAction.SEND_GIFT && userId != null && TextUtils.equals(userId,event.getUserId())
                    && student != null && student.realtimeInfo != null){
                int count = ConvertUtil.stringToInt(student.realtimeInfo.gift_count) + 1;
                student.realtimeInfo.gift_count = String.valueOf(count);
                // Writes the bumped string back into realtimeInfo so later refreshes keep the new
                // count.
                getView().setRealtimeInfo(student);
            }
        }
    }
    @Override
    public void initUIData() {
        // The accounts content observer registered next makes onContentChange call refresh
        // whenever that table changes.
        super.initUIData();
        registerContentObserver(ProviderUris.ACCOUNTS_URI);
        try {
            // EventBus register throws when this subscriber is already registered. The empty catch
            // lets a repeated initUIData continue.
            EventBus.getDefault().register(this);
        }catch (Exception e){
        }
        cacheUser = (CacheUser) getContext().getIntent().getSerializableExtra("cache_user");
        // This local shadows the userId field. The field is filled only when openLink is reached.
        String userId = getContext().getIntent().getStringExtra("userId");
        if (cacheUser != null) {
            // With a cached user the view is filled at once and openLink is not called, so no
            // local-table loaders start here.
            getView().setCacheUser(cacheUser);
        } else if (!TextUtils.isEmpty(userId)) {
            openLink(userId);
        } else {
            getContext().finish();
            // The return matters: without it, the bundle below would read cacheUser.userId on a
            // null cacheUser.
            return;
        }
        campusGroupMember = (GMember)getContext().getIntent().getSerializableExtra("campus_group_member");
        if (campusGroupMember != null) {
            getView().showPhotoCount(View.VISIBLE);
        }
        // Defaults to -1 when the extra is missing, which makes openEntryTypePage return false.
        entryType = getContext().getIntent().getIntExtra("type", -1);

        Bundle bundle = new Bundle();
        // PersonalityTagsLoader reads the "userId" key, unlike the other loaders, which use
        // "key_user_id". The id comes from the extra if one was given, otherwise from the cached
        // user.
        bundle.putString("userId", !TextUtils.isEmpty(userId) ? userId : cacheUser.userId);
        restartLoader(R.id.id_get_other_personality_tag, bundle, new PersonalityTagsLoader(getContext(), this));
    }

    /**
     * Destroys the loader so a later restart runs a new request, and dismisses any progress
     * dialog. If the entity is null the existing tags are kept.
     */
    private void onPersonalityTagsLoaded(Loader<EntityWrapper<PersonalityTags>> loader, EntityWrapper<PersonalityTags> data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (data.getEntity() != null) {
            getView().setTags(data.getEntity().list);
        }
    }

    /**
     * A static nested loader that reaches the presenter only through getPresenter, which the
     * callback checks for null before forwarding the result.
     */
    static class PersonalityTagsLoader extends HTTPDataLoader<PersonalityTags, UserProfilePresenter> {

        @Override
        public void onLoadFinished(Loader<EntityWrapper<PersonalityTags>> loader, EntityWrapper<PersonalityTags> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onPersonalityTagsLoaded(loader, data);
            }
        }

        public PersonalityTagsLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public PersonalityTags doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchPersonalityTags();
        }

        public PersonalityTags fetchPersonalityTags() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            FirstSightLoverProcessor profileProcessor = ProcessorFactory.
                    getProcessor(FirstSightLoverProcessor.class);
            return profileProcessor.fetchPersonalityTags(userId);
        }
    }

    /**
     * Re-reads the block state on every resume, so a block or unblock made on another page shows
     * here. It is skipped while userId is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(userId)) {
            blocked = ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked(userId);
            getView().setFollowed(blocked);
        }
    }

    /**
     * Wraps each SyncFile in a CacheFile for the gallery. The files do not come from the database,
     * so the object's hashCode stands in as databaseId. The gallery opens at index 0.
     */
    @Override
    public void shareFiles(ArrayList<SyncFile> files, View fromView) {
        ArrayList<CacheFile> list = new ArrayList<CacheFile>();
        for (SyncFile syncFile : files) {
            CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
            cacheFile.databaseId = cacheFile.hashCode();
            list.add(cacheFile);
        }
        GalleryLauncher.startGallery(getContext(), fromView, list, null, 0, 0, false);
    }

    /**
     * Only changes to the accounts URI cause a refresh. Other observed URIs are ignored.
     */
    @Override
    protected void onContentChange(Uri uri) {
        if (ProviderUris.ACCOUNTS_URI.equals(uri)) {
            refresh();
        }
    }

    /**
     * Observers and the EventBus subscription are removed before the base teardown, so no event or
     * content change reaches a destroyed view.
     */
    @Override
    public void onDestroy() {
        unregisterAllContentObservers();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens a profile for userId. An empty id, or the id already shown, is ignored, so repeated
     * calls do not restart the loaders. For the logged-in user's own id it opens a function page
     * and finishes this activity instead of showing a profile.
     */
    @Override
    public void openLink(String userId) {
        if (LoochaCookie.isAdminCampus(userId)) {
            // Runs before the id checks, so the tag count is hidden for an admin-campus id even if
            // the rest of the method returns early.
            getView().showTagCount(View.GONE);
        }
        if (!TextUtils.isEmpty(userId) && !userId.equals(this.userId)) {
            if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(userId)) {
                LoochaNavigation.openFunctionPage(getContext(), 5);
                ((Activity)getContext()).finish();
            } else {
                this.userId = userId;
                // Starts watching the accounts table, so a later change there calls refresh.
                registerContentObserver(ProviderUris.ACCOUNTS_URI);
                Bundle bundle = new Bundle();
                bundle.putString("key_user_id", userId);
                // initLoader keeps any existing friend loader and its cursor. The four calls after
                // it use restartLoader so they always query afresh for the new id.
                initLoader(R.id.id_friend, bundle, friendLoaderCallbacks);
                restartLoader(R.id.local_data, bundle, studentLoaderCallbacks);
                restartLoader(R.id.local_photo, bundle, photoLoaderCallbacks);
                restartLoader(R.id.load_photo, bundle, new PhotoCountLoader(getContext(), this));
                restartLoader(R.id.load_data, bundle, new ClearLoader(getContext(), this));
            }
        }
    }

    /**
     * Called only from updateStudent on the first student row. The result arrives in
     * onRealtimeInfoLoaded.
     */
    private void loadRealtimeInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("key_user_id", userId);
        restartLoader(R.id.load_realtime_info, bundle, new RealtimeInfoLoader(getContext(), this));
    }

    /**
     * Requests the first photo page for the user. Its onLoadFinished forwards to onLoadCompleted.
     */
    static class PhotoCountLoader extends HTTPDataLoader<Integer, UserProfilePresenter> {

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onLoadCompleted(loader, data);
            }
        }

        public PhotoCountLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchFirstPhotoPage();
        }

        public Integer fetchFirstPhotoPage() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("key_user_id");
            // The page size returned here is ignored, because onLoadCompleted only destroys the
            // loader.
            return ProcessorFactory.getProcessor(SpaceMessageStatService.class).fetchPhotoPageOfSpaceType("0", userId, 3, 1);
        }

    }

    /**
     * The shared end point for PhotoCountLoader and ClearLoader. It only destroys the loader by
     * its id, so the same id can start again later.
     */
    void onLoadCompleted(Loader loader, EntityWrapper data) {
        destroyLoader(loader.getId());
    }

    /**
     * A cursor loader on the friends table for the opened user. When a matching row exists, the
     * friend's cached user replaces cacheUser.
     */
    private LoaderManager.LoaderCallbacks<Cursor> friendLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        private Cursor friendCursor;

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onFriendLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ProviderUris.FRIENDS_URI);
            String userId = args.getString("key_user_id");
            // The ? placeholder with selection args binds the user id as a value instead of
            // pasting it into the SQL.
            loader.setSelection("_friend_id=?");
            loader.setSelectionArgs(new String[]{userId});
            return loader;
        }

        public void onFriendLoaded(Loader<Cursor> loader, Cursor cursor) {
            if (friendCursor != null && !friendCursor.isClosed()) {
                friendCursor.close();
                friendCursor = null;
                friendCursor = cursor;
            }
            // Only the first row is used. An empty cursor leaves cacheUser and the view unchanged.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    CacheFriend friend = new CacheFriend();
                    friend.fromCursor(cursor);
                    cacheUser = friend.getCacheUser();
                    getView().setCacheUser(cacheUser);
                }
            }
        }
    };


    /**
     * A cursor loader on the students table filtered by _user_id. It reloads whenever that data
     * changes, and every reload goes through updateStudent.
     */
    private LoaderManager.LoaderCallbacks<Cursor> studentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onStudentLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ProviderUris.STUDENTS_URI);
            String userId = args.getString("key_user_id");
            loader.setSelection("_user_id=?");
            loader.setSelectionArgs(new String[]{userId});
            return loader;
        }

        // Only the first row is read. A null or empty cursor does nothing, so realtime info is not
        // fetched until a student row exists.
        public void onStudentLoaded(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                CacheStudent student = new CacheStudent();
                student.fromCursor(cursor);
                updateStudent(student);
            }
        }
    };


    /**
     * A cursor loader on the photos table for the publisher, sorted newest first by _create_time.
     */
    private LoaderManager.LoaderCallbacks<Cursor> photoLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onPhotosLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ProviderUris.PHOTOS_URI);
            String userId = args.getString("key_user_id");

            loader.setSelection("_publisher_id=?");
            loader.setSelectionArgs(new String[]{userId});
            loader.setSortOrder("_create_time DESC");
            return loader;
        }

        // Splits the rows. Rows with space_type 9 add their photo_url to photoUrls and skip the
        // list; continue jumps to the moveToNext test. Other rows are added while list.size() <=
        // 3, so at most four are kept. For example, six ordinary rows are added at sizes 0, 1, 2
        // and 3, and the last two are dropped.
        public void onPhotosLoaded(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                List<String> photoUrls = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    List<CachePhoto> list = new ArrayList<CachePhoto>();
                    do {
                        CachePhoto cachePhoto = new CachePhoto();
                        cachePhoto.fromCursor(cursor);
                        if (cachePhoto.getSpace_type() == 9) {
                            photoUrls.add(cachePhoto.getMessage_content().photo_url);
                            continue;
                        }
                        if (list.size() <= 3) {
                            list.add(cachePhoto);
                        }
                    } while (cursor.moveToNext());
                    // showPhotos is called only when the cursor has rows. setPhotoUrls below runs
                    // for any non-null cursor, with an empty list when there are no rows.
                    getView().showPhotos(list);
                }
                String uid = userId;
                // Falls back to cacheUser.userId when userId is empty. An admin-campus user gets
                // null instead of a URL list.
                if(LoochaCookie.isAdminCampus(TextUtils.isEmpty(userId)?cacheUser.userId:uid)){
                    getView().setPhotoUrls(null);
                }else {
                    getView().setPhotoUrls(photoUrls);
                }
            }
        }
    };

    /**
     * Merges each student row into cacheUser, or builds cacheUser from the row when none exists,
     * and then shows the student. Only the first row is kept in the student field and starts the
     * realtime fetch. Later rows update the view, while the field keeps the first object and the
     * realtimeInfo changes made to it.
     */
    private void updateStudent(CacheStudent student) {
        if (student != null) {
            if (cacheUser != null) {
                cacheUser.update(student.name, student.avatar);
            } else {
                cacheUser = student.getCacheUser();
                getView().setCacheUser(cacheUser);
            }
            getView().showStudent(student);
            if (!studentLoaded) {
                this.student = student;
                studentLoaded = true;
                loadRealtimeInfo();
            }
        }
    }

    /**
     * Loads the student's realtime info for "key_user_id" through StudentService and hands the
     * result to onRealtimeInfoLoaded.
     */
    static class RealtimeInfoLoader extends HTTPDataLoader<StudentRealtimeInfo, UserProfilePresenter> {

        @Override
        public void onLoadFinished(Loader<EntityWrapper<StudentRealtimeInfo>> loader, EntityWrapper<StudentRealtimeInfo> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onRealtimeInfoLoaded(loader, data);
            }
        }

        public RealtimeInfoLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public StudentRealtimeInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchRealtimeInfo();
        }

        public StudentRealtimeInfo fetchRealtimeInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("key_user_id");
            StudentService studentCloudProcessor = ProcessorFactory.
                    getProcessor(StudentService.class);
            return studentCloudProcessor.getStudentRealtimeInfo(userId);
        }

    }

    /**
     * Destroys the loader by its fixed id. A null entity leaves everything unchanged. Otherwise
     * the info is parsed into student, its relationId is kept in the field, and the view is
     * refreshed.
     */
    void onRealtimeInfoLoaded(Loader<EntityWrapper<StudentRealtimeInfo>> loader, EntityWrapper<StudentRealtimeInfo> data) {
        destroyLoader(R.id.load_realtime_info);
        if (data.getEntity() != null) {
            StudentRealtimeInfo realtimeInfo = data.getEntity();
            if (student != null) {
                student.parserRealtimeInfo(realtimeInfo);
            }
            relationId = realtimeInfo.relationId;
            getView().setRealtimeInfo(student);
        }
    }

    /**
     * 爱慕、取消爱慕操作
     */
    @Override
    public void clearAll() {
        // Needs student to be loaded, since it reads student.realtimeInfo. It does nothing while
        // realtimeInfo is still null.
        if (student.realtimeInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            // The direction comes from the current relation id: "0" parses to 0, so the request
            // loves; an id such as "123" is above 0, so the request cancels that relation, whose
            // id is sent with it.
            bundle.putBoolean("key_to_love", ConvertUtil.stringToInt(student.realtimeInfo.relationId) <= 0);
            bundle.putString("key_relation_id", student.realtimeInfo.relationId);
            restartLoader(R.id.id_love, bundle, new LoveLoader(getContext(), this));
        }
    }

    /**
     * Runs the love or cancel request through RelationService. toLove is set in
     * doHTTPDataLoadingTask and read back in onLoadFinished, which is how the presenter learns
     * which direction finished.
     */
    static class LoveLoader extends HTTPDataLoader<Object, UserProfilePresenter> {
        boolean toLove;

        public LoveLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("key_user_id");
            toLove = getBundleArgs().getBoolean("key_to_love");
            String relationId = getBundleArgs().getString("key_relation_id");
            return MvpMappingRegistry.getService(RelationService.class).getRelation(userId, toLove, relationId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onLoveResult(loader, data, toLove);
            }
        }
    }

    /**
     * Counts as success only with HTTP 200, status code 0, and loaded realtime info. Status code
     * 58 shows a warning toast instead. In every case the view's tags loading state is shown
     * afterwards.
     */
    void onLoveResult(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data, boolean love) {
        destroyLoader(R.id.id_love);
        int code = ConvertUtil.stringToInt(data.getStatusCode());
        if (data.getHttpCode() == 200 && code == 0
                && student.realtimeInfo != null) {
            if (love && data.getEntity() != null) {
                Relation relation = (Relation) data.getEntity();
                // Only a love result carries a Relation. Its id is kept so the next clearAll can
                // cancel that relation.
                relationId = relation.getId();
            }
            int value = ConvertUtil.stringToInt(student.realtimeInfo.relationed_count);
            // For example, relationed_count "7" becomes "8" after a love and "6" after a cancel.
            value = love ? ++value : --value;
            student.realtimeInfo.relationed_count = String.valueOf(value);
            // Resetting to "0" after a cancel makes the next clearAll send a love request, because
            // 0 <= 0.
            student.realtimeInfo.relationId = love ? relationId : "0";
            getView().setRealtimeInfo(student);
        } else if (code == 58) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.campus_crush_waring_dialog_message, 0, 1);
        }
        getView().showTagsLoading();
    }

    @Override
    public void praise() {
        // Also needs student to be loaded. The request is sent only once realtime info exists.
        if (student.realtimeInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            restartLoader(R.id.id_praise, bundle, new PraiseLoader(getContext(), this));
        }
    }

    /**
     * Sends the praise through StudentService.getUserCreditCount and returns the user's new credit
     * count to onPraiseResult.
     */
    static class PraiseLoader extends HTTPDataLoader<UserCreditCount, UserProfilePresenter> {

        @Override
        public void onLoadFinished(Loader<EntityWrapper<UserCreditCount>> loader, EntityWrapper<UserCreditCount> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onPraiseResult(loader, data);
            }
        }

        public PraiseLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public UserCreditCount doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return praise();
        }

        public UserCreditCount praise() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("key_user_id");
            StudentService studentCloudProcessor = ProcessorFactory.
                    getProcessor(StudentService.class);
            return studentCloudProcessor.getUserCreditCount(userId);
        }

    }

    /**
     * Declared with the raw HTTPDataLoader type, so getPresenter must be cast back to the
     * presenter. openLink starts it for each new user id. It calls StudentService.blockStudent for
     * that id and returns no entity.
     */
    static class ClearLoader extends HTTPDataLoader {

        public ClearLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return clear();
        }

        public Void clear() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("key_user_id");
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(userId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((UserProfilePresenter) getPresenter()).onLoadCompleted(loader, data);
            }
        }
    }

    /**
     * Status code 64 only shows a toast. Any other code, once realtime info is loaded, either
     * takes the returned count or puts the view back into its loading state when there is no
     * entity.
     */
    void onPraiseResult(Loader<EntityWrapper<UserCreditCount>> loader, EntityWrapper<UserCreditCount> data) {
        destroyLoader(R.id.id_praise);
        int code = ConvertUtil.stringToInt(data.getStatusCode());
        if (64 == code) {//已经赞过
            ToastHelper.showToastWithDuration(getContext(), R.string.toast_praise_already, 0, 1);
        } else if (student.realtimeInfo != null) {
            if (data.getEntity() != null) {
                UserCreditCount credit = data.getEntity();
                // String.valueOf(true) stores the text "true" in the string field praise_flag.
                student.realtimeInfo.praise_flag = String.valueOf(true);
                student.realtimeInfo.praise_count = credit.count;
                getView().setRealtimeInfo(student);
            } else {
                getView().showRealtimeLoading();
            }
        }
    }

    /**
     * Adds a title only when the profile belongs to someone other than the logged-in user. It
     * calls equals on userId, so openLink must have set it first.
     */
    @Override
    public void openPhotoWall() {
        Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
        if (!userId.equals(LoochaCookie.getLoochaUserId())) {
            intent.putExtra("title", getContext().getResources().getString(R.string.profile_photo_wall_titled));
        }
        intent.putExtra("userId", userId);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * A logged-out user is sent to the login page instead of the chat.
     */
    @Override
    public void openChat(ChatFriend chatFriend) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            Intent intent = new Intent(getContext(), ActPersonalChat.class);
            intent.putExtra("chat_friend", chatFriend);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * When logged in, it asks the block list processor whether the id "0" is blocked. If so,
     * PairLimitDialog opens with this presenter as callback, and onResult(int, int, Object) later
     * opens the chat or finishes. Otherwise the chat opens at once.
     */
    @Override
    public void deleteChat(ChatFriend chatFriend) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            BlockListProcessor blockListProcessor = ProcessorFactory.
                    getProcessor(BlockListProcessor.class);
            if (blockListProcessor.isBlocked("0")) {
                new PairLimitDialog(getContext(), this, chatFriend).show();
            } else {
                Intent intent = new Intent(getContext(), ActPersonalChat.class);
                intent.putExtra("chat_friend", chatFriend);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        }
    }

    /**
     * Asks for login first, then shows the add-friend dialog. The request itself is sent from
     * onDismiss.
     */
    @Override
    public void openUser(CacheUser cacheUser) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            showAddFriendDialog(cacheUser);
        }
    }

    /**
     * The network check comes before the login check, so an offline user gets a toast even when
     * logged out.
     */
    @Override
    public void cancelEdit() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
        } else if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            new SmsFriendRequestTask().start(userId);
        }
    }

    /**
     * When logged in, opens ActHeartbeat with the given cached user.
     */
    @Override
    public void followUser(CacheUser cacheUser) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            Intent intent = new Intent(getContext(), ActHeartbeat.class);
            intent.putExtra("cache_user", cacheUser);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * Overrides the entry type read from the intent in initUIData.
     */
    @Override
    public void setPosition(int position) {
        entryType = position;
    }

    /**
     * Returns true only when it launched a page for entry types 0 to 3, so a caller can fall back
     * to its own behaviour on false. For example, type 2 opens the keyword search with type "1"
     * and the by-place title.
     */
    @Override
    public boolean openEntryTypePage() {
        boolean result = false;
        switch (entryType) {
            case 0:
                Intent nearIntent = new Intent(getContext(), ActNearbyUser.class);
                nearIntent.putExtra("is_show_map", false);
                CampusActivityManager.launchIntent(getContext(), nearIntent);
                result = true;
                break;
            case 1:
                Intent schoolIntent = new Intent(getContext(), ActFindFriendByKeyword.class);
                schoolIntent.putExtra("back", true);
                schoolIntent.putExtra("title", getContext().getString(R.string.str_find_friend_by_school));
                schoolIntent.putExtra("type", String.valueOf(0));
                CampusActivityManager.launchIntent(getContext(), schoolIntent);
                result = true;
                break;
            case 2:
                Intent placelIntent = new Intent(getContext(), ActFindFriendByKeyword.class);
                placelIntent.putExtra("back", true);
                placelIntent.putExtra("title", getContext().getString(R.string.str_find_friend_by_place));
                placelIntent.putExtra("page_name", "P_26_4");
                placelIntent.putExtra("type", String.valueOf(1));
                CampusActivityManager.launchIntent(getContext(), placelIntent);
                result = true;
                break;
            case 3:
                Intent intent = new Intent(getContext(), ActNewestRegister.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Opens the live page with the room id from realtimeInfo and the name, avatar and id from
     * cacheUser. It needs both student.realtimeInfo and cacheUser to be loaded.
     */
    @Override
    public void exitEdit() {
        //跳到个人直播间
        Intent intent = new Intent(getContext(), ActCampusLivePre.class);
        intent.putExtra("room_id",String.valueOf(student.realtimeInfo.liveRoomId));
        intent.putExtra("name",cacheUser.name);
        intent.putExtra("avatar",cacheUser.avatar);
        intent.putExtra("userId",cacheUser.userId);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Opens the user space with the loaded student. The chatFriend argument is not used.
     */
    @Override
    public void pinChat(ChatFriend chatFriend) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActUserSpace.class);
        intent.putExtra("cache_student", student);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Opens the signature list for chatFriend.friendId rather than for userId.
     */
    @Override
    public void muteChat(ChatFriend chatFriend) {
        Intent intent = new Intent(getContext(), ActCampusSignatureList.class);
        intent.putExtra("userId", chatFriend.friendId);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * create() is called before the dismiss listener is set, and only once. reset() runs on every
     * show so the previous message and recordings are not sent again.
     */
    private void showAddFriendDialog(CacheUser cacheUser) {
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(getContext());
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
        addFriendDialog.reset();
        addFriendDialog.showWithUser(cacheUser);
    }

    /**
     * Reacts only to the add-friend dialog. The network check comes first, so any dismissal while
     * offline shows a toast. When online, result code 1 sends a normal friend request and 3 sends
     * an SMS request, each with the typed message and recordings. Any other code sends nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == addFriendDialog) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                switch (addFriendDialog.getResultCode()) {
                    case 1:
                        new FriendRequestTask(userId, 0, addFriendDialog.getMessage(), addFriendDialog.getRecordings()).start();
                        break;
                    case 3:
                        new SmsFriendRequestTask(addFriendDialog.getMessage(), addFriendDialog.getRecordings()).start(userId);
                        break;
                }
            } else {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
            }
        }
    }

    /**
     * Opens the edit page with request code 50 and an edit limit of 12. onActivityResult handles
     * the edited friend that comes back.
     */
    @Override
    public void openFriend(Friend friend) {

        Intent intent = new Intent(getContext(), ActCampusEdit.class);
        intent.putExtra("friend", friend);
        intent.putExtra("editLimit", 12);
        CampusActivityManager.launchIntentForResult(getContext(), intent, 50);
    }

    /**
     * Only RESULT_OK with request code 50 is handled. Other request codes, including 59 from
     * blockUser, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 50:
                    final Friend friend = (Friend) data.getSerializableExtra("friend");
                    SetFriendAliasTask task = new SetFriendAliasTask(new SetFriendAliasTask.AliasResultListener() {

                        @Override
                        public void onAliasSet() {
                            // Shows the alias when it is not blank and falls back to the friend's
                            // name otherwise. A failed alias update leaves the view unchanged.
                            if (friend != null) {
                                if (!CommonTextUtils.isBlank(friend.alias)) {
                                    getView().setUserAlias(friend.alias);
                                } else {
                                    getView().setUserAlias(friend.name);
                                }

                            }
                        }

                        @Override
                        public void onAliasFailed() {

                        }
                    });
                    task.startSetAlias(friend);
                    break;
            }
        }
    }

    /**
     * Deletes the friend through UploadManager as a one-item list and shows a progress dialog. The
     * upload callbacks post the dismissal through handler, so the dialog is touched on the
     * presenter's thread.
     */
    @Override
    public void removeFriend(final Friend friend) {
        List<Object> list = new ArrayList<Object>();
        list.add(friend);
        // Read before the delete starts, so the callbacks use the value the friend had when
        // removal began.
        final boolean fromClose = friend.isDeleteCloseFriend();
        showInteractingProgressDialog(R.string.str_process_now);
        UploadManager.getInstance().deleteContents(list, new UploadListener() {

            @Override
            public void onProgress(int progress) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissInteractingProgressDialog();
                    }
                });
                // The photo loading state is shown only for a deletion that is not a close-friend
                // deletion, at progress 0, and while a view is still attached.
                if (!fromClose && progress == 0 && getView()!=null) {
                    getView().showPhotosLoading();
                }
            }

            @Override
            public void onResult(int result) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissInteractingProgressDialog();
                    }
                });

            }
        });
    }

    /**
     * Opens the complaint page for userId with symbol 1.
     */
    @Override
    public void refreshContacts() {
        Intent intent = new Intent(getContext(), ActComplain.class);
        intent.putExtra("userId", userId);
        intent.putExtra("symbol", 1);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * A BaseCloseDialog callback from PairLimitDialog. Only result 0 keeps this page open, opening
     * the chat for the ChatFriend passed as data. Results -1 and -2 show a toast and finish, and
     * any other result just finishes.
     */
    @Override
    public void onResult(int requestCode, int result, Object data) {
        switch (result) {
            case 0:
                ChatFriend chatFriend = (ChatFriend) data;
                Intent intent = new Intent(getContext(), ActPersonalChat.class);
                intent.putExtra("chat_friend", chatFriend);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                getContext().finish();
                break;
            case -2:
                ToastHelper.showToastWithDuration(getContext(), R.string.unknown_error, 0, 1);
                getContext().finish();
                break;
            default:
                getContext().finish();
                break;
        }
    }

    @Override
    public void onCancel(int requestCode) {

    }

    /**
     * Toggles the block state based on the cached blocked flag: unblock with disabled 1, or block
     * with disabled 0. initLoader reuses a loader that already has the same id, so onBlockLoaded
     * destroys it to let the next toggle start fresh.
     */
    @Override
    public void hideMenu() {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            int id;
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("message_type", String.valueOf(2));
            if (blocked) {
                id = R.id.id_unblock;
                bundle.putInt("disabled", 1);
            } else {
                id = R.id.id_block;
                bundle.putInt("disabled", 0);
            }
            showInteractingProgressDialog(R.string.str_campus_handling);
            initLoader(id, bundle, new UserBlockPresenter.BlockUpdateLoader(getContext(), this));
        }
    }

    /**
     * Opens the gift page with request code 59. onActivityResult has no case for that code.
     */
    @Override
    public void blockUser(CacheUser cacheUser) {
        Intent gift = new Intent(getContext(), ActCampusCommdityGift.class);
        gift.putExtra("cache_user",cacheUser);
        CampusActivityManager.launchIntentForResult(getContext(), gift, 59);
    }

    @Override
    public void onBlockFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        onBlockLoaded(loader, data);
    }

    /**
     * On status "0" the block state is read again from the block list processor rather than
     * flipped, so the view follows the stored list. The toast text depends on whether the loader
     * id was the block id or the unblock id.
     */
    @Override
    public void onBlockLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        dismissInteractingProgressDialog();
        int messageId;
        if ("0".equals(data.getStatusCode())) {
            blocked = ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked(userId);
            getView().setFollowed(blocked);
            messageId = (loader.getId() == R.id.id_block) ? R.string.shield_success : R.string.unshield_success;
        } else {
            messageId = (loader.getId() == R.id.id_block) ? R.string.shield_error : R.string.unshield_error;
        }
        ToastHelper.showToastWithDuration(getContext(), messageId, 0, 1);
        destroyLoader(loader.getId());
    }

    /**
     * Asks for confirmation, then removes campusGroupMember through UpdateGroupMembersTask with
     * this presenter as listener. The outcome arrives in onResult(int).
     */
    @Override
    public void scrollToTop() {
        new CustomDialog.Builder(getContext()).setTextContentRes(R.string.str_group_member_delete_message).
                setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<GMember> list = new ArrayList<GMember>();
                        list.add(campusGroupMember);
                        new UpdateGroupMembersTask(list, UserProfilePresenter.this).execute(2);
                    }
                }).setNegativeButtonRes(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).build().show();
    }

    @Override
    public void onProgress(int progress) {
        
    }

    /**
     * Result -1 means no network, and 0 means the member was removed, which also hides the photo
     * count section. Any other value shows the failure toast.
     */
    @Override
    public void onResult(int result) {
        if (result == -1) {
            ToastHelper.showToast(getContext(), R.string.delete_member_fail_no_network, 0);
        } else {
            if (result == 0) {
                ToastHelper.showToastWithDuration(getContext(), R.string.delete_member_success, 0, 1);
                getView().showPhotoCount(View.GONE);
            } else {
                ToastHelper.showToastWithDuration(getContext(), R.string.delete_member_fail, 0, 1);
            }
        }
    }

    /**
     * Does nothing while userId is blank or a buzz is running. When logged in, a cached visitor
     * entry selects BuzzingDeleteLoader and no entry selects BuzzLoader, both under the same
     * loader id. buzzing is set before the start so a second tap is ignored.
     */
    @Override
    public void markRead() {
        if (!CommonTextUtils.isBlank(userId) && !buzzing) {
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
            } else {
                VisitorPresenter visitorService = ProcessorFactory.getProcessor(VisitorPresenter.class);
                CacheVisitor cacheVisitor = visitorService.getCacheVisitor(userId);

                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                buzzing = true;
                if (cacheVisitor == null) {
                    restartLoader(R.id.id_friends_buzzing, bundle, new BuzzLoader(getContext(), this));
                } else {
                    restartLoader(R.id.id_friends_buzzing, bundle, new BuzzingDeleteLoader(getContext(), this));
                }

            }
        }
    }

    /**
     * HTTP code -1 shows no toast. Otherwise status "0" shows success, "2010" shows nothing, and
     * any other status shows failure. buzzing is always cleared and the loader destroyed so
     * markRead can run again.
     */
    static class BuzzLoader extends HTTPDataLoader<Void, UserProfilePresenter> {

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (data.getHttpCode() != -1) {
                if ("0".equals(data.getStatusCode())) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.buzzing_success, 0, 1);
                } else if (!TextUtils.equals("2010", data.getStatusCode())) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.buzzing_failure, 0, 1);
                }
            }
            getPresenter().resetBuzzing();
            getPresenter().destroyLoader(loader.getId());
        }

        public BuzzLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return buzz();
        }

        /**
         * Calls deleteVisitor for the "userId" argument and returns no entity.
         */
        public Void buzz() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            final VisitorPresenter visitorCloudProcessor = ProcessorFactory.
                    getProcessor(VisitorPresenter.class);
            visitorCloudProcessor.deleteVisitor(userId);
            return null;
        }
    }

    private void resetBuzzing() {
        buzzing = false;
    }

    /**
     * Does the same cleanup as BuzzLoader: destroys the loader and clears buzzing so markRead can
     * run again.
     */
    @Override
    public void deliverResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        resetBuzzing();
    }

    /**
     * Called from onContentChange when the accounts table changes. It passes the current userId to
     * the view.
     */
    public void refresh() {
        getView().showStatus(userId);
    }

    /**
     * XOR with 1 flips bit 0 of the visitor's switch value: 0 becomes 1 and 3 becomes 2.
     * Restarting under one fixed id replaces any status request still in flight.
     */
    @Override
    public void openVisitor(CacheVisitor cacheVisitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", cacheVisitor.userId);
        bundle.putInt("status", cacheVisitor.getSwitch_value() ^ 1);
        if (activityOrderTask == null) {
            activityOrderTask = new UserStatusLoader(getContext(), this);
        }
        restartLoader(R.id.id_activity_order, bundle, activityOrderTask);
    }

    /**
     * XOR with 2 flips bit 1 of the switch value: 1 becomes 3 and 3 becomes 1. It shares the
     * loader instance and loader id with openVisitor.
     */
    @Override
    public void removeVisitor(CacheVisitor cacheVisitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", cacheVisitor.userId);
        bundle.putInt("status", cacheVisitor.getSwitch_value() ^ 2);
        if (activityOrderTask == null) {
            activityOrderTask = new UserStatusLoader(getContext(), this);
        }
        restartLoader(R.id.id_activity_order, bundle, activityOrderTask);
    }
}
