package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.TaskReceiveListObj;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * The report of a task: the task and its receivers.
 */
public interface TaskReportView extends IViewDataLoading {
    void showTask(CommunityTask task);

    void showReceivers(TaskReceiveListObj receivers);
}
