package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.CampusNavView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Presenter of the launcher's nav page: it loads the guide pages and hands the next one to the
 * view.
 */
public interface CampusNavPresenter<V extends CampusNavView> extends Presenter<V> {
}
