/*
 * Fetches one page of reward records over HTTP and forwards the result to a RewardPresenter. The
 * HTTPDataLoader base calls doHTTPDataLoadingTask, which reads the request parameters from the
 * loader's bundle arguments and asks the LiveRoomApi processor for the list; onLoadFinished then
 * hands the wrapped result to the presenter.
 */
package com.teltano.loochadroid.live.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.RewardPresenter;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

/**
 * Loads one page of rewards from LiveRoomApi and hands the result to its RewardPresenter.
 */
public class RewardListLoader extends HTTPDataLoader {

    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return loadRewardList();
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper dataWrapper) {
        // Base handling runs first, then the presenter is notified. The cast relies on the
        // constructor accepting only a RewardPresenter.
        super.onLoadFinished(loader, dataWrapper);
        ((RewardPresenter) getPresenter()).onRewardLoaded(loader, dataWrapper);
    }

    public RewardListLoader(Context context,RewardPresenter presenter) {
        super(context, presenter);
    }

    /**
     * All three values are read with getString under the keys "userId", "limit" and "page_index",
     * so callers must store them as strings; a missing key or non-string value gives null. The API
     * receives the index before the limit.
     */
    public RewardList loadRewardList() throws ConnectException, HttpException, HttpRequestStatusException {
        String userId = getBundleArgs().getString("userId");
        String limit = getBundleArgs().getString("limit");
        String index = getBundleArgs().getString("page_index");
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getRewardList(userId,index,limit);
    }
}
