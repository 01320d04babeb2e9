/*
 * Loads a paged list of shared space messages for one activity and singer and shows them in a
 * SpaceMessageListView2. The caller supplies the ids through setActivityId2 and setSingerId.
 * initUIData forwards the activity id to the view, so setActivityId2 must run before it for the
 * view to see a value. Each load asks TelecomProcessor for the current page, and
 * onNetDataLoadFinished turns the result into messages, a no-data view or a no-more-data message.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MyspacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageListView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

/**
 * 活动分享列表
 */
public class MyspaceListPresenter extends ListDataPresenter<SpaceMessageListView2> implements MyspacePresenter<SpaceMessageListView2> {
    String activityId;
    String singerId;

    @Override
    public void initUIData() {
        super.initUIData();
        getView().setActivityId(activityId);
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        Object cacheBean = null;
        try {
            String authType = String.valueOf(1);
            cacheBean = TelecomProcessor.getInstance().getBestOriginalSpace(getPageIndex(), activityId, singerId, authType);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ConnectException) {
                cacheBean = new ConnectException();
            } else if (e instanceof HttpException) {
                cacheBean = new HttpException(((HttpException) e).getCode());
            } else if (e instanceof HttpRequestStatusException) {
                cacheBean = ((HttpRequestStatusException) e).getStatusCode();
            }
        }
        return cacheBean;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // Only a wrapper with status "0" is shown. An entity that is neither null nor a Myspace is
        // ignored.
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            Object wrapper = data.getEntity();
            if (wrapper == null || wrapper instanceof Myspace) {
                Myspace myspace = (Myspace) wrapper;
                if (myspace != null && myspace.getList() != null && !myspace.getList().isEmpty()) {
                    // The second argument is false on page "0" and true on every later page.
                    getView().showSpaceMessages(myspace.getList(), !TextUtils.equals(getPageIndex(), "0"));
                } else {
                    // A null or empty result on page "0" shows the no-data view; on later pages it
                    // only shows the no-more-data message.
                    if (TextUtils.equals(getPageIndex(), "0")) {
                        getView().showNoData("");
                    } else {
                        getView().showMessage(getContext().getString(R.string.no_more_data));
                    }
                }
            }
        }
    }

    @Override
    public void setActivityId2(String activityId) {
        this.activityId = activityId;
    }

    @Override
    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

}
