package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.SlidingBackgroundView;
import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Fills the side panel and opens the page of the tapped entry.
 */
public interface SlidingBackgroundPresenter<V extends SlidingBackgroundView> extends BaseViewPresenter<V> {

    void handleClick(int viewId);
}
