/*
 * Splits a comma-separated string of task ids and starts a SplitTask for each one, passing 2 to
 * execute.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ISplitTaskPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SplitTaskView;
import com.teltano.loochadroid.ui.controls.task.SplitTask;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class SplitTaskPresenter extends BasePresenter2<SplitTaskView> implements ISplitTaskPresenter<SplitTaskView> {

    @Override
    public void splitTask(String taskids) {
        // A null or empty string starts nothing; "a,,b" starts three tasks, one with an empty id.
        if (!TextUtils.isEmpty(taskids)) {
            String[] ids = taskids.split(",");
            for (String id : ids) {
                SplitTask splitTask = new SplitTask(id);
                splitTask.execute(2);
            }
        }
    }
}
