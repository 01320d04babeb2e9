/*
 * Declares a list-loading presenter whose one added call shows a WalletHistory record from the pay
 * model.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.pay.WalletHistory;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface WalletHistoryPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void showHistory(WalletHistory history);
}
