package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.mvp.presenter.ListPresenter;
import com.teltano.mvp.view.BaseView;

/**
 * The actions on a circle task.
 */
public interface TaskPresenter<V extends BaseView> extends ListPresenter<V> {
    void changeTaskState(CircleTask task, int state);

    /** Sends the task again. */
    void resendTask(String communityId, String taskId);

    /** Marks the task done. */
    void completeTask(String communityId, String taskId);

    void openTaskDetail(String enterpriseId, String taskId);

    /** Gives the task up with the given state. */
    void cancelTask(String communityId, String taskId, int state);

    /** Deletes the task and its message. */
    void deleteTask(String communityId, String messageId, String taskId);

    /** Accepts the task. */
    void applyTask(String communityId, String taskId);
}
