package com.teltano.loochadroid.circle.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.EnterpriseApplyListContract;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.mvp.view.ListLoadingView;

import java.net.ConnectException;

/**
 * Requests complaint info for the enterprise given in the intent as "enterprise_id".
 */
public class EnterpriseApplyListPresenter extends ListDataPresenter<ListLoadingView> implements EnterpriseApplyListContract<ListLoadingView> {

    String enterpriseId;
    /**
     * Nothing here changes pageIndex, so every request asks for page 0. doNetDataLoadingTask
     * passes this field rather than getPageIndex().
     */
    int pageIndex = 0;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null){
            enterpriseId = intent.getStringExtra("enterprise_id");
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(CircleServerApi.class).getComplaintInfo(pageIndex, enterpriseId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);

    }
}
