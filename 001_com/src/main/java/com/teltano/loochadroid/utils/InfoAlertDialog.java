/*
 * Shows a short message dialog that closes itself after displayDuration milliseconds, or as soon
 * as its layout is touched. show posts dismissTask on a Handler. The attached flag, set and
 * cleared by the window callbacks, keeps that task from dismissing a dialog that is no longer in a
 * window.
 */
package com.teltano.loochadroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaBaseModel.R;

public class InfoAlertDialog extends Dialog implements View.OnTouchListener {
	private RelativeLayout alertLayout;
	private TextView messageView;
	private Handler handler;
	boolean attached = false;

	private Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			if (attached) {
				dismiss();
			}
		}
	};

	private String message;
	private long displayDuration = 1850L;

	public InfoAlertDialog(Context context) {
		super(context);
	}

	public InfoAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		handler.removeCallbacks(dismissTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_toast_alert_dialog);
		alertLayout = (RelativeLayout) findViewById(R.id.id_alert_layout);
		messageView = (TextView) findViewById(R.id.id_message_alert_content);
		alertLayout.setOnTouchListener(this);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void show() {
		// The handler is created on the first show and is bound to the calling thread's looper.
		if (handler == null) {
			handler = new Handler();
		}
		// Cancels any pending dismissal, so a repeated show restarts the full delay.
		handler.removeCallbacks(dismissTask);
		super.show();
		// Runs after super.show because messageView is found in onCreate, which the first show
		// triggers; an empty message keeps the previous text.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
		handler.postDelayed(dismissTask, displayDuration);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		// Returning false leaves the touch event unconsumed.
		return false;
	}
}
