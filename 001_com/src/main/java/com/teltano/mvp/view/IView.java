package com.teltano.mvp.view;

import com.teltano.mvp.presenter.IPresenter;

/**
 * A view of the mvp framework: it is bound to the presenter that drives it.
 */
public interface IView {

    IPresenter getPresenter();
}
