/*
 * Turns a string from the argument bundle into a Bitmap in the background and hands it to a
 * QRCodePresenter. generateQrCode passes the "qrcode" text and 500 to a_2.a. onLoadFinished casts
 * the result back to Bitmap for the presenter.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.QRCodePresenter;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.zxing.c.a_2;

public class QrCodeLoader extends PresenterDataLoader {

	@Override
	public Object loadInBackground() {
		return generateQrCode();
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		deliverQrCode(loader, (Bitmap) result);
	}

	public QrCodeLoader(Context context, QRCodePresenter presenter) {
		super(context, presenter);
	}

	public void deliverQrCode(Loader<Bitmap> loader, Bitmap result) {
		((QRCodePresenter) this.getPresenter()).onGenerateQRCodeFinish(loader,
				result);
	}

	public Bitmap generateQrCode() {
		Bitmap ret = null;
		try {
			Bundle bundle = getBundleArgs();
			String strContent = bundle.getString("qrcode");
			// Empty or missing content returns null without calling a_2.a. Any exception,
			// including one from a null bundle, is printed and also yields null, so the presenter
			// receives null on every failure.
			if (!TextUtils.isEmpty(strContent)) {
				ret = a_2.a(strContent, 500);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
}
