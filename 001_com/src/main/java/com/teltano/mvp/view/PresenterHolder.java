package com.teltano.mvp.view;

import com.teltano.mvp.presenter.IPresenter;

/**
 * A page that holds the presenter of its content.
 */
public interface PresenterHolder {

    IPresenter getPresenter();
}
