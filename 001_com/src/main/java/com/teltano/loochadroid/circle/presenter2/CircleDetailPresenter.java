package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.circle.ActCircleDetail;
import com.teltano.loochadroid.circle.ActTaskList;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.community2.MessageProcessor;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.CircleChatPresenter;
import com.teltano.loochadroid.circle.view.CircleChatView;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class CircleDetailPresenter extends BasePresenter3<CircleChatView> implements CircleChatPresenter<CircleChatView> {

    private String communityId;

    /**
     * Starts at 1 and only grows through refreshData. It is saved and restored so a recreated
     * screen reloads the same number of pages.
     */
    private int pageIndex = 1;

    int unreadCount=0;

    CircleCommunity community;

    boolean jumpPending =false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_index", pageIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        pageIndex = outState.getInt("page_index", 1);
    }

    @Override
    public void initUIData() {
        super.initUIData();
        communityId = getContext().getIntent().getStringExtra("community_id");
        String communityName = getContext().getIntent().getStringExtra("community_name");
        // Without a community id the screen closes and no observer or loader is started.
        if (TextUtils.isEmpty(communityId)){
            ((Activity) getContext()).finish();
        }else{
            getView().setCommunityId(communityId);
            unreadCount = getContext().getIntent().getIntExtra("unread_count", 0);
            getView().setCommunityName(communityName);
            registerContentObserver(getLocalDBQueryUri());
            restartLoader(1, null, cursorCallbacks);
        }
    }

    @Override
    public void onInnerStart() {
        // The network refresh runs on start only until refreshLoaded is set. The local message
        // query is rerun on every start.
        if (!refreshLoaded && needLoadNetDataOnStart()) {
            super.refreshData();
        }
        if (needAutoRefreshDataOnlyOnce()) {
            refreshLoaded = true;
        }
        restartMessageLoader();
    }

    @Override
    public void onDestroy() {
        unregisterAllContentObservers();
        super.onDestroy();
    }

    @Override
    protected void onContentChange(Uri uri) {
        if (uri == getLocalDBQueryUri()) {
            restartMessageLoader();
        }
    }

    @Override
    public void refreshData() {
        // Pulling for more does not hit the network directly. It widens the local window by one
        // page, and onMessagesLoaded then decides whether the server must fill the gap.
        pageIndex ++ ;
        restartMessageLoader();
    }


    private void restartMessageLoader(){
        if (!TextUtils.isEmpty(communityId)) {
            Bundle args = new Bundle();
            args.putString("community_id", communityId);
            args.putInt("page_index", pageIndex);
            restartLoader(R.id.id_circle_chat, args, new MessageCursorLoader(getContext(), this));
        }
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return CommunityUris.messageUri;
    }

    @Override
    public String getLocalDBQuerySelection() {

        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{communityId};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_time";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {

    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        ProcessorFactory.getProcessor(CommunityMessageApi.class).fetchMessagePage(getPageIndex(), communityId);
        // Nothing from this load is returned; onNetDataLoadFinished only ends the loading hint.
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        // the loading hint goes; the messages come through the local query
        super.onNetDataLoadFinished(result);
    }

    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Loader 1 reads the community row that fills the banner, task count and privilege.
            CursorLoader circleLoader = new CursorLoader(getContext());
            circleLoader.setUri(CommunityUris.schoolCommunityUri);
            circleLoader.setSelection("_id = ? ");
            circleLoader.setSelectionArgs(new String[]{communityId});
            return circleLoader;
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor){
            // An empty result leaves community null, which makes banner clicks do nothing.
            if(cursor!=null&&cursor.moveToFirst()){
                community = new CircleCommunity();
                community.fromCursor(cursor);
                getView().setCommunityInfo(community.bannerImg, community.bannerMsg, community.taskCount, community.privilege);
            }
        }

    };

    void onMessagesLoaded(Loader<Cursor> loader, Cursor data) {
        // The loader is discarded once its cursor is delivered. Each page change builds a new
        // loader with fresh args.
        destroyLoader(loader.getId());
        // Fewer cached rows than the requested pages hold: fetch more from the server
        if(data==null||(pageIndex==1)||(data.getCount()>=pageIndex*MessageProcessor.pageSize)){
            onRefreshCompleted();
        }else{
            super.loadMoreData();
        }
        getView().setMessageCursor(data, false);
        // The jump flag is used once. The next message load after it is set scrolls to the unread
        // messages, and later loads only show the count.
        if(jumpPending){
            jumpPending = false;
            getView().jumpToUnread(unreadCount);
        }else{
            getView().showUnreadCount(unreadCount);
        }
    }

    static class MessageCursorLoader extends PresenterDataLoader{

        public MessageCursorLoader(Context context, CircleDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground(){
            return queryMessages();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            forwardCursor(loader, (Cursor) data);
        }

        public Cursor queryMessages(){
            String communityId = getBundleArgs().getString("community_id");
            int pageIndex = getBundleArgs().getInt("page_index");
            // Newest messages of the loaded pages, returned in ascending time order
            String table ="(SELECT * FROM _community_msg WHERE _community_id=? ORDER BY _time DESC LIMIT "+pageIndex*MessageProcessor.pageSize+") ";
            // The database is opened per logged-in user id.
            return DatabaseHelper2.getInstanceForUser(((LoochaCookie.getLoochaUserId()))).getReadableDatabase().rawQuery("SELECT * FROM "+table+" ORDER BY _time ASC ",new String[]{communityId});
        }
        public void forwardCursor(Loader<Cursor> loader, Cursor cursor){
            // If the presenter is gone, the cursor is dropped.
            if (getPresenter() != null) {
                ((CircleDetailPresenter) getPresenter()).onMessagesLoaded(loader, cursor);
            }
        }

    }

    @Override
    public void openDetail(int unreadCount) {
        StatisticsAgentUtil.onEvent(getContext(), "E_35_3_9");
        Intent intent = new Intent(getContext(), ActCircleDetail.class);
        intent.putExtra("community_id", communityId);
        intent.putExtra("is_from_notice", false);
        ((Activity) getContext()).startActivityForResult(intent, 7);
    }

    @Override
    public void onViewClick(int viewId) {
        if(viewId==R.id.id_more||viewId==R.id.id_count){
            StatisticsAgentUtil.onEvent(getContext(), "E_35_3_8");
            Intent intent = new Intent(getContext(), ActTaskList.class);
            intent.putExtra("community_id", communityId);
            getContext().startActivity(intent);
        }else if(viewId==R.id.id_banner){
            if(community!=null){
                // A positive banner id opens the existing banner message. Without one, only
                // privileged users get the screen to create a banner, and others get no action.
                if(ConvertUtil.stringToLong(community.bannerId)>0){
                    StatisticsAgentUtil.onEvent(getContext(), "E_35_3_7");
                    Intent intent = new Intent(getContext(), AppDelegate.getInstance().getHelpActivity());
                    intent.putExtra("message_id", community.bannerId);
                    intent.putExtra("owner_id",communityId);
                    intent.putExtra("can_edit_circle_banner", community.isPrivileged());
                    getContext().startActivity(intent);
                }else if(community.isPrivileged()){
                    Intent intent = new Intent(getContext(), AppDelegate.getInstance().getRoomActivity());
                    CacheSpaceMessage cacheMessage = new CacheSpaceMessage(false);
                    cacheMessage.setSpace_type(11);
                    cacheMessage.setMessage_type(6301);
                    cacheMessage.uploadInfo.activityId = communityId;
                    intent.putExtra("cache_element", cacheMessage);
                    intent.putExtra("hide_select_tag", true);
                    getContext().startActivity(intent);
                }
            }
        }else if(viewId==R.id.id_jump){
            Bundle args = new Bundle();
            args.putString("community_id", communityId);
            args.putInt("unread_count", unreadCount);
            // The unread messages are first marked read on the server. The jump happens only in
            // onMarkReadFinished, after that request returns.
            restartLoader(R.id.id_jump, args, new MarkReadLoader(getContext(), CircleDetailPresenter.this));
        }
    }

    @Override
    public void setJumpPending(boolean jumpPending) {
        this.jumpPending = jumpPending;
    }

    @Override
    public boolean onBackPressed() {
        // Runs off the calling thread. Failures are only printed, and leaving the screen does not
        // wait for the call.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessorFactory.getProcessor(CommunityMessageApi.class).markMessagesRead(communityId);
                } catch (ConnectException e1) {
                    e1.printStackTrace();
                } catch (HttpException e1) {
                    e1.printStackTrace();
                } catch (HttpRequestStatusException e1) {
                    e1.printStackTrace();
                }
            }
        });
        return super.onBackPressed();
    }

    static class MarkReadLoader extends HTTPDataLoader{

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        public MarkReadLoader(Context context, CircleDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return markRead();
        }

        public Void markRead() throws ConnectException, HttpException, HttpRequestStatusException{
            String communityId = getBundleArgs().getString("community_id");
            int count = getBundleArgs().getInt("unread_count");
            ProcessorFactory.getProcessor(CommunityMessageApi.class).fetchUnreadHistory(communityId, count);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((CircleDetailPresenter) getPresenter()).onMarkReadFinished(loader, data);
        }

    }

    public void onMarkReadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data){
        destroyLoader(loader.getId());
        getView().jumpToUnread(unreadCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            getContext().finish();
        }
    }

    @Override
    public void onResume() {
        BackgroundExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                // Cancel before registering as foreground, so notifications already posted for
                // this chat are cleared while it is shown.
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_ID_CIRCLE});

                NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_ID_CIRCLE,communityId);
            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        BackgroundExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                // Unregister first, so notifications arriving after the cancel are no longer
                // treated as foreground for this chat.
                NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_ID_CIRCLE,communityId);
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_ID_CIRCLE});
            }
        });
        super.onPause();
    }
}
