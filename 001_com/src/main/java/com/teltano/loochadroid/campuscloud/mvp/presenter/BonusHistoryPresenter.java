/*
 * Extends ListLoadingPresenter with one method, and requires the view to be a CursorView
 * parameterised by BonusHistorys.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.pay.BonusHistory;
import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.CursorView;

public interface BonusHistoryPresenter<V extends CursorView<BonusHistorys>> extends ListLoadingPresenter<V> {

    /**
     * Takes a single BonusHistory entry, while the BonusHistorys list type appears only in the
     * view bound.
     */
    public void showBonus(BonusHistory history);
}
