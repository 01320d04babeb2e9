package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The complaints of a circle, for its owner.
 */
public interface ReportListView extends ListLoadingView {
    void showReports(List<ComplaintInfo> reports);
}
