/*
 * Presenter for a classify detail screen: it reads the classify id from the launching intent and
 * loads that classify's row from the content provider to fill the header and info area. It feeds
 * the view cursors of the classify's messages from the local database, through the base class's
 * local-query hooks and a separate hot-message loader. It also fetches a reply count from the
 * server for the empty state, and routes item and button taps to detail pages, user profiles,
 * editors, subscription and a move-to-other-classify request. classifyId is set in initUIData and
 * used by every query, so initUIData must run before any loader starts. classify stays null until
 * its loader delivers a row, and taps that need it do nothing until then. StatusEvent posts on
 * EventBus show or dismiss a progress dialog and trigger a refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSmallClassify;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCircleAnnounceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActTopicEditor;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SwitchStatePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendSearchView;
import com.teltano.loochadroid.campuscloud.task.GroupSelectLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.MessageRecommendAction;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifyDetailPresenter extends BasePresenter3<RecommendSearchView> implements
        LoaderPresenter<RecommendSearchView>, LoaderResultPresenter<RecommendSearchView>, SwitchStatePresenter<RecommendSearchView>, AdapterRecommendInfo.OnMessageActionListener {

    /**
     * Taken from the intent's "infoId" extra; it is the only selection argument of the classify,
     * hot-message and local message queries.
     */
    String classifyId;
    /**
     * Null until classifyInfoCallbacks finishes; every reader checks for null before use.
     */
    CacheSmallClassify classify ;
    /**
     * Set by setChecked; when true, doNetDataLoadingTask returns null instead of making a request.
     */
    protected boolean noMoreData;
    /**
     * One-shot guard for loadCachedData; it starts true and is never reset, so the hot loader
     * starts at most once per presenter.
     */
    private boolean firstLoad = true;
    /**
     * Read from the "is_subscription" extra; when true the header load clears the search history
     * even if the row's subcribe flag is not 1.
     */
    private boolean isSubscription;

    /**
     * Loads the single classify row whose _id equals classifyId and pushes its fields to the
     * header and info views.
     */
    private LoaderManager.LoaderCallbacks<Cursor> classifyInfoCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            // An empty cursor leaves classify null and the views untouched.
            if (data != null && data.moveToFirst()) {
                classify = new CacheSmallClassify();
                classify.fromCursor(data);
                getView().showClassifyHeader(classify.name, classify.background, classify.des, String.valueOf(classify.mcount));
                getView().showClassifyInfo(String.valueOf(classify.vCount), String.valueOf(classify.mcount),classify.des,classify.announceMessage);
                // && binds tighter than ||, so this reads as (subcribe is 1) or isSubscription;
                // the null check keeps the Integer comparison from throwing when subcribe is null.
                if (classify.subcribe != null && classify.subcribe == 1 || isSubscription) {
                    getView().clearSearchHistory();
                }
            }

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(ClassifyDetailPresenter.this.getContext());
            loader.setUri(ContentUris2.smallClassifyQueryUri);
            loader.setSelection("_id = ? ");
            loader.setSelectionArgs(new String[]{classifyId});
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };


    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            classifyId = intent.getStringExtra("infoId");
            isSubscription = intent.getBooleanExtra("is_subscription",false);
        }
        // Uses the fixed id R.id.id_schoolmate_content, so calling initUIData again replaces the
        // earlier classify load rather than adding a second one.
        restartLoader(R.id.id_schoolmate_content, null, classifyInfoCallbacks);
        // EventBus throws if the same object is registered twice; catching it keeps a repeated
        // initUIData from crashing. onDestroy unregisters.
        try {
            EventBus.getDefault().register( this);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so it can touch dialogs directly. Status 0 refreshes, only
     * when a network is connected, and dismisses the dialog; any other status shows the "please
     * wait" dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event){
        if (TextUtils.equals(event.getAction(), BroadcastActions.updateStatusAction)){

            if (event.getStatus() == 0){
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    refreshData();
                }
                dismissInteractingProgressDialog();
            }else{
                showInteractingProgressDialog(R.string.please_wait);
            }
        }

    }



    /**
     * Called from setChecked(true), which can repeat; the flag turns later calls into no-ops.
     */
    private void loadCachedData(){
        if(firstLoad){
            restartLoader(R.id.id_load_cache_data, null, hotMessageCallbacks);
            firstLoad = false;
        }
    }



    /**
     * Runs the reply-count request for the current page of this classify; once noMoreData is true
     * it returns null and makes no request.
     */
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return noMoreData ? null : ProcessorFactory.getProcessor(SpeakMessageService.class).
                getSpeakReplyCount(getPageIndex(), classifyId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // A null result, including the one returned when noMoreData is true, leaves the empty
        // state as it is. The cast to int unboxes, so the entity must be an Integer.
        if (entityWrapper != null && entityWrapper.getEntity() != null) {
            getView().showEmptyState((int) entityWrapper.getEntity());
        }
    }

    @Override
    public void jumpToHead(CacheSpeakMessage cacheSpeakMessage) {
        jumpToDetail(cacheSpeakMessage);
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage cacheSpeakMessage) {
        // Message types 15, 17 and 18 open the common detail page; the boolean is true when the
        // message's classify id is "1" or "23". Template 4 opens the redirect in a web view;
        // everything else goes to the generic message detail.
        if(cacheSpeakMessage.getMessageType() == 17 || cacheSpeakMessage.getMessageType() == 18 || cacheSpeakMessage.getMessageType() == 15) {
            CampusActivityManager.openCommonDetailByType(getContext(), cacheSpeakMessage.msgId,TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)),cacheSpeakMessage.getClassifyId(),"themePost");
        }else if(cacheSpeakMessage.getTemplate() == 4){
            Intent intent = new Intent(getContext(),ActWebView.class);
            intent.putExtra("intent_url",cacheSpeakMessage.redirect);
            CampusActivityManager.launchIntent(getContext(), intent);
        }else{
            CampusActivityManager.openMessageDetail(getContext(),
                    cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId,
                    cacheSpeakMessage.getSpaceOwnerId(), classify != null ? String.valueOf(classify.getActivityId()) : null,cacheSpeakMessage.mediaContent.photo_1_url,
                    ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                    ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h),
                    cacheSpeakMessage.redirect,-1,cacheSpeakMessage.getSpaceOwnerId(),cacheSpeakMessage.isVideo(),
                    TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)),cacheSpeakMessage.getClassifyId(),"themePost");
        }
    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage cacheSpeakMessage) {
        // A CacheUser is built from the message's user id, name and avatar, and a profile opens
        // only when the anony field is non-zero.
        if (!(cacheSpeakMessage.anony == 0)) {
            CacheUser user = new CacheUser(cacheSpeakMessage.userId, cacheSpeakMessage.getName(), cacheSpeakMessage.getAvatar());
            ApplicationUtil.openUserPage(getContext(), user);
        }
    }

    @Override
    public boolean showHotArea() {
        return true;
    }

    /**
     * Loads the classify's messages with _flag=2 and _hot = 1, highest _top first. It is started
     * only through loadCachedData and passes true as the third setSearchData argument, where the
     * main local query passes false.
     */
    LoaderManager.LoaderCallbacks<Cursor> hotMessageCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                getView().setSearchData(data,false,true);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(ClassifyDetailPresenter.this.getContext());
            loader.setUri(ContentUris2.speakMessageHotQueryUri);
            loader.setSelection("_small_classify_id =? and _flag=2 and _hot = 1 ");
            loader.setSelectionArgs(new String[]{classifyId});
            loader.setSortOrder("_top DESC");
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    /**
     * Dispatches a tapped view id. The head background and announcement cases need a loaded
     * classify; a tap before that does nothing.
     */
    @Override
    public void setState(int viewId) {
        switch (viewId) {
            case R.id.id_subscription:
                subscribe();
                break;
            case R.id.id_head_bg:
                Intent intent;
                if (classify != null) {
                    intent = new Intent(getContext(), ActCampusYoungPre.class);
                    intent.putExtra("group_Id", String.valueOf(0));
                    intent.putExtra("activity_id", String.valueOf(classify.activity_id));
                    CampusActivityManager.launchIntent(getContext(),intent);
                }
                break;
            case R.id.id_text:
                if (classify != null) {
                    intent = new Intent(getContext(), ActCircleAnnounceDetail.class);
                    intent.putExtra("message_id", String.valueOf(classify.announceId));
                    intent.putExtra("owner_id","0");
                    CampusActivityManager.launchIntent(getContext(),intent);
                    StatisticsAgentUtil.onEvent(getContext(),"E_36_7_4");
                }
                break;
            case R.id.id_publish:
                intent = new Intent();
                // Classify ids "1" and "23" open the topic editor with edit_type 2 or 3
                // respectively, tagged with the id as a long. For example, with classifyId "23"
                // the extras are edit_type=3 and tag=23L. Any other id opens the rich-media
                // editor.
                if (TextUtils.equals(classifyId,String.valueOf(1)) || TextUtils.equals(classifyId,String.valueOf(23)) ) {
                    intent.setClass(getContext(),ActTopicEditor.class);
                    intent.putExtra("edit_type", TextUtils.equals(classifyId,String.valueOf(1))?2:3);
                    intent.putExtra("tag",ConvertUtil.stringToLong(classifyId));
                }else {
                    intent.setClass(getContext(), ActRichMediaEditor.class);
                    if(classify != null){
                        intent.putExtra("cache_menu_id", String.valueOf(classify.id));
                        intent.putExtra("cache_menu_name", classify.name);
                    }
                }
                // The view's recycler is reset before the editor is launched.
                getView().initRecyclerView();
                CampusActivityManager.launchIntent(getContext(), intent);
                StatisticsAgentUtil.onEvent(getContext(),"E_36_7_6");
                break;
        }
    }

    /**
     * 加入群组
     */
    public void subscribe() {
        // Passes the classify id as group_Id with select_type 1 to GroupSelectLoader. The fixed
        // loader id means a repeated tap restarts the pending subscribe load instead of running
        // two.
        Bundle bundle = new Bundle();
        bundle.putLong("group_Id", ConvertUtil.stringToLong(classifyId));
        bundle.putInt("select_type", 1);
        restartLoader(R.id.id_subcribe_smallclassify, bundle, new GroupSelectLoader(getContext(),
                this));
    }


    /**
     * pagingDone is kept in noMoreData. When it is true, the cached hot messages load once.
     * Whenever the view's current list exists but holds zero rows, a refresh is requested whatever
     * pagingDone is.
     */
    @Override
    public void setChecked(boolean pagingDone) {
        this.noMoreData = pagingDone;
        if (pagingDone) {
            loadCachedData();
        }
        if(getView().getSearchInfo() != null && getView().getSearchInfo().getCount() == 0){
            refreshData();
        }
    }

    /**
     * The local-query hooks describe the main message list: this classify's messages with _flag=2,
     * sorted by _top descending, then _status ascending, then _local descending.
     */
    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.speakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_small_classify_id =? and _flag=2";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{classifyId};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_top DESC ,_status ASC ,_local DESC ";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // An empty cursor does not reach the view, so the list already shown stays in place.
        if (cursor != null && cursor.moveToFirst()) {
            getView().setSearchData(cursor, false, false);
        }
    }

    /**
     * Handles the subscribe result. The loader is destroyed by id so it does not deliver again.
     * Status "0" clears the search history and shows the success toast. A failure toast appears
     * only when a user is logged in.
     */
    @Override
    public void deliverLoadResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
            getView().clearSearchHistory();
            ToastHelper.showToastWithDuration(getContext(),R.string.str_subcribe_sucess,0,1);
        } else {
            if(LoochaCookie.isLoggedIn())
            ToastHelper.showToastWithDuration(getContext(),R.string.str_action_failed,0,1);
        }
    }

    @Override
    public void onDestroy(){
        // Pairs with the registration in initUIData so the event bus no longer holds this
        // presenter.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK (-1) for request code 84; a missing result intent ends here.
        if(resultCode == -1 && requestCode == 84){
            if(data == null){
                return;
            }
            // This local shadows the field: the request and database update below use the classify
            // id chosen in the returned screen, not this screen's classifyId.
            final String classifyId = data.getStringExtra("smallclassify_id");
            // The message selected in the view before the other screen opened; with no selection
            // nothing is sent.
            final CacheSpeakMessage speakMessage = getView().getSearchInfo().getSelectedMessage();
            if(speakMessage != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", LoochaCookie.getLoochaUserId());
                params.put("other_user_id", String.valueOf(0));
                params.put("message_id", speakMessage.getMessageId());
                params.put("classify_id", classifyId);
                params.put("type", String.valueOf(4));
                ServerRequest.postAsync(ApiUrlConstants.adminChangeType(),
                        params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> baseServerResponseEntityWrapper) {

                                // The result is always passed to MessageRecommendAction first,
                                // which happens whether or not the request succeeded.
                                MessageRecommendAction.handleResult(baseServerResponseEntityWrapper.getHttpCode(),
                                        baseServerResponseEntityWrapper.getStatusCode(),2);
                                // The local copy is updated only when the HTTP code is 200 and the
                                // status code is "0".
                                if (baseServerResponseEntityWrapper.getHttpCode() == 200 &&
                                        TextUtils.equals(baseServerResponseEntityWrapper.getStatusCode(), String.valueOf(0))) {
                                    // The write runs on the DatabaseTasks executor, off the
                                    // callback thread.
                                    DatabaseTasks.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the row id, the new classify id and flag 2 are
                                            // set on a fresh object before it is saved. Notifying
                                            // speakMessageQueryUri afterwards makes cursor loaders
                                            // observing that URI reload, so the moved message
                                            // drops out of this classify's list.
                                            CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
                                            cacheSpeakMessage.id = speakMessage.id;
                                            cacheSpeakMessage.setClassifyId(Long.valueOf(classifyId));
                                            cacheSpeakMessage.flag = 2;
                                            try {
                                                ProcessorFactory.getProcessor(SpeakMessageService.class).saveSpeakMessage(cacheSpeakMessage,
                                                        DatabaseHelper2.getInstance().getWritableDatabase());
                                                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.speakMessageQueryUri, null);
                                            }catch (Exception e1){
                                                e1.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            }
                        });
            }
        }
    }



    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        // The message-process loader is destroyed once it delivers, so the fixed id can be reused
        // by the next request.
        destroyLoader(loader.getId());
        if(entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(64))){
        }
    }


    @Override
    public void requestData(String messageId,boolean replayType, Class<? extends EntityProcessor> entityProcessorClass) {
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        bundle.putBoolean("topic_type", replayType);
        if (entityProcessorClass != null) {
            bundle.putSerializable("processor_class", entityProcessorClass);
        }
        restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(),
                this));
    }
}
