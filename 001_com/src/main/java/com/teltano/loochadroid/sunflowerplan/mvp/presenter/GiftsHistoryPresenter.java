/*
 * Presenter contract for the gifts history screen, adding loadMore to fetch the next page.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.mvp.presenter.Presenter;
import com.teltano.mvp.view.IView;

public interface GiftsHistoryPresenter<V extends IView> extends Presenter<V> {

    public void loadMore();
}
