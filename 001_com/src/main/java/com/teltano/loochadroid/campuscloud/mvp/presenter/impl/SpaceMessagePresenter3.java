/*
 * Base for screens that show one space item and act on it. initUIData takes the message id, owner
 * id, publisher id, source and an optional cached item from the launching intent, shows the cached
 * item at once, and starts a cursor loader on the subclass's query URI for that message id. If no
 * local row is found, SpaceMessageLoader fetches the item from the server by owner id and message
 * id, saving it only when shouldSaveToDb allows. A missing message id or owner id, or a nonzero
 * server status, finishes the activity. cacheData holds the loaded item and backs the comment,
 * share, collect and fetch actions.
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

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.campuscloud.task.MessageCollectLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.net.ConnectException;

public abstract class SpaceMessagePresenter3<E extends CacheSpaceBase, V extends SpaceBaseView> extends BasePresenter2<V> implements ShareCallback, VoidResultPresenter<V>, SpacePresenter<E, V> {

    /**
     * Used as the _id in the local query; if it is still empty at the end of initUIData the
     * activity finishes.
     */
    protected String messageId = null;
    protected String ownerId = null;
    protected E cacheData;
    protected String publisherId;
    private CacheSpaceMessage cacheMessage;
    protected ShareDialogNew shareDialog;
    /**
     * Set by setListener; it gets cacheData only on the first successful local load.
     */
    private SpaceValueCallback callback;

    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            messageId = intent.getStringExtra("message_id");
            ownerId = intent.getStringExtra("owner_id");
            CacheSpaceBase cacheElement = (CacheSpaceBase) intent.getSerializableExtra("cache_element");
            publisherId = intent.getStringExtra("publisher_id");
            source = intent.getStringExtra("_v_f");
            if (cacheElement != null) {
                // Intent extras take priority; the cached item only fills ids the intent left
                // empty.
                messageId = TextUtils.isEmpty(messageId) ? cacheElement.getMessage_id() : messageId;
                ownerId = TextUtils.isEmpty(ownerId) ? cacheElement.getOwner_id() : ownerId;
                getView().showSpaceBase(cacheElement, true);
                if (cacheElement instanceof CacheSpaceMessage)
                    cacheMessage = (CacheSpaceMessage) cacheElement;
            }
        }
        if (TextUtils.isEmpty(messageId)) {
            getContext().finish();
        } else {
            // restartLoader discards any earlier loader with this id, so a fresh query runs on
            // each call.
            restartLoader(R.id.id_cache_data, null, dataCallbacks);
        }
    }

    @Override
    public String name() {
        return publisherId;
    }

    @Override
    public void setListener(SpaceValueCallback listener) {
        this.callback = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.resetFriendsSelection();
        }
    }

    protected void notifyDataLoaded(E data) {
        if (callback != null) {
            callback.onValue(data);
        }
    }

    protected String source;

    protected void loadFromServer() {
        // The server call needs the owner id, so without one the screen closes.
        if (TextUtils.isEmpty(ownerId)) {
            getContext().finish();
        } else {
            Bundle args = new Bundle();
            args.putString("message_id", messageId);
            args.putString("owner_id", ownerId);
            args.putBoolean("need_save_to_db", shouldSaveToDb());
            // initLoader reuses a live R.id.load_data loader; onLoadResult destroys it when done,
            // so a later call starts a new request.
            initLoader(R.id.load_data, args, new SpaceMessageLoader(getContext(), (SpaceMessagePresenter3) this));
        }
    }

    /**
     * Subclasses can return false to fetch without saving to the database; the flag travels in the
     * loader args.
     */
    public boolean shouldSaveToDb(){
        return true;
    }

    /**
     * Local cursor callbacks used by both initUIData and show, under R.id.id_cache_data.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> dataCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(getQueryUri());
            cursorLoader.setSelection(getSelection());
            cursorLoader.setSelectionArgs(getSelectionArgs());
            return cursorLoader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onCursorLoaded(loader, cursor);
        }

        // needRequestData is true only on the first cursor, while cacheData is still null, so the
        // listener is told once per presenter and later reloads refill the same object.
        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                boolean needRequestData = false;
                if (cacheData == null) {
                    cacheData = createCacheData();
                    needRequestData = true;
                }
                cacheData.fromCursor(cursor);
                if (cacheData instanceof CacheSpaceMessage) {
                    cacheMessage = (CacheSpaceMessage) cacheData;
                }
                getView().showSpaceBase(cacheData, false);
                if (needRequestData) {
                    notifyDataLoaded(cacheData);
                }
            } else {
                // nothing cached locally, fetch from the server
                loadFromServer();
            }
        }
    };

    /**
     * Any nonzero status finishes the activity; status 0 leaves the screen open.
     */
    protected void onLoadResult(Loader<EntityWrapper<SpaceMessage>> loader, EntityWrapper<SpaceMessage> data) {
        destroyLoader(loader.getId());
        if (ConvertUtil.stringToInt(data.getStatusCode()) != 0) {
            getContext().finish();
        }
    }

    protected abstract Uri getQueryUri();

    protected abstract E createCacheData();

    /**
     * Matches the row whose _id equals messageId; read when the loader is created.
     */
    protected String getSelection() {
        return "_id=?";
    }

    protected String[] getSelectionArgs() {
        return new String[]{messageId};
    }

    @Override
    public E current() {
        return cacheData;
    }

    @Override
    public void delete() {
        if (LoochaCookie.isLoggedIn()) {
            if (cacheData != null) {
                // Nothing is sent when the item's realtime info already reports it commended, and
                // logged-out users go to the login page instead.
                if (!cacheData.getRealtime_info().isCommended()) {
                    Bundle args = new Bundle();
                    args.putString("message_id", cacheData.getMessage_id());
                    initLoader(R.id.id_post_praise, args, new PraiseLoader(getContext(), this));
                }
            }
        } else {
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    @Override
    public void save() {
        if (LoochaCookie.isLoggedIn()) {
            // The comment view opens only when the context is an ActSlidingFrame; otherwise
            // nothing happens.
            if (cacheData != null && getContext() instanceof ActSlidingFrame) {
                ((ActSlidingFrame) getContext()).showComment(cacheData);
            }
        } else {
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    @Override
    public void selectIndex(int index) {
        // Assumes the context is an ActSlidingFrame; the casts below are unchecked.
        if (cacheData != null) {
            ((ActSlidingFrame) getContext()).hideCommentView();
            ((ActSlidingFrame) getContext()).hideKeyboard();
            // The dialog is built only once, so index matters only on the first call; later calls
            // show the same dialog again.
            if (shareDialog == null) {
                int shareParams = index;
                // messages of type 2004 toggle the 0x800 share option
                if (cacheData.getMessage_type() == 2004) {
                    // XOR flips that one bit: index 0x801 becomes 0x001, and index 0 becomes
                    // 0x800.
                    shareParams ^= 0x800;
                }
                shareDialog = ShareDialogFactory.createShareDialog(getContext(), cacheData, shareParams, this);
            }
            shareDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Tencent SDK only once the dialog has a QQ share object.
        if (shareDialog != null && shareDialog.getQqShare() != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
    }

    @Override
    public void onShareResult(String shareStatus, Object object) {
        // Builds a partial update with the share count one higher (e.g. 4 becomes "5") and
        // share_flag "true", and passes it to the subclass's processor through onLoaded. cacheData
        // must be set before a share completes.
        SpaceRealtimeInfo advServerObject = new SpaceRealtimeInfo();
        advServerObject.share_count = String.valueOf(cacheData.getRealtime_info().getShare_count() + 1);
        advServerObject.share_flag = String.valueOf(true);
        SpaceMessage message = new SpaceMessage();
        message.setId(cacheData.getMessage_id());
        message.realtimeInfo = advServerObject;
        ProcessorFactory.getProcessor(getProcessorClass()).onLoaded(message);
    }

    @Override
    public void onShareResult(String shareStatus, int count) {

    }

    @Override
    public void show() {
        // Runs the local query again; cacheData already exists, so the listener is not notified
        // again.
        restartLoader(R.id.id_cache_data, null, dataCallbacks);
    }

    @Override
    public void hide() {
        // Only an item held as a CacheSpaceMessage can open its info target, after which the
        // activity closes.
        if (cacheMessage != null) {
            StatisticsAgentUtil.onEvent(getContext(), "E_36_5_1");
            CampusActivityManager.openInfoTarget(getContext(), cacheMessage.type, cacheMessage.classifyId,
                    cacheMessage.template, ConvertUtil.returnInt(cacheMessage.subcribe) == 1 ? true : false);
            getContext().finish();
        }
    }

    private boolean collected = false;//避免多次调用

    @Override
    public boolean isCollected(String messageId) {
        // Only a false result is checked again; once true, it stays true for the life of the
        // presenter.
        if (!collected)
            collected = ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class).isCollected(messageId);
        return collected;
    }

    @Override
    public void load() {
        // The collect request is sent only when isCollected is false. Otherwise a toast reports that
        // the message is already collected.
        if (!isCollected(messageId)) {
            Bundle args = new Bundle();
            args.putString("_msg_id", messageId);
            // The message id goes in under _msg_id, and onVoidResult handles the reply.
            restartLoader(R.id.id_start_collect, args, new MessageCollectLoader(getContext(), this));
        } else
            ApplicationUtil.showToast(getContext().getString(R.string.str_collected));
    }

    @Override
    public void onVoidResult(Loader<EntityWrapper<Void>> loader,
                             EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null) {
            // Status "0" passes true to setSpaceLoading and any other status passes false; a null
            // wrapper leaves the view unchanged.
            getView().setSpaceLoading(TextUtils.equals(wrapper.getStatusCode(), "0"));
        }
    }

    /**
     * Calls fetchSpaceMessages for the message id in its args, using the presenter's processor
     * class, returns no data and destroys its own loader when finished.
     */
    static class PraiseLoader extends HTTPDataLoader {

        public PraiseLoader(Context context, SpaceMessagePresenter3 presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return praise();
        }

        public Void praise() throws ConnectException, HttpException, HttpRequestStatusException {
            String messageId = getBundleArgs().getString("message_id");
            // With no presenter no request is made, and null is still returned.
            if (getPresenter() != null) {
                ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(messageId, ((SpaceMessagePresenter3) getPresenter()).getProcessorClass());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((SpaceMessagePresenter3) getPresenter()).destroyLoader(loader.getId());
            }
        }
    }

    /**
     * Processor that receives share updates and is passed to PraiseLoader's fetch.
     */
    protected abstract Class<? extends EntityProcessor> getProcessorClass();

    /**
     * Fetches the item detail by owner id and message id through SpaceMessageCachePresenter and
     * hands the result to the presenter's onLoadResult.
     */
    static class SpaceMessageLoader extends HTTPDataLoader {

        public SpaceMessageLoader(Context context, SpaceMessagePresenter3 presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadSpaceMessage();
        }

        public SpaceMessage loadSpaceMessage() throws ConnectException, HttpException, HttpRequestStatusException {
            String ownerId = getBundleArgs().getString("owner_id");
            String messageId = getBundleArgs().getString("message_id");
            // Defaults to true when the args lack the flag.
            boolean needSaveToDb = getBundleArgs().getBoolean("need_save_to_db",true);
            return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).fetchSpaceMessageDetail(ownerId, messageId, needSaveToDb);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // Status 19 only adds the not-exist toast; onLoadResult still finishes the activity
            // for it, as for any nonzero status.
            if (19 == ConvertUtil.stringToInt(wrapper.getStatusCode())) {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.space_message_not_exist), 0, 1);
            }
            if (getPresenter() != null) {
                ((SpaceMessagePresenter3) getPresenter()).onLoadResult(loader, wrapper);
            }
        }
    }
}
