/*
 * Supplies a paged list of emoji download rows. The local query reads every row of
 * EMOJI_DOWNLOAD_URI, with no selection or sort order, and swaps the cursor into the view's
 * adapter, while the network load asks EmojiSyncProcessor for the page at the current page index.
 * On back, the view's selected holders are removed from the shared DownloadDispatcher's observers
 * before the base class handles the key.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusCategoryView;
import com.teltano.loochadroid.campuscloud.ui.adapter.EmojiDownloadAdapter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.EmojiSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.List;

public class PagedDataPresenter extends BasePresenter3<CampusCategoryView> implements SimpleListPresenter<CampusCategoryView> {

    @Override
    public void initUIData() {
        super.initUIData();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ProviderUris.EMOJI_DOWNLOAD_URI;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // Null selection and arguments return all rows; the null sort below leaves the order to
        // the provider.
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return null;
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        // Each finished query replaces the adapter's cursor, so the view shows the latest result.
        getView().swapAdapterCursor(data);
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return null;
    }

    @Override
    public Object doNetDataLoadingTask()
            throws ConnectException, HttpException,
            HttpRequestStatusException {
        // Runs as the base class's network loading task; the page index comes from the base class,
        // so each page is one call.
        return ProcessorFactory.getProcessor(EmojiSyncProcessor.class).countEmojiUsers(getPageIndex());
    }

    @Override
    public boolean onBackPressed() {
        // stop observing downloads for the items shown before leaving
        List<EmojiDownloadAdapter.EmojiDownloadHolder> list = getView().getSelectedItems();
        // Null holders are skipped, and the contains check avoids removing a holder that is not
        // observing.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && DownloadDispatcher.getInstance().getObservers().contains(list.get(i))) {
                DownloadDispatcher.getInstance().removeObserver(list.get(i));
            }
        }
        return super.onBackPressed();
    }
}
