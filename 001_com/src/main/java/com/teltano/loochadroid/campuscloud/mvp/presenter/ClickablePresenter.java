/*
 * Presenter contract for a WaterfallAdvertView whose only added member is a refresh call.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.WaterfallAdvertView;
import com.teltano.mvp.presenter.BasePresenter;

public interface ClickablePresenter<V extends WaterfallAdvertView> extends BasePresenter<V>{
    public void refresh();
}
