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
    void revokeTask(String communityId, String taskId);

    /** Marks the task done. */
    void cancelTask(String communityId, String taskId);

    void openTaskDetail(String enterpriseId, String taskId);

    /** Gives the task up with the given state. */
    void updateTaskState(String communityId, String taskId, int state);

    /** Deletes the task and its message. */
    void replyMessage(String communityId, String messageId, String taskId);

    /** Accepts the task. */
    void applyTask(String communityId, String taskId);
}
