/*
 * Shows one topic message and its comment list. initUIData reads the message id from the launching
 * intent and finishes the activity when the id is missing; otherwise it starts a cursor loader for
 * the message row and registers on EventBus. When the local comment query finishes, a second
 * loader fetches the ids that the view marks as selected. Each user action (praise, share, floor
 * reply, comment praise, report, resend) packs ids into a Bundle and runs a loader subclass that
 * does its work through a ProcessorFactory processor. The loader then calls back into the
 * presenter, which destroys that loader and updates the view. Subclasses supply the message type
 * and the comment service class.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeCommentPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeDataView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * E is the message type, F the comment type, and V a view bound to both; implementing
 * ShareCallback lets the share dialog report back through onShareResult.
 */
public abstract class ListDataPresenter<E extends CacheSpaceBase, F extends CacheThemeComment, V extends ThemeDataView<E, F>>
    extends BasePresenter3<V>
    implements ShareCallback,
    ThemeCommentPresenter2<F, V> {

    /**
     * Read only in reportComment, where a non-null value copies its id into the comment's space
     * info; this class never assigns it.
     */
    protected SmallClassify classify;
    /**
     * Key for every query and loader bundle here; it comes from the "message_id" intent extra and
     * is written back in onSaveInstanceState.
     */
    protected String messageId;
    protected String sourceFlag;
    /**
     * Last Boolean reported by onNetDataLoadFinished; it keeps its previous value when the entity
     * is not a Boolean.
     */
    protected boolean loaded = false;
    /**
     * Created lazily by createMessage on the first cursor row and refilled in place afterwards; if
     * it is already set before initUIData it is shown at once, and share and showCommentMenu do
     * nothing while it is null.
     */
    protected E message;
    protected AdminActionMenu adminDialog;
    private ShareDialog shareDialog;

    @Override
    public void initUIData() {
        super.initUIData();
        // The intent must be read before the empty check below, which depends on messageId.
        readIntentExtras();
        if (TextUtils.isEmpty(messageId)) {
            // A null or empty id ends the screen before any loader starts or any EventBus
            // registration happens.
            getContext().finish();
        } else {
            if (null != message) {
                getView().setItem(message);
            }
            // cursorCallback loads the single message row described by getCursorUri,
            // getCursorSelection and getCursorSelectionArgs.
            initLoader(R.id.id_topic_db, null, cursorCallback);
            try {
                // Any exception is swallowed; EventBus, for example, throws when the same
                // subscriber is registered twice.
                EventBus.getDefault().register(this);
            } catch (Exception e) {
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        // After a login the message cursor loader is restarted and the data refreshed, so content
        // that depends on the user is reloaded.
        if (TextUtils.equals(msg, BroadcastActions.loginSuccessAction)) {
            restartCursorLoaderCallback();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent event) {
        // Only the pay-status action triggers a refresh; other CodeEvents are ignored.
        if (TextUtils.equals(event.getAction(),BroadcastActions.payStatusAction)) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        // This runs even when initUIData finished early without registering.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void readIntentExtras() {
        Intent intent = getContext().getIntent();
        if (null != intent) {
            messageId = intent.getStringExtra("message_id");
            // Stored as read, with the same odd extra key; this class does not read it again.
            sourceFlag = intent.getStringExtra("_v_f");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved only when present, because Bundle keys with null values carry no use
        // here.
        if (null != messageId) {
            outState.putString("message_id", messageId);
        }
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // Only a Boolean entity changes loaded and edit mode; any other payload leaves both as
        // they were.
        if (null != entityWrapper.getEntity() && entityWrapper.getEntity() instanceof Boolean) {
            loaded = (Boolean) entityWrapper.getEntity();
            getView().setEditMode(loaded);
        }
        // This also fires when the entity was not a Boolean, as long as an earlier load had set
        // loaded to true.
        if (loaded) {
            getView().showMessage("");
        }
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.themeCommentQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // Placeholders are bound in order by getLocalDBQuerySelectionArgs.
        return "_flag = ? AND _replied_msg_id = ?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // For messageId "42" the arguments are {"0", "42"}, which selects rows whose _flag is 0
        // and that reply to message 42.
        return new String[]{String.valueOf(0), messageId};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Newest comments come first.
        return "_create_time DESC ";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursor(cursor, false);
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        // initLoader reuses a live loader with this id, but onCommentIdsLoaded destroys it, so
        // each later query result starts a fresh id lookup.
        initLoader(R.id.id_comment_id_set, bundle, new CommentIdsLoader(getContext(), this));
    }

    @Override
    public void onShareResult(String cacheSpaceId, Object adapter) {
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        // restartLoader replaces any pending share loader so the latest messageId is used; the
        // background step calls onShareMessage.
        restartLoader(R.id.id_share_complete, bundle, new ShareLoader(getContext(), this));
    }

    @Override
    public void onShareResult(String jsonObject, int action) {
    }

    /**
     * Runs onShareMessage off the main thread, then destroys itself; it produces no result.
     */
    static class ShareLoader extends PresenterDataLoader {

        public ShareLoader(Context context, ListDataPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return shareMessage();
        }

        public Void shareMessage() {
            String messageId = getBundleArgs().getString("message_id");
            ((ListDataPresenter) getPresenter()).onShareMessage(messageId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onShareFinished(loader, (Void) o);
        }

        /**
         * Only cleans up the loader id, so the same id can be restarted on the next share.
         */
        public void onShareFinished(Loader<Void> loader, Void unused) {
            ((ListDataPresenter) getPresenter()).destroyLoader(loader.getId());
        }

    }

    /**
     * Fetches the comment ids for the message through the service class that the concrete
     * presenter returns from getCommentProcessorClass.
     */
    static class CommentIdsLoader extends PresenterDataLoader {

        public CommentIdsLoader(Context context, ListDataPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadCommentIds();
        }

        public Set<String> loadCommentIds() {
            String messageId = getBundleArgs().getString("message_id");
            Class<?> processorClass = ((ListDataPresenter) getPresenter()).getCommentProcessorClass();
            TopicCommentService topicCommentsService = (TopicCommentService) ProcessorFactory.getProcessor(processorClass);
            // The processor from ProcessorFactory is cast to TopicCommentService, so
            // getCommentProcessorClass must name a TopicCommentService type.
            return topicCommentsService.getCommentIds(messageId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onCommentIdsFinished(loader, (Set<String>) o);
        }

        public void onCommentIdsFinished(Loader<Set<String>> loader, Set<String> strings) {
            ((ListDataPresenter) getPresenter()).onCommentIdsLoaded(loader, strings);
        }


    }

    void onCommentIdsLoaded(Loader<Set<String>> loader, Set<String> strings) {
        // The loader is destroyed before the view update so that the initLoader call in
        // onLocalDBQueryFinished creates a new one next time.
        destroyLoader(loader.getId());
        getView().setSelectedIds(strings);
    }

    /**
     * Hook for subclasses that runs on the ShareLoader background thread; it does nothing by
     * default.
     */
    public void onShareMessage(String messageId) {
    }

    protected Uri getCursorUri() {
        return ContentUris2.themeDetailQueryUri;
    }

    protected String getCursorSelection() {
        // The message detail row is matched by primary key against messageId.
        return "_id = ?";
    }

    protected String[] getCursorSelectionArgs() {
        return new String[]{messageId};
    }

    /**
     * Raw LoaderCallbacks that build a CursorLoader from the overridable cursor methods, with a
     * null projection that returns all columns.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cursorCallback = new LoaderManager.LoaderCallbacks() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(getCursorUri());
            cursorLoader.setProjection(null);
            cursorLoader.setSelection(getCursorSelection());
            cursorLoader.setSelectionArgs(getCursorSelectionArgs());
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            // Only the first row is used; an empty or null cursor leaves the message and view
            // unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                if (null == message) {
                    message = createMessage();
                }
                // The existing instance is refilled rather than replaced, so references already
                // handed to the view stay current.
                message.fromCursor(cursor);
                getView().setItem(message);
            }
        }

    };

    @Override
    public void praise() {
        if (LoochaCookie.isLoggedIn()) {
            // The view data is cleared before the praise request starts; without a login the user
            // is sent to the login page instead.
            getView().clearData();
            Bundle bundle = new Bundle();
            bundle.putString("message_id", messageId);
            // restartLoader cancels any praise still running for this id; the work happens in
            // praiseMessage.
            restartLoader(R.id.id_praise, bundle, new PraiseLoader(getContext(), this));
        } else {
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    @Override
    public void share() {
        if (null != message)
            showShareDialog(message);
    }

    private void showShareDialog(E message) {
        ShareDialogNew shareDialog = ShareDialogFactory.createShareCacheSpaceBaseDialog(getContext(), message, 4095, this);
        // The factory may return null, in which case nothing is shown.
        if (null != shareDialog) {
            shareDialog.show();
        }
    }

    // 分享到qq
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK result is forwarded only when a dialog and its QQ share helper both exist.
        if (this.shareDialog != null && null != shareDialog.getQqShareHelper()) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShareHelper());
        }
    }

    @Override
    public void replyComment(F comment) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.openLoginPage();
        } else {
            // The view opens a reply to this comment under the current message.
            getView().setItemComment(message, comment);
        }
    }

    /**
     * 楼中楼回复
     */
    @Override
    public void replyComment(String replyMessage, String replyCommentId) {
        // replyMessage goes under "comment_id" and replyCommentId under "floor_id";
        // FloorCommentLoader reads them back with those keys.
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        bundle.putString("comment_id", replyMessage);
        bundle.putString("floor_id", replyCommentId);
        // Because initLoader reuses a live loader, a second reply made while a request is pending
        // gets the old loader and its old args until onFloorCommentResult destroys it.
        initLoader(R.id.id_floor, bundle, new FloorCommentLoader(
            getContext(), this));
    }

    /**
     * Asks the comment service for a count filtered by message, comment and floor ids, then
     * reports back with the comment id taken from its args.
     */
    static class FloorCommentLoader extends HTTPDataLoader {

        public FloorCommentLoader(Context context, ListDataPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadFloorComment();
        }

        public Integer loadFloorComment() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String messageId = bundle.getString("message_id");
            String messageCommentId = bundle.getString("comment_id");
            String floorId = bundle.getString("floor_id");
            Class<?> processorClass = ((ListDataPresenter) getPresenter()).getCommentProcessorClass();
            TopicCommentService topicCommentsService = (TopicCommentService) ProcessorFactory
                .getProcessor(processorClass);
            return topicCommentsService.countTopicCommentsByStatus(messageId, messageCommentId, floorId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadFinished(loader, (EntityWrapper<Integer>) o);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // super runs first, then the comment id from the args tells the presenter which list
            // item to update.
            super.onLoadFinished(loader, wrapper);
            String commentId = getBundleArgs().getString("comment_id");
            ((ListDataPresenter) getPresenter()).onFloorCommentResult(loader, wrapper, commentId);
        }
    }


    public void onFloorCommentResult(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> commentsNumberWrapper, String commentId) {
        destroyLoader(loader.getId());
        // The status code, not the count, decides visibility: "0" converts to 0 and hides the
        // item, while "1" gives true and shows it.
        boolean visible = ConvertUtil.stringToInt(commentsNumberWrapper.getStatusCode()) != 0;
        getView().setItemState(commentId, visible);
    }

    /**
     * Hook that PraiseLoader runs in the background; it does nothing by default and subclasses
     * send the praise request here.
     */
    protected void praiseMessage(String messageId) throws HttpRequestStatusException, ConnectException, HttpException {

    }

    /**
     * Runs praiseMessage for the bundled message id and returns no data; the presenter only
     * destroys the loader afterwards.
     */
    static class PraiseLoader extends HTTPDataLoader {

        public PraiseLoader(Context context, ListDataPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return praise();
        }

        public Void praise() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String messageId = bundle.getString("message_id");
            ((ListDataPresenter) getPresenter()).praiseMessage(messageId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadFinished(loader, (EntityWrapper<Void>) o);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // The presenter is checked for null before the callback, unlike the other loaders in
            // this class.
            if (null != getPresenter())
                ((ListDataPresenter) getPresenter()).onPraiseFinished(loader, wrapper);
        }
    }

    void onPraiseFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
    }

    @Override
    public boolean showCommentMenu(F comment) {
        // The menu needs the loaded message because the comment takes its upload info from it.
        if (message != null) {
            if (adminDialog == null) {
                adminDialog = new AdminActionMenu();
            }
            // The message's details are copied into the comment before it is placed in the intent,
            // so the menu's actions receive them.
            comment.setUploadInfo(message);
            CacheUser publisher = comment.publisher.getCacheUser();
            Intent intent = new Intent();
            intent.putExtra("cache_user", publisher);
            intent.putExtra("cache_element", comment);
            intent.putExtra("type", 2);
            intent.putExtra("message_type", comment.spaceInfo.messageType);
            // The extra named "message_id" carries the comment's id here, not the topic message
            // id.
            intent.putExtra("message_id", comment.comment_id);
            EnumSet<AdminAction> enumSet = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
            if (null != enumSet) {
                List<Integer> data = new ArrayList<>();
                // Status 1 adds a resend entry to the menu; other statuses show only the admin
                // actions.
                if (comment.getStatus() == 1) {
                    data.add(R.string.menu_space_comment_resend);
                }
                adminDialog.show(getContext(), data, enumSet, null, intent);
                // Returns true only when the menu was shown; a missing message or a null action
                // set gives false.
                return true;
            }
        }
        return false;
    }

    @Override
    public void deleteComment(F comment) {
        if (comment == null) {
            return;
        }
        MessageContent content = comment.message_content;
        if (content != null) {
            // Audio is stopped only when this comment has music or voice and is the file playing;
            // comment_id "7" maps to the id "uuid_topic_comment_7".
            String playingUuid = MusicService.getInstance().getCurrentFileId();
            String uuid = "uuid_topic_comment_" + comment.comment_id;
            if ((content.getMusic_count() > 0 || !TextUtils.isEmpty(content.voice_url))
                && TextUtils.equals(playingUuid, uuid)) {
                MusicService.getInstance().stop();
            }
        }
        // A status-1 comment is written through TopicCommentService as a TopicComment with status
        // 1; any other status goes to UploadManager for deletion.
        if (comment.getStatus() == 1) {
            TopicComment topicComment = new TopicComment();
            topicComment.setId(comment.comment_id);
            topicComment.status = 1;
            topicComment.relatedSpaceMessageId = comment.replied_msg_id;
            int spaceType = ConvertUtil.stringToInt(comment.spaceInfo.spaceType);
            int messageType = ConvertUtil.stringToInt(comment.spaceInfo.messageType);
            // Both values come from strings: spaceType "0" with messageType "17" calls putEntity,
            // while messageType "16" or any other spaceType does nothing.
            if (0 == spaceType) {
                if (15 == messageType || 17 == messageType || 18 == messageType)
                    ProcessorFactory.getProcessor(TopicCommentService.class).putEntity(topicComment);
            }

        } else {
            // Upload info from the current message is attached before the comment is handed to
            // UploadManager.
            comment.setUploadInfo(message);
            List<Object> list = new ArrayList<>();
            list.add(comment);
            UploadManager.getInstance().deleteContents(list);
        }
    }

    @Override
    public void resendComment(F comment) {
        Intent intent = new Intent();
        intent.putExtra("cache_element", comment);
        // The comment is passed to ResendSpaceCommentCommand as the "cache_element" extra, with no
        // extra arguments.
        new ResendSpaceCommentCommand().execute(intent, getContext(), null);
    }

    @Override
    public void reportComment(F comment) {
        // Upload info and, when present, the classify id are copied into the comment before the
        // report action reads it.
        comment.setUploadInfo(message);
        if (classify != null) {
            comment.spaceInfo.classifyId = ConvertUtil.stringToLong(classify.getId());
        }
        Intent intent = new Intent();
        intent.putExtra("cache_element", comment);
        new CommentReportAction().handleIntent(intent, getContext(), null);
    }

    @Override
    public void praiseComment(F comment) {
        // The request needs a login and both the comment id and its message id; a missing id shows
        // an operation-failed toast.
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else if (TextUtils.isEmpty(comment.comment_id) || TextUtils.isEmpty(comment.replied_msg_id)) {
            ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("message_id", comment.replied_msg_id);
            bundle.putString("comment_id", comment.comment_id);
            // It restarts the loader under id_praise_image with a CommentDeleteLoader, and its
            // result arrives in onCommentDeleted.
            restartLoader(R.id.id_praise_image, bundle, new CommentDeleteLoader(getContext(), this));
        }
    }

    /**
     * Status code "0" counts as success. Only then is the comment marked praised in both local
     * stores, on a pool thread rather than the main thread.
     */
    private void onCommentDeleted(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper, final String commentId) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.getProcessor(TopicCommentService.class).deleteTopicComments(commentId);
                    ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(commentId);
                }
            });
        } else if (!wrapper.handleAlert) {
            ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Passes the bundled message and comment ids to CommentSyncProcessor.deleteComment and reports
     * the result, together with the comment id, to onCommentDeleted.
     */
    static class CommentDeleteLoader extends HTTPDataLoader {

        public CommentDeleteLoader(Context context, ListDataPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return deleteComment();
        }

        public Void deleteComment() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String messageId = bundle.getString("message_id");
            String commentId = bundle.getString("comment_id");
            ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(messageId, commentId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadFinished(loader, (EntityWrapper<Void>) o);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            String commentId = getBundleArgs().getString("comment_id");
            ((ListDataPresenter) getPresenter()).onCommentDeleted(loader, wrapper, commentId);
        }

    }

    /**
     * The service class that CommentIdsLoader and FloorCommentLoader resolve through
     * ProcessorFactory.
     */
    protected abstract Class<? extends TopicCommentService> getCommentProcessorClass();

    /**
     * Called only when the first cursor row arrives and no message exists yet.
     */
    protected abstract E createMessage();

}
