package com.teltano.loochadroid.circle.presenter2;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.EnterpriseApplyListContract;
import com.teltano.loochadroid.circle.view.ReportListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.model.server.ComplaintInfoObj;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests complaint info for the enterprise given in the intent as "enterprise_id".
 */
public class EnterpriseApplyListPresenter extends ListDataPresenter<ReportListView> implements EnterpriseApplyListContract<ReportListView> {

    String enterpriseId;
    /**
     * The offset a load-more asks from: the count of complaints shown. A refresh asks from 0.
     */
    int pageIndex = 0;
    List<ComplaintInfo> reports = new ArrayList<ComplaintInfo>();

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
        return ProcessorFactory.getProcessor(CircleServerApi.class).getComplaintInfo("0".equals(getPageIndex()) ? 0 : pageIndex, enterpriseId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // A refresh replaces the shown complaints; a load-more adds its page to them.
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0)) && data.getEntity() != null) {
            if ("0".equals(getPageIndex())) {
                reports.clear();
            } else {
                // The answer is the page of 24 that holds the offset asked, from its start, so a
                // partial last page already shown is replaced rather than repeated.
                reports.subList(pageIndex / 24 * 24, reports.size()).clear();
            }
            List<ComplaintInfo> list = ((ComplaintInfoObj) data.getEntity()).list;
            if (list != null) {
                reports.addAll(list);
            }
            pageIndex = reports.size();
            getView().showReports(reports);
        }
    }
}
