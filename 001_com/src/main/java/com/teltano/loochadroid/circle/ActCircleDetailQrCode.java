/*
 * Displays a circle's QR code beside its name and logo. QrCodePresenter supplies the bitmap
 * through setAvatar, which fills the QR image view, and the circle through showCircle, which fills
 * the name and the avatar.
 */
package com.teltano.loochadroid.circle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.CircleQrCodePresenter;
import com.teltano.loochadroid.circle.presenter2.QrCodePresenter;
import com.teltano.loochadroid.circle.view.CircleAvatarView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class ActCircleDetailQrCode extends ActSlidingFrame<CircleQrCodePresenter<CircleAvatarView>> implements
		CircleAvatarView {
	ImageView qrCodeImage;
	TextView nameTipText;
	LoadableImageView avatarImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_circle_detail_qrcode);
		setPresenter2(new QrCodePresenter());
        setTitleResource(R.string.str_qr_code);
		initViews();

	}

	private void initViews() {
		qrCodeImage = (ImageView) findViewById(R.id.id_qr_code_l);
		nameTipText = (TextView) findViewById(R.id.id_name_tip);
		avatarImage = (LoadableImageView) findViewById(R.id.id_avatar);
	}

	/**
	 * The bitmap goes to the id_qr_code_l view; the avatar view is filled only from circle.logo in
	 * showCircle.
	 */
	@Override
	public void setAvatar(Bitmap bitmap) {
		qrCodeImage.setImageBitmap(bitmap);
	}

	@Override
	public void showCircle(CommunityEntry circle) {
		nameTipText.setText(circle.name);
		avatarImage.load(circle.logo);
	}

}
