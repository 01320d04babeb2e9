package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.ReportReceiversView;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.mvp.presenter.Presenter;

import java.util.ArrayList;

/**
 * Picks the receivers of a task to report, then opens the report.
 */
public interface ReportReceiversContract<V extends ReportReceiversView> extends Presenter<V> {
    void startReport(ArrayList<UserEntity> list);
}
