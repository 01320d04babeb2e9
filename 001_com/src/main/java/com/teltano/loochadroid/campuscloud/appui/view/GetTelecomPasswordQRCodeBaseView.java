/*
 * Base view for the telecom QR-code screens: it inflates the layout that a subclass names and
 * installs the subclass's presenter. It switches between a content area and a state area used for
 * hints. The QR bitmap is kept both as the image and as the view's tag, so a tap can open it
 * enlarged in a dialog and startScan can re-process it. The stateShown flag links showHint,
 * showError and isRunning.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LifecyclePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.QRCodeView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;

import eu.masconsult.blurview.library.BlurUtil;

public abstract class GetTelecomPasswordQRCodeBaseView<V extends QRCodeView> extends BaseLayout<LifecyclePresenter<V>> implements View.OnClickListener, QRCodeView {
	
	/**
	 * Built on the first tap and reused afterwards; it is package-visible so the subclass in this
	 * package can dismiss it on destroy.
	 */
	CustomDialog qrCodeDialog;
	View qrCodeDialogView;
	/**
	 * True while the state area is showing; isRunning reports the inverse of this flag.
	 */
	private boolean stateShown = false;
	
	public GetTelecomPasswordQRCodeBaseView(Context context) {
		super(context);
		// initView runs here, before any subclass constructor body, so getInflateLayout,
		// createPresenter and initView overrides must not rely on state set in a subclass
		// constructor.
		initView(context);
	}
	
	@Override
	public void onDestroy() {
		if(qrCodeDialog != null) {
			qrCodeDialog.dismiss();
		}
		if(qrCodeDialogView != null) {
			qrCodeDialogView = null;
		}
		super.onDestroy();
	}

	protected abstract int getInflateLayout();
	protected abstract LifecyclePresenter createPresenter();
	
	protected void initView(Context context) {
		LayoutInflater.from(context).inflate(getInflateLayout(), this);
		// The QR image is optional in a layout; if it is absent, no click handler is attached.
		View qrcodeView = findViewById(R.id.id_qrcode);
		if(qrcodeView != null) {
			qrcodeView.setOnClickListener(this);
		}
		setPresenter(createPresenter());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_qrcode:
			// The tag holds the bitmap stored by setQRCode, so a tap before any code arrives does
			// nothing.
			if(v.getTag() instanceof Bitmap) {
				showQRCodeDialog((Bitmap)v.getTag());
			} 
			break;
		default:
			break;
		}
	}
		
	private void showQRCodeDialog(Bitmap bitmap) {
		if(qrCodeDialog == null) {
			qrCodeDialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_telecom_qr_code_dialog, null);
			qrCodeDialog = new CustomDialog.Builder(getContext()).setCustomView(qrCodeDialogView).build();
		}
		((ImageView)qrCodeDialogView.findViewById(R.id.id_my_qr_code)).setImageBitmap(bitmap);
		System.gc();
		qrCodeDialog.show();
	}

	@Override
	public void setQRCode(Bitmap qrcode) {
		ImageView qrcodeView = (ImageView) findViewById(R.id.id_qrcode);
		// Skipped when the image view is not shown, so neither the image nor the tag is updated
		// while it is hidden.
		if(qrcodeView != null && qrcodeView.isShown()) {
			qrcodeView.setImageBitmap(qrcode);
			qrcodeView.setTag(qrcode);
		}
	}

	@Override
	public void showHint(int type, CharSequence msg) {
		stateShown = true;
		findViewById(R.id.id_content_area).setVisibility(View.GONE);
		View stateView = findViewById(R.id.id_state_area);
		stateView.setVisibility(View.VISIBLE);
		if(msg instanceof SpannableString) {
			((TextView)stateView.findViewById(R.id.id_status)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView)stateView.findViewById(R.id.id_status)).setText((SpannableString)msg);
		} else {
			((TextView)stateView.findViewById(R.id.id_status)).setText(msg);
		}
		// type 0 is shown as a success message
		if(type != 0) {
			((TextView)stateView.findViewById(R.id.id_status)).setTextColor(Color.parseColor("#737373"));
			((TextView)stateView.findViewById(R.id.id_status)).setLines(3);
		} else {
			((TextView)stateView.findViewById(R.id.id_status)).setLines(1);
			((TextView)stateView.findViewById(R.id.id_status)).setTextColor(Color.parseColor("#32bdb0"));
			// A success hint also closes the enlarged QR code if that dialog is open.
			if(qrCodeDialog != null) {
				qrCodeDialog.dismiss();
			}
		}
	}
	
	@Override
	public boolean isRunning() {
		// True until a hint is shown, and true again after showError.
		return !stateShown;
	}
	
	@Override
	public void showError() {
		stateShown = false;
		findViewById(R.id.id_content_area).setVisibility(View.VISIBLE);
		findViewById(R.id.id_state_area).setVisibility(View.GONE);
	}

	@Override
	public void startScan() {
		View masking = findViewById(R.id.id_qrcode_masking);
		if(masking != null) {
			masking.setVisibility(View.VISIBLE);
			ImageView qrcodeView = (ImageView) findViewById(R.id.id_qrcode);
			// The tagged original is passed to BlurUtil.a with 2.0f. A non-null result replaces
			// the displayed image, while the tag keeps the original bitmap.
			if(qrcodeView != null && qrcodeView.getTag() != null && qrcodeView.getTag() instanceof Bitmap) {
				Bitmap blurImage = BlurUtil.a(((Bitmap) qrcodeView.getTag()), 2.0f);
				if(blurImage != null) {
					qrcodeView.setImageBitmap(blurImage);
				}
			}
		}
	}

}
