/*
 * Pages through the reward history: each loadMore restarts one HTTP loader with the current page
 * index, and the result callback stores the index returned by the server and appends its rewards
 * to the view. mIndex is the only state shared between these calls; -1 means nothing has loaded
 * yet and 0 stops further paging. initUIData, run once from onStart, fetches the first page.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFRewardList;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.LoaderPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.processor.SunflowerProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class GiftsHistoryPresenter extends LoaderPresenter<IViewGiftsHistory>
        implements IPresenterGiftsHistory<IViewGiftsHistory>,
        SunflowerPlanDialogView.OnSunflowerPlanDialogClosedListener {

    /**
     * Example: at -1 the first request sends "0"; a reply with index 20 makes the next loadMore
     * send "20"; a reply with index 0 ends paging.
     */
    private int mIndex = -1;

    @Override
    public void initUIData() {
        super.initUIData();
        loadMore();
    }

    @Override
    public void loadMore() {
        if(mIndex == 0){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index",mIndex);
        // Restarting under the single id id_task_record replaces any page request still running,
        // so rapid calls do not stack up.
        restartLoader(R.id.id_task_record,bundle, new LoadGiftsHistoryLoader(getContext(),this));
    }

    static class LoadGiftsHistoryLoader extends HTTPDataLoader<SFRewardList,GiftsHistoryPresenter>{

        public LoadGiftsHistoryLoader(Context context, GiftsHistoryPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFRewardList doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            int index = getBundleArgs().getInt("index",0);
            // -1 marks the first request and is sent to the server as page 0.
            if(-1 == index){
                index = 0;
            }
            return SunflowerProcessor.getInstance().getRewardList(String.valueOf(index));
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFRewardList>> loader, EntityWrapper<SFRewardList> data) {
            super.onLoadFinished(loader, data);
            getPresenter().onLoadGiftsHistoryFinished(loader,data);
        }
    }

    public void onLoadGiftsHistoryFinished(Loader<EntityWrapper<SFRewardList>> loader, EntityWrapper<SFRewardList> data){
        // Removes the id from the tracked set and the LoaderManager before anything else, even
        // when the load failed.
        this.destroyLoader(loader.getId());
        // Only status code "0" counts as success; on failure mIndex stays unchanged, so the next
        // loadMore asks for the same page again.
        if(data != null && TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            SFRewardList sfRewardList = data.getEntity();
            if(sfRewardList != null){
                this.mIndex = sfRewardList.index;
                getView().addRewards(sfRewardList.rewards);
            }
        }
    }

    @Override
    public void onSunflowerPlanDialogClosed(int requestCode, int responseCode, int resultCode) {

    }
}
