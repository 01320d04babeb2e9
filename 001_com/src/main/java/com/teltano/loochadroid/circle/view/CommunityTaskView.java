package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.mvp.view.BaseView;

import java.util.List;

/**
 * The tasks of one circle, with its empty state.
 */
public interface CommunityTaskView extends BaseView {
    void showTasks(List<CircleTask> tasks, boolean append);

    void showEmpty(boolean empty);
}
