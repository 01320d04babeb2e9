/*
 * Extends ThemeDetailPresenter for a small-classify detail page. The net task calls
 * replySpeakMessage when logged in and fetches the SmallClassify for page "0" until the first
 * result arrives. onNetDataLoadFinished stores that result and shows its name. On the first result
 * it also calls refreshData and starts a cursor loader over the local speak messages for
 * messageId. loadMoreComments refetches page "1" through PageDataLoader, whose result goes to
 * onDetailLoaded. Both result paths treat status "2" as deleted: they delete the local record,
 * restore the speak message, and finish the activity after 1500 ms.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;

public class SmallClassifyPresenter extends ThemeDetailPresenter {
    /**
     * Stays true until onNetDataLoadFinished receives a SmallClassify; it also gates the classify
     * fetch in doNetDataLoadingTask.
     */
    protected boolean firstLoad =true;
    @Override
    public void initUIData() {
        super.initUIData();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException,
            HttpRequestStatusException {
        // Any exception from replySpeakMessage is caught and printed, so it never stops the
        // classify fetch below.
        try{
            // Runs only when smallClassify is already set with an id and the user is logged in.
            if (smallClassify != null && smallClassify.getId()!=null && LoochaCookie.isLoggedIn()) {
                ProcessorFactory.getProcessor(SpeakMessageService.class)
                        .replySpeakMessage(smallClassify.getId(),getPageIndex(),messageId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The classify detail is fetched only for page "0" before the first load. Every other call
        // returns null, and later entity updates come through loadMoreComments instead.
        if(TextUtils.equals(getPageIndex(),"0") && firstLoad) {
            return ProcessorFactory.getProcessor(TopicCommentService.class)
                    .getTopicSmallClassify(messageId, getPageIndex(), fromType, sourceFlag);
        }
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        // updatePraiseState runs for every result, before the status check.
        updatePraiseState(data);
        // Status 2: the message was deleted; clean up local data and close the page
        if (TextUtils.equals(data.getStatusCode(), String.valueOf(2))) {
            ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, Toast.LENGTH_SHORT,
                    1);
            // The local record is deleted asynchronously and the speak message restored with "1"
            // before the delayed finish is scheduled.
            ProcessorFactory.getProcessor(ThemeService.class).deleteByIdAsync(messageId);
            ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageId,
                    String.valueOf(1));
            // new Handler() binds to the calling thread's Looper; the activity finishes 1500 ms
            // after the toast is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getContext().finish();
                }
            }, 1500);
        } else {
            Object object = data.getEntity();
            // Non-SmallClassify entities, including the null returned by doNetDataLoadingTask
            // after the first load, leave smallClassify unchanged.
            if (object != null && object instanceof SmallClassify) {
                smallClassify = (SmallClassify) object;
                getView().showError(smallClassify.name);
                // Only the first SmallClassify result triggers refreshData and the cursor loader.
                // Later results just replace smallClassify and the tag shown.
                if(firstLoad) {
                    firstLoad=false;
                    refreshData();
                    // loaderCallbacks builds the speak-message CursorLoader, and its results go to
                    // swapComments.
                    this.restartLoader(R.id.id_recommend_tag, null, loaderCallbacks);
                }
            }
        }
    }

    @Override
    public void hideKeyboard() {
            // Logs a statistics event, then opens the info target built from smallClassify's type,
            // id, template and subscribe. smallClassify, type and template must be non-null.
            // Example: a subscribe value whose returnInt is 1 passes true.
            StatisticsAgentUtil.onEvent(getContext(), "E_36_5_1");
            CampusActivityManager.openInfoTarget(getContext(), smallClassify.type.intValue(),
                    ConvertUtil.stringToLong(smallClassify.getId()),
                    smallClassify.template.intValue(), ConvertUtil.returnInt(smallClassify.subscribe) == 1);
    }

    @Override
    public void loadMoreComments() {
        Bundle map = new Bundle();
        // Always requests page "1"; PageDataLoader reads this "page_index" key back.
        map.putString("page_index", "1");
        this.restartLoader(R.id.load_data, map, new PageDataLoader(getContext(), this));
    }

    /**
     * Repeats the status "2" and SmallClassify handling of onNetDataLoadFinished without the
     * firstLoad step, and hides loading in every case, including after status "2".
     */
    public void onDetailLoaded(EntityWrapper<Object> entity) {
        updatePraiseState(entity);
        if(TextUtils.equals(entity.getStatusCode(),String.valueOf(2))){
            ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, Toast.LENGTH_SHORT,
                    1);
            ProcessorFactory.getProcessor(ThemeService.class).deleteByIdAsync(messageId);
            ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageId, String.valueOf(1));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getContext().finish();
                }
            },1500);
        }else {
            Object o = entity.getEntity();
            if (o != null && o instanceof SmallClassify) {
                smallClassify = (SmallClassify) o;
                getView().showError(smallClassify.name);
            }
        }
        getView().hideLoading();
    }

    /**
     * Fetches the classify for the bundle's page index using the presenter's messageId, fromType
     * and sourceFlag, then destroys itself and passes the result to onDetailLoaded.
     */
    static class PageDataLoader extends HTTPDataLoader<Object, SmallClassifyPresenter> {

        public PageDataLoader(Context context, SmallClassifyPresenter hs) {
            super(context, hs);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle b = getBundleArgs();
            String pageIndex = b.getString("page_index");
            return ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(getPresenter().messageId,pageIndex,getPresenter().fromType,getPresenter().sourceFlag);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                // The loader is destroyed before the result is handled.
                getPresenter().destroyLoader(loader.getId());
                getPresenter().onDetailLoaded(data);
            }
        }
    }

    /**
     * Cursor callbacks over ContentUris2.speakMessageQueryUri; each loaded cursor is swapped into
     * the view's comment list.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.speakMessageQueryUri);
            String messageId = SmallClassifyPresenter.this.messageId;
            // A null or empty messageId becomes "-1" so the selection still has a value on both
            // sides. Example: an empty id gives "_flag=-1 AND _msg_id !=-1".
            if (TextUtils.isEmpty(messageId))
                messageId = "-1";
            // Selects rows whose _flag equals the message id but excludes the row whose _msg_id is
            // that id. Example: messageId 42 gives "_flag=42 AND _msg_id !=42".
            loader.setSelection("_flag=" + messageId + " AND _msg_id !=" + messageId);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            getView().swapComments(cursor);
        }
    };
}
