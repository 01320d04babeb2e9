package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.TaskReportView;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.mvp.presenter.Presenter;

import java.util.List;

/**
 * The report of a task: its receivers, taking the task and finishing it.
 */
public interface TaskReportContract<V extends TaskReportView> extends Presenter<V> {
    void executeTask(CommunityTask task);

    void showUserInfo(UserEntity user);

    void onViewClick(int viewId);

    void finishTask();

    void openPhotoGallery(SyncFile image, List<Object> imageList, int x, int y, int width, int height);
}
