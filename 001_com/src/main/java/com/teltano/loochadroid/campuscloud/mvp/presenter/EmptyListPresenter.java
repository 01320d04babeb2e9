package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;

/**
 * Raw ListLoadingPresenter with no type argument, so the view type is unchecked.
 */
public interface EmptyListPresenter extends ListLoadingPresenter {

}
