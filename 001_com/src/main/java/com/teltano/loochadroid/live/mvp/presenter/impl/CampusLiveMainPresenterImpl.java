package com.teltano.loochadroid.live.mvp.presenter.impl;

import com.teltano.loochadroid.live.mvp.presenter.CampusLiveMainPresenter;
import com.teltano.loochadroid.live.mvp.view.CampusLiveMainView;
import com.teltano.loochadroid.live.mvp.view.impl.RecommendLiveDialog;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * The camera button offers the live entries of RecommendLiveDialog; a finished upload reloads the
 * shown tab.
 */
public class CampusLiveMainPresenterImpl extends BasePresenter2<CampusLiveMainView> implements CampusLiveMainPresenter<CampusLiveMainView> {

    @Override
    public void onCameraClick() {
        new RecommendLiveDialog(getContext()).show();
    }

    @Override
    public void onUploadComplete() {
        getView().refreshTab();
    }
}
