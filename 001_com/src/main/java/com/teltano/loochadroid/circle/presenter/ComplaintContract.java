package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.EnterpriseApplyListView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.presenter.Presenter;

import java.util.List;

/**
 * One report made in a circle: its pictures and its processing.
 */
public interface ComplaintContract<V extends EnterpriseApplyListView> extends Presenter<V> {
    void showPhotoGallery(SyncFile file, List<Object> files, int scaleStartX, int scaleStartY, int scaleStartViewWidth, int scaleStartViewHeight);

    void processComplaint();
}
