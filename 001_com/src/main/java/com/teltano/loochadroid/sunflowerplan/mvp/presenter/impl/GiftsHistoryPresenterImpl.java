/*
 * Loads privilege history page by page through an HTTP loader and hands each page to the view.
 * initUIData requests page 0. loadMore requests the next page only after a page has loaded, while
 * no request is running, and before the server has signalled the end. loadPage passes pageIndex in
 * a Bundle, the loader reads it for the repository call, and handleRecordsLoaded updates the view
 * and the paging state when the load completes.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFTelecomUserPrivileges;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.GiftsHistoryPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.GiftsHistoryView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class GiftsHistoryPresenterImpl extends BasePresenter2<GiftsHistoryView> implements GiftsHistoryPresenter<GiftsHistoryView>{

    private int pageIndex = 0;
    private boolean noMoreData = false;
    /**
     * Set in loadPage and cleared in handleRecordsLoaded only when the result is non-null; after a
     * null result it stays set, and loadMore then does nothing.
     */
    private boolean loading = false;//prevent duplicated request

    @Override
    public void initUIData() {
        super.initUIData();
        loadPage();
    }

    @Override
    public void loadMore() {
        // pageIndex above 0 means at least one page has loaded successfully, so loadMore cannot
        // send a second request for page 0.
        if (pageIndex > 0 && !noMoreData && !loading) {
            loadPage();
        }
    }

    private void loadPage () {
        loading = true;
        Bundle bundle = new Bundle();
        bundle.putInt("index", pageIndex);
        // Every page reuses the id R.id.id_task_record, so restartLoader replaces any loader
        // already registered under it.
        restartLoader(R.id.id_task_record, bundle, new GiftsHistoryLoader(getContext(), this));
    }

    static class GiftsHistoryLoader extends HTTPDataLoader {

        public GiftsHistoryLoader(Context context, GiftsHistoryPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadPrivileges();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((GiftsHistoryPresenterImpl)getPresenter()).handleRecordsLoaded(loader, data);
        }

        public SFTelecomUserPrivileges loadPrivileges() throws ConnectException, HttpException, HttpRequestStatusException {
            // The index defaults to 0 if missing and is sent to the repository as a string.
            int pageIndex = getBundleArgs().getInt("index", 0);
            return ProcessorFactory.getProcessor(SunFlowerRepository.class).fetchPrivilegeHistory(String.valueOf(pageIndex));
        }
    }

    public void handleRecordsLoaded (Loader<EntityWrapper<SFTelecomUserPrivileges>> loader, EntityWrapper<SFTelecomUserPrivileges> data) {
        destroyLoader(loader.getId());
        if (data != null) {
            // Status "0" shows the page, replacing the list when pageIndex is 0 and appending
            // otherwise, then advances the index; after the first page pageIndex is 1, so the next
            // page appends. Status "2" marks the end. Any other status only clears loading and
            // leaves pageIndex unchanged, so the next loadMore asks for the same page again.
            if (TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
                SFTelecomUserPrivileges privileges = data.getEntity();
                if (privileges != null) {
                    getView().showPrivileges(privileges.list, pageIndex > 0);
                    pageIndex ++;
                }
            } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(2))) {
                noMoreData = true;
            }
            loading = false;
        }
    }
}
