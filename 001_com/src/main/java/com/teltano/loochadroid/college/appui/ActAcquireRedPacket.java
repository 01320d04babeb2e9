/*
 * Shows the outcome of opening a red packet in a dialog over a translucent activity, with the
 * presenter set in onCreate. showBonusResult builds the dialog on first use, stores the result
 * state and fills the title image, the center image or text, and the button label for that state.
 * The bottom button then calls the presenter based on that stored state. Closing takes two steps:
 * finish dismisses a showing dialog, and the dismiss listener then ends the activity, so the
 * activity and its dialog close together.
 */
package com.teltano.loochadroid.college.appui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.RedPacketView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RedPacketContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RedPacketPresenter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.model.server.pay.Bonus;

public class ActAcquireRedPacket  extends ActSlidingBase<RedPacketContract<RedPacketView>> implements DialogInterface.OnDismissListener,View.OnClickListener, RedPacketView {


	private Dialog dialog;
	private ImageView topImage;
	private TextView bottomButton;
	private TextView centerText;
	private ImageView centerImage;

	// last result state shown in the dialog; decides what the bottom button does
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gray_translate);
		// Tapping the translucent backdrop goes through finish, which closes the dialog first if
		// it is up.
		findViewById(R.id.id_acquire_red_packet).setOnClickListener(this);
		setPresenter(new RedPacketPresenter());
	}
	@Override
	public int getThemeId() {
		return R.style.CustomDialog_Translucent;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_acquire_red_packet:
				this.finish();
				break;

			// Only the dialog's bottom button reaches here. States 0 and 1 call onSuccessClick, 2 to 4
			// call onFailureClick, and any other state does nothing.
			default:
				// States 0 and 1 hand the click to handleBonusAction, and states 2 to 4 hand it to
				// retryLoad.
				switch(state){
					case 0:
					case 1:
						getPresenter().handleBonusAction();
						break;
					case 2:
					case 3:
					case 4:
						getPresenter().retryLoad();
						break;
				}
				break;
		}
	}

	/**
	 * Builds the dialog and looks up its four views only once, so repeated showBonusResult calls
	 * refresh the same dialog.
	 */
	private void ensureDialog(){
		if(dialog == null){
			dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(R.layout.layout_red_package_dialog);
			topImage = (ImageView) dialog.findViewById(R.id.id_red_packet_dialog_top);
			centerImage= (ImageView) dialog.findViewById(R.id.id_red_packet_dialog_center_iv);
			centerText = (TextView) dialog.findViewById(R.id.id_red_packet_dialog_center_text);
			bottomButton = (TextView) dialog.findViewById(R.id.id_red_packet_dialog_bottom);
			bottomButton.setOnClickListener(this);
			// Any dismissal of the dialog, including a cancel, reaches onDismiss and so ends the
			// activity.
			dialog.setOnDismissListener(this);
		}
	}

	@Override
	public void showBonusResult(int state,Bonus giftRecord) {
		ensureDialog();
		// Stored before the views change, so a later button click acts on this result. A state
		// outside 0 to 4 is still kept, but the views stay as they were last set.
		this.state = state;
		switch(state){
			case 0:
				topImage.setImageResource(R.drawable.red_package_dialog_title_success);
				centerImage.setVisibility(View.INVISIBLE);
				centerText.setVisibility(View.VISIBLE);
				// Only states 0 and 2 read giftRecord, each through its user field.
				centerText.setText(getString(R.string.str_receive_red_packet,giftRecord.user.name));
				bottomButton.setText(R.string.my_wallet_dialog_button_success);
				break;
			case 1:
				topImage.setImageResource(R.drawable.red_package_dialog_title_success);
				centerImage.setVisibility(View.VISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_success);
				centerText.setVisibility(View.INVISIBLE);
				bottomButton.setText(R.string.my_wallet_dialog_button_success);
				break;
			case 2:
				topImage.setImageResource(R.drawable.red_package_dialog_title_failure);
				centerImage.setVisibility(View.VISIBLE);
				centerText.setVisibility(View.INVISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_out_of_time);
				// the sender of the red packet may send it again
				if(TextUtils.equals(AccountManager.getUserId(),giftRecord.user.id)){
					bottomButton.setText(R.string.str_red_packet_send_again);
				}else{
					bottomButton.setText(R.string.ok);
				}
				break;
			case 3:
				topImage.setImageResource(R.drawable.red_package_dialog_title_failure);
				centerImage.setVisibility(View.VISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_out_of_time);
				centerText.setVisibility(View.INVISIBLE);
				bottomButton.setText(R.string.my_wallet_dialog_button_failure);
				break;

			case 4:
				topImage.setImageResource(R.drawable.red_package_dialog_title_out_of_time);
				centerImage.setVisibility(View.VISIBLE);
				centerImage.setImageResource(R.drawable.red_package_dialog_info_failure);
				centerText.setVisibility(View.INVISIBLE);
				bottomButton.setText(R.string.my_wallet_dialog_button_failure);
				break;
		}
		// Avoids a second show when a new result arrives while the dialog is already visible.
		if(!dialog.isShowing())
			dialog.show();
	}
	@Override
	protected int[] getPadding() {
		// Both this hook and getMargins hand the base class two zero values.
		return new int[]{0,0};
	}

	@Override
	protected int[] getMargins() {
		return new int[]{0,0};
	}
	@Override
	public void finish() {
		// While the dialog is showing, this only dismisses it, and onDismiss then calls
		// super.finish.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		else
		super.finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The isFinishing check avoids a second finish call when the activity is already closing.
		if(!this.isFinishing())
			super.finish();
	}
}
