package com.teltano.loochadroid.circle.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The screen that publishes a task.
 */
public interface EditTaskView extends IViewDataLoading {
}
