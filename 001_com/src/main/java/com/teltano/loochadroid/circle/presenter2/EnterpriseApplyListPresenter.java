package com.teltano.loochadroid.circle.presenter2;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.EnterpriseApplyListContract;
import com.teltano.loochadroid.circle.view.ReportListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ComplaintInfoObj;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

/**
 * Requests complaint info for the enterprise given in the intent as "enterprise_id".
 */
public class EnterpriseApplyListPresenter extends ListDataPresenter<ReportListView> implements EnterpriseApplyListContract<ReportListView> {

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
        // Every answer is page 0 (see pageIndex), so it replaces the shown complaints.
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0)) && data.getEntity() != null) {
            getView().showReports(((ComplaintInfoObj) data.getEntity()).list);
        }
    }
}
