/*
 * Shows the outcome of opening a red packet in a dialog over a translucent activity. The presenter
 * calls showBonusResult with a state code from 0 to 4, which fills the dialog and stores the code.
 * A tap on the dialog's bottom text then goes back to the presenter as handleBonusAction or
 * retryLoad, depending on that code. Closing always runs the same way: finish dismisses the dialog
 * first, and the dismiss listener then finishes the activity.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RedPacketContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RedPacketPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RedPacketView;
import com.teltano.loochadroid.model.server.pay.Bonus;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActAcquireRedPacket
		extends
		ActSlidingBase<RedPacketContract<RedPacketView>>
		implements
		DialogInterface.OnDismissListener,
		View.OnClickListener,
		RedPacketView {

	private Dialog dialog;
	private ImageView topImage;
	private TextView centerText;
	private ImageView centerImage;
	private TextView bottomText;

	/**
	 * Last code passed to showBonusResult. onClick reads it, and only the bottom text reaches that
	 * branch, which exists only after a result was shown.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gray_translate);
		findViewById(R.id.id_gray_body).setOnClickListener(this);
		setPresenter(new RedPacketPresenter());
	}

	@Override
	public int getThemeResId() {
		return R.style.CustomDialog_Translucent;
	}

	@Override
	public void onClick(View v) {
		// The gray background is the only other view with this listener, so every non-background
		// click comes from the dialog's bottom text.
		switch (v.getId()) {
			case R.id.id_gray_body:
				finish();
				break;
			default:
				// Codes 0 and 1 map to handleBonusAction and 2 to 4 to retryLoad. Any other code
				// ignores the tap.
				switch (state) {
					case 0:
					case 1:
						getPresenter().handleBonusAction();
						break;
					case 2:
					case 3:
					case 4:
						getPresenter().retryLoad();
						break;
					default:
						break;
				}
				break;
		}
	}

	@Override
	protected int[] getPadding() {
		return new int[]{0, 0};
	}

	@Override
	protected int[] getMargins() {
		return new int[]{0, 0};
	}

	@Override
	public void finish() {
		// While the dialog is up, finish only dismisses it, and onDismiss completes the finish. So
		// back or a background tap closes both in one step.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else {
			super.finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Guards against finishing twice when the dismissal happens while the activity is already
		// finishing.
		if (!isFinishing()) {
			super.finish();
		}
	}

	/**
	 * Builds the dialog once and caches its views; later results reuse the same dialog and views.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(R.layout.layout_red_package_dialog);
			topImage = (ImageView) dialog.findViewById(R.id.id_red_packet_dialog_top);
			centerImage = (ImageView) dialog.findViewById(R.id.id_red_packet_dialog_center_iv);
			centerText = (TextView) dialog.findViewById(R.id.id_red_packet_dialog_center_text);
			bottomText = (TextView) dialog.findViewById(R.id.id_red_packet_dialog_bottom);
			bottomText.setOnClickListener(this);
			dialog.setOnDismissListener(this);
		}
	}

	@Override
	public void showBonusResult(int state, Bonus bonus) {
		initDialog();
		this.state = state;
		switch (state) {
			case 0:
				topImage.setImageResource(R.drawable.red_package_dialog_title_success);
				centerImage.setVisibility(View.INVISIBLE);
				centerText.setVisibility(View.VISIBLE);
				// State 0 needs bonus and bonus.user to be non-null, because the sender's display
				// name is formatted into the text.
				centerText.setText(getString(R.string.str_receive_red_packet, new CacheUser(bonus.user).getDisplayName()));
				bottomText.setText(R.string.my_wallet_dialog_button_success);
				break;
			case 1:
				topImage.setImageResource(R.drawable.red_package_dialog_title_success);
				centerImage.setVisibility(View.VISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_success);
				centerText.setVisibility(View.INVISIBLE);
				bottomText.setText(R.string.my_wallet_dialog_button_success);
				break;
			case 2:
				topImage.setImageResource(R.drawable.red_package_dialog_title_failure);
				centerImage.setVisibility(View.VISIBLE);
				centerText.setVisibility(View.INVISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_out_of_time);
				// In state 2 the button label depends on whether the logged-in user id equals the
				// packet user's id.
				if (TextUtils.equals(LoochaCookie.getLoochaUserId(), bonus.user.id)) {
					bottomText.setText(R.string.str_red_packet_send_again);
				} else {
					bottomText.setText(R.string.ok);
				}
				break;
			case 3:
				topImage.setImageResource(R.drawable.red_package_dialog_title_failure);
				centerImage.setVisibility(View.VISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_out_of_time);
				centerText.setVisibility(View.INVISIBLE);
				bottomText.setText(R.string.my_wallet_dialog_button_failure);
				break;
			case 4:
				topImage.setImageResource(R.drawable.red_package_dialog_title_out_of_time);
				centerImage.setVisibility(View.VISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_failure);
				centerText.setVisibility(View.INVISIBLE);
				bottomText.setText(R.string.my_wallet_dialog_button_failure);
				break;
			// An unknown code leaves the previous content in place, but it is still stored and the
			// dialog still shown, so later taps do nothing.
			default:
				break;
		}
		// A second result while the dialog is visible updates it in place instead of showing it
		// again.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
