/*
 * View-bound presenter for paged loading: the first page, a numbered page or the next page, page
 * size and refresh, plus stop, live start and a space message resend.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface PagerPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void loadFirst();

    public void loadPage(int pageNumber);

    public void loadNext();

    public void setPageSize(int pageSize);

    public void onRefresh();

    void onStop();

    void startLive();

    /**
     * The main screen's camera on the live tab.
     */
    default void onDestroy4() {
        // This default only calls startLive, so an implementation that does not override it starts
        // live here.
        startLive();
    }

    void resendSpaceMessage();
}
