package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.CircleAvatarView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Makes the QR code of a circle.
 */
public interface CircleQrCodePresenter<V extends CircleAvatarView> extends Presenter<V> {
}
