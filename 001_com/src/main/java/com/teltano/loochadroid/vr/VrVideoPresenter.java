package com.teltano.loochadroid.vr;

import com.teltano.mvp.presenter.IPresenter;

/**
 * Presenter contract for the VR video screen, with no members beyond IPresenter.
 */
public interface VrVideoPresenter extends IPresenter {
}
