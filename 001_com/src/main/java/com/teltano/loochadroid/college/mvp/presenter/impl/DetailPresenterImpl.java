package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.mvp.presenter.HeadPresenter;
import com.teltano.loochadroid.college.mvp.view.DetailView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * Pages through the comments of a detail page's item: the local comments table is shown, the
 * server's pages are synced into it. The sync hands the item itself to the model class of the
 * subclass, which stores it where the page's head reads it.
 */
public abstract class DetailPresenterImpl extends BasePresenter2<DetailView2> implements DetailPresenter2<DetailView2> {

    protected String messageId;
    protected String ownerId;
    protected String sourceFlag;
    /** 0 for a refresh, counted up by each further page. */
    private int pageIndex;

    /**
     * The processor that stores the item the comments belong to.
     */
    protected abstract Class getModelClass();

    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            messageId = intent.getStringExtra("message_id");
            ownerId = intent.getStringExtra("owner_id");
            sourceFlag = intent.getStringExtra("_v_f");
            Object element = intent.getSerializableExtra("cache_element");
            if (element instanceof CacheSpaceBase && TextUtils.isEmpty(messageId)) {
                messageId = ((CacheSpaceBase) element).getMessage_id();
                ownerId = ((CacheSpaceBase) element).getOwner_id();
            }
        }
        super.initUIData();
        if (!TextUtils.isEmpty(messageId)) {
            initLoader(R.id.id_comment, null, commentCallbacks);
            refresh();
        }
    }

    @Override
    public void bindHeadPresenter(HeadPresenter headPresenter) {
        addSubPresenter(headPresenter);
    }

    @Override
    public void onSpaceDetailLoaded(CacheSpaceBase detail, String userId) {
        getView().onSpaceMessageLoaded(detail, userId);
        // The page may have been opened without the ids; the item brings them.
        if (TextUtils.isEmpty(messageId) && detail != null) {
            messageId = detail.getMessage_id();
            ownerId = detail.getOwner_id();
            initLoader(R.id.id_comment, null, commentCallbacks);
            refresh();
        }
    }

    @Override
    public void refresh() {
        pageIndex = 0;
        loadPage();
    }

    @Override
    public void loadMore() {
        getView().onLoadMore();
        pageIndex++;
        loadPage();
    }

    @Override
    public void refreshData() {
        refresh();
    }

    @Override
    public void loadMoreData() {
        loadMore();
    }

    private void loadPage() {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("page_index", String.valueOf(pageIndex));
        restartLoader(R.id.load_data, bundle, new CommentPageLoader(getContext(), this));
    }

    void onPageLoaded(EntityWrapper<Integer> data, boolean isLoadMore) {
        destroyLoader(R.id.load_data);
        if (isLoadMore) {
            getView().onLoadCompleted();
            // An empty further page means the end of the list.
            if (data != null && data.getEntity() != null && data.getEntity() == 0) {
                getView().showNoMoreData(null);
            }
        } else {
            getView().onRefreshCompleted();
            getView().clearNoMoreData();
        }
        getView().onDataLoaded(false);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> commentCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ProviderUris.commentsQueryUri, null,
                    "_replied_msg_id = ? AND _type = ? ", new String[]{messageId, "0"}, "_create_time DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (getView() != null) {
                getView().onDataLoaded(cursor, false);
                getView().onDataLoaded(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    static class CommentPageLoader extends HTTPDataLoader<Integer, DetailPresenterImpl> {

        CommentPageLoader(Context context, DetailPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            DetailPresenterImpl p = getPresenter();
            return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getBundleArgs().getString("page_index"),
                    p.messageId, p.ownerId, 0, p.getModelClass(), p.sourceFlag);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null && getPresenter().getView() != null) {
                getPresenter().onPageLoaded(data, !"0".equals(getBundleArgs().getString("page_index")));
            }
        }
    }
}
