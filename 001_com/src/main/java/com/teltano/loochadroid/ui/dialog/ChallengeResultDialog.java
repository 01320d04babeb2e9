/*
 * Slide-in dialog that reports a won or lost challenge against a named opponent. The caller sets
 * the opponent name and result code and then calls show. show picks the icon, message and confirm
 * label according to whether the code is 0, and colours part of the message red. Dismissal plays a
 * slide-out animation first and closes the window only when that animation ends, through
 * dismissImmediately.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class ChallengeResultDialog extends Dialog implements View.OnClickListener {
	View contentView;
	private String opponentName;
	/**
	 * 0 selects the win texts and icon; any other value selects the lose set.
	 */
	private int resultCode;
	private Handler handler = new Handler();
	Context context;
	private ImageView expressionIcon;
	private TextView resultText;
	private TextView confirmButton;
	private TextView cancelButton;

	public ChallengeResultDialog(Context context) {
		// The context is kept for inflating the layout and for loading strings and animations.
		super(context, com.teltano.loochadroid.R.style.CustomDialog_NoFrame);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.layout_challenge_result, null);
		setContentView(contentView);
		bindViews();
	}

	private void bindViews() {
		expressionIcon = (ImageView) contentView.findViewById(R.id.id_expression);
		resultText = (TextView) contentView.findViewById(R.id.id_result);
		confirmButton = (TextView) contentView.findViewById(com.teltano.loochadroid.vr.R.id.id_ok);
		cancelButton = (TextView) contentView.findViewById(com.teltano.loochadroid.vr.R.id.id_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == com.teltano.loochadroid.vr.R.id.id_ok) {
			// After a win, confirm shows a toast and leaves the dialog open. After a loss it
			// dismisses, just like the other button.
			if (resultCode == 0) {
				ApplicationUtil.showToast(getContext().getString(R.string.str_despise_success), 0, 1);
			} else {
				dismiss();
			}
		} else {
			dismiss();
		}
	}

	@Override
	public void show() {
		// super.show runs first so that onCreate has run and the views used below are bound.
		super.show();
		// A null name is turned into "" so that length() can be taken below.
		if (TextUtils.isEmpty(opponentName))
			opponentName = "";
		String result;
		String description;
		int expressionResId;
		int btnTextResId;
		if (resultCode == 0) {
			result = context.getString(R.string.str_game_challenge_win, opponentName);
			description = context.getString(R.string.str_game_challenge_win);
			expressionResId = R.drawable.ic_challenge_result_win;
			btnTextResId = R.string.str_game_challenge_despise;
		} else {
			result = context.getString(R.string.str_game_challenge_lose, opponentName);
			description = context.getString(R.string.str_game_challenge_lose);
			expressionResId = R.drawable.ic_challenge_result_lose;
			btnTextResId = R.string.str_game_challenge_again;
		}
		expressionIcon.setImageResource(expressionResId);
		// The red span starts at the first space of the unformatted message and covers the name's
		// length plus one. For example, index 4 with the name "Ann" colours characters 4 to 7.
		int index = description.indexOf(" ");
		Spannable spanText = new SpannableString(result);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), index, index + opponentName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		resultText.setText(spanText);
		confirmButton.setText(btnTextResId);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.share_dialog_flide_in_anim);
		contentView.startAnimation(anim);
	}

	/**
	 * Only queues the slide-out; the dialog stays showing until onAnimationEnd calls
	 * dismissImmediately, and each call queues another slide-out.
	 */
	@Override
	public void dismiss() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.share_dialog_flide_out_anim);
				contentView.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dismissImmediately();
					}
				});
			}
		});
	}

	/**
	 * Skips the animation by going straight to Dialog's own dismiss.
	 */
	void dismissImmediately() {
		super.dismiss();
	}
}
