/*
 * Presenter bound to a FragmentActivity that receives the Bitmap produced by a support-library
 * Loader when QR code generation finishes, along with that loader.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface QRCodePresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
    public void onGenerateQRCodeFinish(Loader<Bitmap> loader, Bitmap bitmap);
}
