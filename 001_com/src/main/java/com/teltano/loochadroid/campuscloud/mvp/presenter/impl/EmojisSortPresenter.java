/*
 * Lets the user reorder the locally stored emoji packs and saves the new order. initUIData loads
 * the packs from the emoji content provider in stored order. The cursor callback builds the list
 * shown in the view and, alongside it, an EmojisList of id and order entries. showEmojis moves an
 * item in the shown list and repeats every step in that EmojisList. The complete action hands the
 * list to EmojisSortLoader, which writes the order in the background; the screen then closes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmojiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmojiListView;
import com.teltano.loochadroid.model.server.EmojisDetail;
import com.teltano.loochadroid.model.server.EmojisList;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.EmojiPanelService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

/**
 * <p>Summary:表情排序</p>
 * <p>Detail: 表情排序</p>
 */
public class EmojisSortPresenter extends BasePresenter2<EmojiListView> implements EmojiPresenter<EmojiListView> {

    /**
     * Index-aligned with the shown list; the entry at position i carries order i, and this list is
     * what gets saved.
     */
    EmojisList emojisList;
    /**
     * Next order value handed out while the cursor is read. It resets to zero on each non-empty
     * load.
     */
    int sortCounter = 0;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ProviderUris.EMOJIS_URI);
            // Ascending stored order makes each row's cursor position equal its current sort
            // position.
            cursorLoader.setSortOrder("_order ASC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<CacheEmojisDetail> result = new ArrayList<>();
            // A null or empty cursor leaves both the view and emojisList unchanged.
            if (data != null && data.moveToFirst()) {
                sortCounter = 0;
                emojisList.details.clear();
                do {
                    CacheEmojisDetail cacheEmojisDetail = new CacheEmojisDetail();
                    cacheEmojisDetail.fromCursor(data);
                    result.add(cacheEmojisDetail);
                    EmojisDetail detail = new EmojisDetail();
                    detail.setId(cacheEmojisDetail.id);
                    // Orders follow cursor order, so three rows get orders 0, 1 and 2.
                    detail.order = sortCounter++;
                    emojisList.details.add(detail);
                } while (data.moveToNext());
                getView().showEmojiList(result);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        // The list must exist before the loader starts, because the loader's callback clears and
        // fills it.
        emojisList = new EmojisList();
        emojisList.details = new ArrayList<EmojisDetail>();
        initLoader(R.id.id_query, null, loaderCallbacks);
    }

    @Override
    public void selectEmoji(int index) {
        // The argument is compared against view ids, and only the complete action has a case.
        switch (index) {
            case R.id.id_complete:
                StatisticsAgentUtil.onEvent(getContext(), "E_11_5_2");
                Bundle bundle = new Bundle();
                bundle.putSerializable("cache_element", emojisList);
                // restartLoader is used so that each press runs a new save with the current order.
                restartLoader(R.id.id_sort, bundle, new EmojisSortLoader(getContext(),this));
                break;
        }
    }

    static class EmojisSortLoader extends PresenterDataLoader<Void, IPresenter> {
        public EmojisSortLoader(Context context, EmojisSortPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void loadInBackground() {
            // Saves the list taken from the bundle; there is no data to return.
            return saveSortOrder();
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            onSortResult(loader, data);
        }

        public void onSortResult(Loader<Void> loader, Void result) {
            // The callback is skipped once the presenter is gone.
            if (getPresenter() != null) {
                ((EmojisSortPresenter) getPresenter()).onSortSaved(loader, result);
            }
        }

        public Void saveSortOrder() {
            EmojisList list = (EmojisList) getBundleArgs().getSerializable("cache_element");
            ProcessorFactory.getProcessor(EmojiPanelService.class).updateEmojiOrder(list);
            return null;
        }
    }

    void onSortSaved(Loader<Void> loader, Void data) {
        destroyLoader(loader.getId());
        // The screen closes only after the save has finished.
        getContext().finish();
    }

    @Override
    public void showEmojis(List<CacheEmojisDetail> result, int fromPosition, int toPosition) {
        // Moves the item at fromPosition to toPosition by adjacent swaps, each one repeated
        // through swapDetails. Example: moving index 0 to 2 in [A,B,C] swaps (0,1) and then (1,2),
        // giving [B,C,A]. emojisList then reads B,C,A with orders still 0,1,2.
        CacheEmojisDetail detail = result.get(fromPosition);
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(result, i, i + 1);
                swapDetails(i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(result, i, i - 1);
                swapDetails(i, i - 1);
            }
        }
        result.set(toPosition, detail);
        getView().onEmojiListRefresh();
    }

    public void swapDetails(int fromPosition, int toPosition) {
        // Exchanges the order values before swapping the entries, so each position keeps its order
        // value. Swapping A(0) and B(1) gives B(0) followed by A(1).
        int counter = emojisList.details.get(fromPosition).order;
        emojisList.details.get(fromPosition).order = emojisList.details.get(toPosition).order;
        emojisList.details.get(toPosition).order = counter;
        Collections.swap(emojisList.details, fromPosition, toPosition);
    }
}
