package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.EnterpriseApprovalView;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * Join requests of a circle: each one is approved or refused.
 */
public interface EnterpriseApprovalContract<V extends EnterpriseApprovalView> extends ListPresenter<V> {
    void handleApproval(int status, String expertId, String userId);
}
