/*
 * Drives a screen for one small classify, chosen by the "infoId" intent extra, and its list of
 * speak messages. initUIData reads the intent, trims a menu item, starts the classify row query
 * and registers for EventBus events; the row's callback fills the header and detail views and may
 * refresh the list. The message list comes from the local database query described by the
 * getLocalDB* methods, plus a hot-message cursor that runs once when the network is skipped.
 * Subscribing, praising and an admin reclassify each run through loaders or an async request and
 * report back through deliverLoadResult, onLoadFinished2 or an inline callback. The EventBus
 * registration in initUIData is paired with unregister in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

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
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NetDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendListView;
import com.teltano.loochadroid.campuscloud.task.GroupSelectLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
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
import com.teltano.loochadroid.util.LoochaNavigation;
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

public class SmallClassifyPresenter2 extends BasePresenter3<RecommendListView> implements LoaderPresenter<RecommendListView>, LoaderResultPresenter<RecommendListView>, NetDataPresenter<RecommendListView>,
        AdapterRecommendInfo.OnMessageActionListener {

    /**
     * Classify id from the intent; every query here uses it as the selection argument, and the
     * values "1" and "23" switch which editor and detail flags are used.
     */
    String infoId;
    /**
     * Read from the "type" extra with default 0; only the value 4 changes which menu item is
     * removed.
     */
    Integer type;
    /**
     * Stays null until the classify cursor delivers a row, so onActionClick and jumpToDetail check
     * it before use.
     */
    CacheSmallClassify smallClassify;
    /**
     * When true, doNetDataLoadingTask returns null without making a request.
     */
    protected boolean skipNetwork;

    /**
     * From the "is_subscription" extra; it forces a list refresh once the classify row loads, even
     * if the row's own subscribe flag is not 1.
     */
    private boolean subscription;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            infoId = intent.getStringExtra("infoId");
            type = intent.getIntExtra("type", 0);
            subscription = intent.getBooleanExtra("is_subscription", false);
        }
        // With the default type 0, item 0 is removed; with type 4, item 8 is removed instead.
        if (type != 4) {
            getView().removeItem(0);
        } else {
            getView().removeItem(8);
        }
        getView().showTip(infoId);
        // Starts the classify row query; the result arrives later in smallClassifyLoader, not
        // before this method returns.
        restartLoader(R.id.id_schoolmate_content, null, smallClassifyLoader);
        // An exception from registering, such as EventBus rejecting a second registration of this
        // instance, is swallowed so UI setup still completes.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * Only resend-speak-message events are handled; events with any other action are ignored.
     * Status 0 closes the progress dialog and refreshes when online, and any other status opens a
     * please-wait dialog. It runs on the main thread because it touches dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent status) {
        if (TextUtils.equals(status.getAction(), BroadcastActions.resendSpeakMessageAction)) {
            if (status.getStatus() == 0) {
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    refreshData();
                }
                dismissInteractingProgressDialog();
            } else {
                showInteractingProgressDialog(R.string.please_wait);
            }
        }
    }

    /**
     * Makes sure the hot-message cache loader starts at most once per presenter, on the first
     * setSkipNetwork(true).
     */
    private boolean pendingCacheLoad = true;

    private void loadCacheData() {
        if (pendingCacheLoad) {
            restartLoader(R.id.id_load_cache_data, null, messageLoader);
            pendingCacheLoad = false;
        }
    }

    /**
     * Loads the single classify row whose _id equals infoId.
     */
    private LoaderManager.LoaderCallbacks<Cursor> smallClassifyLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            bindSmallClassify(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.smallClassifyQueryUri);
            cursorLoader.setSelection("_id =? ");
            cursorLoader.setSelectionArgs(new String[]{infoId});
            return cursorLoader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void bindSmallClassify(Loader<Cursor> loader, Cursor cursor) {
            // Only the first row is read; an empty or null cursor leaves smallClassify null and
            // the views unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                smallClassify = new CacheSmallClassify();
                smallClassify.fromCursor(cursor);
                // The first argument is true only for classify "1"; the counts are passed as
                // strings, so a count of 12 becomes "12".
                getView().showSearchResult(TextUtils.equals(infoId, "1"), smallClassify.name, smallClassify.des, String.valueOf(smallClassify.scount),
                        String.valueOf(smallClassify.mcount), smallClassify.icon,smallClassify.background);
                getView().showDetail(String.valueOf(smallClassify.vCount), String.valueOf(smallClassify.mcount), smallClassify.des, smallClassify.announceMessage);
                // subcribe is a nullable Integer, so it is null-checked before unboxing; the list
                // refreshes when the row says 1 or the intent flag is set.
                if ((smallClassify.subcribe != null && smallClassify.subcribe == 1) || subscription) {
                    getView().refreshList();
                }
            }
        }
    };

    /**
     * Loads hot messages (_hot = 1, _flag = 2) of this classify, pinned ones (_top) first; they
     * are handed to the view with the last flag true, unlike the full list in
     * onLocalDBQueryFinished.
     */
    LoaderManager.LoaderCallbacks<Cursor> messageLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            bindMessages(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.speakMessageHotQueryUri);
            cursorLoader.setSelection("_small_classify_id =? and _flag=2 and _hot = 1 ");
            cursorLoader.setSelectionArgs(new String[]{infoId});
            cursorLoader.setSortOrder("_top DESC");
            return cursorLoader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void bindMessages(Loader<Cursor> loader, Cursor cursor) {
            // An empty result is ignored, so the list already shown stays in place.
            if (cursor != null && cursor.moveToFirst()) {
                getView().setRecommendData(cursor, false, true);
            }
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Requests a count for the current page and classify; the returned entity is later cast to
        // Integer in onNetDataLoadFinished.
        return skipNetwork ? null : ProcessorFactory.getProcessor(SpeakMessageService.class).getSpeakReplyCount(getPageIndex(), infoId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        if (entityWrapper != null && entityWrapper.getEntity() != null) {
            // The cast expects the Integer produced by getSpeakReplyCount; a null wrapper or
            // entity selects nothing.
            getView().selectItem((Integer) entityWrapper.getEntity());
        }
    }

    @Override
    public void onActionClick(int actionId) {
        switch (actionId) {
            // Classify ids "1" and "23" use the topic editor, and every other id uses the
            // rich-media editor, which gets the classify id and name only once the row has loaded.
            // For example, infoId "23" opens ActTopicEditor with edit_type 3 and tag 23.
            case R.id.id_publish:
                Intent intent = new Intent();
                if (!TextUtils.equals(infoId, String.valueOf(1)) && !TextUtils.equals(infoId, String.valueOf(23))) {
                    intent.setClass(getContext(), ActRichMediaEditor.class);
                    if (smallClassify != null) {
                        intent.putExtra("cache_menu_id", String.valueOf(smallClassify.id));
                        intent.putExtra("cache_menu_name", smallClassify.name);
                    }
                } else {
                    intent.setClass(getContext(), ActTopicEditor.class);
                    intent.putExtra("edit_type", TextUtils.equals(infoId, String.valueOf(1)) ? 2 : 3);
                    intent.putExtra("tag", ConvertUtil.stringToLong(infoId));
                }
                // The empty state is shown before the editor is launched.
                getView().showEmptyState();
                CampusActivityManager.launchIntent(getContext(), intent);
                StatisticsAgentUtil.onEvent(getContext(), "E_36_7_6");
                break;
            // Opens the announcement for the loaded classify with owner "0"; before the row has
            // loaded, the tap does nothing.
            case R.id.id_text:
                if (smallClassify != null) {
                    Intent fIntent = new Intent(getContext(), ActCircleAnnounceDetail.class);
                    fIntent.putExtra("message_id", String.valueOf(smallClassify.announceId));
                    fIntent.putExtra("owner_id", "0");
                    CampusActivityManager.launchIntent(getContext(), fIntent);
                    StatisticsAgentUtil.onEvent(getContext(), "E_36_7_4");
                }
                break;
            case R.id.id_subscription:
                StatisticsAgentUtil.onEvent(getContext(), "E_36_2_1");
                subscribe();
                break;
            default:
                break;
        }
    }


    /**
     * This URI, with the selection, arguments and sort order below, defines the full message list
     * whose results reach onLocalDBQueryFinished.
     */
    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.speakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Pinned messages come first, and within them lower _status values come first.
        return "_top DESC ,_status ASC ";
    }

    @Override
    public String getLocalDBQuerySelection() {
        // Unlike the hot-message query, this one does not filter on _hot, so it returns every
        // _flag = 2 message of the classify.
        return "_small_classify_id =? and _flag=2";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{infoId};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        // An empty cursor keeps the current list; otherwise the view gets the cursor with both
        // flags false.
        if (data != null && data.moveToFirst()) {
            getView().setRecommendData(data, false, false);
        }
    }

    /**
     * Sends the classify id, parsed to a long, as the group id with select_type 1 to a
     * GroupSelectLoader that holds this presenter; deliverLoadResult handles a result that reports
     * a status code.
     */
    public void subscribe() {
        Bundle extras = new Bundle();
        extras.putLong("group_Id", ConvertUtil.stringToLong(infoId));
        extras.putInt("select_type", 1);
        restartLoader(R.id.id_subcribe_smallclassify, extras, new GroupSelectLoader(this.getContext(), this));
    }

    @Override
    public void setSkipNetwork(boolean skipNetwork) {
        this.skipNetwork = skipNetwork;
        if (skipNetwork) {
            loadCacheData();
        }
        if (getView().getRecommendInfo() != null && getView().getRecommendInfo().getCount() == 0) {
            refreshData();
        }
    }

    @Override
    public void jumpToHead(CacheSpeakMessage message) {
        jumpToDetail(message);
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage message) {
        // Message type 3 opens the funny test. Otherwise message types 15, 17 and 18 open the
        // common detail, template 4 opens the redirect URL, and everything else opens the general
        // message detail. The boolean passed is true when the message's classify id is "1" or
        // "23".
        switch (message.getType()) {
            case 3:
                CampusActivityManager.openFunnyTest(getContext(), message.msgId, message.getSpaceOwnerId(),
                        String.valueOf(message.userId), message.mediaContent.photo_1_url, message.redirect);
                break;
            default:
                if (message.getMessageType() == 17 || message.getMessageType() == 18 || message.getMessageType() == 15) {
                    CampusActivityManager.openCommonDetailByType(getContext(), message.msgId, TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23)), message.getClassifyId(),"tucaoList");
                } else if(message.getTemplate()==4){
                    LoochaNavigation.openUrl(getContext(),message.redirect);
                }
                else {
                    // Reads the activity id from smallClassify, which is set only once the
                    // classify row has loaded; a tap before then passes no activity id.
                    CampusActivityManager.openMessageDetail(getContext(), message.getMessageType(), message.getSpaceType(), message.msgId,
                            message.getSpaceOwnerId(), smallClassify != null ? String.valueOf(smallClassify.getActivityId()) : null, message.mediaContent.photo_1_url,
                            ConvertUtil.stringToInt(message.mediaContent.photo_1_w), ConvertUtil.stringToInt(message.mediaContent.photo_1_h),
                            message.redirect, -1, message.getSpaceOwnerId(), message.isVideo(), TextUtils.equals(message.getClassifyId(), String.valueOf(1))
                                    || TextUtils.equals(message.getClassifyId(), String.valueOf(23)), message.getClassifyId(),"tucaoList");
                }
                break;
        }
    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage message) {
        // Only a message whose anony is not 0 opens a profile; anony 0 ignores the tap.
        if (message.anony != 0) {
            CacheUser cacheUser = new CacheUser(message.userId, message.getName(), message.getAvatar());
            ApplicationUtil.openUserPage(getContext(), cacheUser);
        }
    }

    @Override
    public boolean showHotArea() {
        // The hot area is always shown for this screen.
        return true;
    }

    @Override
    public void deliverLoadResult(Loader loader, EntityWrapper wrapper) {
        // The loader is destroyed first, so the next subscribe starts a new one. Status "0"
        // refreshes the list and shows a success toast; a failure shows a toast only to a
        // logged-in user.
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            getView().refreshList();
            ToastHelper.showToast(getContext(), R.string.str_subcribe_sucess, Toast.LENGTH_SHORT, 1);
        } else {
            if (LoochaCookie.isLoggedIn()) {
                ToastHelper.showToast(getContext(), R.string.str_action_failed, Toast.LENGTH_SHORT, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 84 with RESULT_OK is handled. It takes the new classify id from the
        // result and the adapter's selected message, posts an admin type change with type 4 and,
        // on success, updates the local row.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 84:
                    if (data != null) {
                        final String smallClassifyId = data.getStringExtra("smallclassify_id");
                        CacheSpeakMessage selected = getView().getRecommendInfo().getSelectedMessage();
                        if (selected != null) {
                            // The message captured here is the one updated, even if the selection
                            // changes before the response arrives.
                            final CacheSpeakMessage finalSelected = selected;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("user_id", LoochaCookie.getLoochaUserId());
                            params.put("other_user_id", String.valueOf(0));
                            params.put("message_id", selected.getMessageId());
                            params.put("classify_id", smallClassifyId);
                            params.put("type", String.valueOf(4));
                            ServerRequest.postAsync(ApiUrlConstants.adminChangeType(), params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                                @Override
                                public void onResult(EntityWrapper<BaseServerResponse> result) {
                                    // The generic result handler runs for every response,
                                    // successful or not; the local update below runs only on HTTP
                                    // 200 with status "0".
                                    MessageRecommendAction.handleResult(result.getHttpCode(), result.getStatusCode(), 2);
                                    if (result.getHttpCode() == 200 && TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
                                        // The database write runs on the DatabaseTasks executor
                                        // rather than in the request callback.
                                        DatabaseTasks.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the id, the new classify id and flag 2 are
                                                // set on the object saved.
                                                CacheSpeakMessage cache = new CacheSpeakMessage();
                                                cache.id = finalSelected.id;
                                                cache.setClassifyId(Long.valueOf(smallClassifyId));
                                                cache.flag = 2;
                                                try {
                                                    ProcessorFactory.getProcessor(SpeakMessageService.class).saveSpeakMessage(cache,
                                                            DatabaseHelper2.getInstance().getWritableDatabase());
                                                    // Notifies the same URI the full-list query uses, so
                                                    // observers of that list can see the moved message.
                                                    LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.speakMessageQueryUri, null);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // Destroys the finished loader so the next praise request, which reuses id_praise_message,
        // starts fresh.
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(64))) {

        }
    }

    @Override
    public void requestData(String messageId, boolean isPraise, Class<? extends EntityProcessor> clazz) {
        // Packs the message id and praise flag; the processor class is added only when one is
        // given. The MessageProcessLoader receives this presenter along with the arguments.
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        args.putBoolean("topic_type", isPraise);
        if (clazz != null) {
            args.putSerializable("processor_class", clazz);
        }
        this.restartLoader(R.id.id_praise_message, args, new MessageProcessLoader(this.getContext(), this));
    }
}
