/*
 * Loads a paged list of cloud coin history from the network and keeps the last shown list across
 * page cache save and restore. Network results arrive as a pair of list and flag and are handed
 * straight to the view. When the page is cached, fillDataInCurrentPresenter copies the view's
 * current list into a field. onPageCacheRestored shows that copy only if no network result has
 * arrived yet.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.util.Pair;

import com.teltano.loochadroid.campuscloud.mvp.presenter.PlainPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CloudCoinHistoryView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.VideoCloudCoinHis;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

/**
 * Des：积分历史
 */
public class CoinHistoryPresenter extends ListDataPresenter<CloudCoinHistoryView> implements PlainPresenter<CloudCoinHistoryView> {

    /**
     * Snapshot of the list the view showed, filled only by fillDataInCurrentPresenter and read
     * from the cached presenter instance on restore.
     */
    List<VideoCloudCoinHis> coinHistoryList;
    /**
     * Set once a non-null network result is shown, so a later cache restore cannot replace fresher
     * data.
     */
    boolean dataLoaded = false;

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getRoomDetail(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // The entity is cast to a pair: first is the history list and second is the flag passed
        // unchanged to showCursor. A null entity leaves both the view and dataLoaded untouched.
        Pair<List<VideoCloudCoinHis>,Boolean> hisPair = (Pair<List<VideoCloudCoinHis>,Boolean>)  data.getEntity();
        if(hisPair!=null){
            dataLoaded = true;
            getView().showCursor(hisPair.first,hisPair.second);
        }
    }

    @Override
    protected boolean needPageDataCache() {
        // Returning true opts into the page cache, which drives fillDataInCurrentPresenter and
        // onPageCacheRestored below.
        return true;
    }

    @Override
    public void onPageCacheRestored(com.teltano.mvp.presenter.content.BasePresenter presenterData) {
        super.onPageCacheRestored(presenterData);
        CoinHistoryPresenter coinHistoryPresenter = (CoinHistoryPresenter) presenterData;
        // Restores only a non-empty cached list, and only while no network data has been shown.
        // The flag is always false here because the base loads further pages.
        if(coinHistoryPresenter != null && coinHistoryPresenter.coinHistoryList != null
                && !coinHistoryPresenter.coinHistoryList.isEmpty() && !dataLoaded){
            getView().showCursor(coinHistoryPresenter.coinHistoryList,false);
        }
    }

    @Override
    protected void fillDataInCurrentPresenter() {
        // Taken before super.fillDataInCurrentPresenter so the snapshot holds what the view showed.
        coinHistoryList = getView().getCoinHistory();
        super.fillDataInCurrentPresenter();
    }
}
