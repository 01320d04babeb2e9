package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.TaskReceiveInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

/**
 * The receivers of a task, to pick those to report.
 */
public interface ReportReceiversView extends IViewDataLoading {
    void showReceivers(List<TaskReceiveInfo> receivers, boolean append);
}
