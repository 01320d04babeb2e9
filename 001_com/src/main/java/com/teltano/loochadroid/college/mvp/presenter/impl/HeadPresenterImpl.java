package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.HeadPresenter;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.ShareCallback;

/**
 * Head presenter that shows one item of a local table. The page's comment sync hands each
 * fresh copy of the item to the model class, which stores it under the content uri, so the head
 * only watches that row. The item and its ids come from the launching intent.
 */
public abstract class HeadPresenterImpl<E extends CacheSpaceBase, V extends MessageView<E>> extends BasePresenter2<V>
        implements HeadPresenter<E, V>, ShareCallback, LoaderManager.LoaderCallbacks<Cursor> {

    /** The item shown, null until it is known. */
    protected E model;
    protected ShareDialog shareDialog;
    /** What a share sends: the item once it is loaded. */
    protected CacheSpaceBase shareSource;
    protected String messageId;
    protected String ownerId;
    /** The user whose page the item was opened from. */
    protected String userId;
    private OnLoadSpaceDetailListener listener;
    private boolean initialized;

    /**
     * An empty item of the head's kind, filled from the row.
     */
    protected abstract E createCache();

    protected abstract Uri getContentUri();

    /**
     * The processor that stores the item; the page's comment sync hands it each fresh copy.
     */
    protected abstract Class getModelClass();

    /**
     * @param sourceType the page of the head that asked for the share
     */
    public abstract void share(int sourceType);

    protected FragmentActivity getActivity() {
        return getContext();
    }

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            messageId = intent.getStringExtra("message_id");
            ownerId = intent.getStringExtra("owner_id");
            userId = intent.getStringExtra("publisher_id");
            Object element = intent.getSerializableExtra("cache_element");
            if (element instanceof CacheSpaceBase) {
                model = (E) element;
                shareSource = model;
                if (TextUtils.isEmpty(messageId)) {
                    messageId = model.getMessage_id();
                }
                if (TextUtils.isEmpty(ownerId)) {
                    ownerId = model.getOwner_id();
                }
                getView().setMessage(model, true);
            }
        }
        // The row is watched from the start: the page's comment sync refreshes it.
        loadDetail();
    }

    @Override
    public void setOnLoadSpaceDetailListener(OnLoadSpaceDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadDetail() {
        // Nothing to watch without an id.
        if (!TextUtils.isEmpty(messageId)) {
            initLoader(R.id.id_cache_data, null, this);
        }
    }

    @Override
    public void reload() {
        if (!TextUtils.isEmpty(messageId)) {
            restartLoader(R.id.id_cache_data, null, this);
        }
    }

    @Override
    public void selectPage(int position) {
        share(position);
    }

    @Override
    public void loadMore() {
        // The item has no further parts by default.
    }

    @Override
    public E getPublisher() {
        return model;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getContext(), getContentUri(), null, "_id = ?", new String[]{messageId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (getView() == null || cursor == null || !cursor.moveToFirst()) {
            return;
        }
        E item = createCache();
        item.fromCursor(cursor);
        model = item;
        shareSource = item;
        getView().setDetail(item, !initialized);
        getView().setMessage(item, false);
        initialized = true;
        if (listener != null) {
            listener.onSpaceDetailLoaded(item, userId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onShareResult(String platform, Object result) {
        // A share that went out changes the item's share count.
        reload();
    }

    @Override
    public void onShareResult(String platform, int errorCode) {
        if (errorCode == 0) {
            reload();
        }
    }
}
