/*
 * Screen for confirming a received gift order. PreOrderPresenter2 delivers the order through
 * showPreOrderDetail, which fills in sender, blessing and gift, and uses the state, the viewer and
 * the valid time to decide whether the accept and refuse bar shows. Accept and refuse each go
 * through a confirm dialog that calls the presenter's open or close. The voice button plays the
 * presenter's text through the shared AudioPlayer, while a runnable on a main-thread handler polls
 * the player every 300 ms until playback of that clip stops. onDestroy drops every pending
 * runnable.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PreOrderPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.PreOrderDetailView;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

@ActivityConfig(needLogin = true)
public class ActStoreConfirmGift extends ActSlidingBase<TextContentPresenter<PreOrderDetailView>> implements View.OnClickListener, PreOrderDetailView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_gift_confirm);
		setTitleResource(R.string.str_confirm_gift);
		setHeadBackgroundColor(getResources().getColor(R.color.red));
		setNavigationButtonResource(R.drawable.ic_page_home_back_white);
		setTitleMenuTextColor(Color.WHITE);
		setPresenter(new PreOrderPresenter2());
		// initViews must run after setBodyLayout, since it looks the views up in that layout.
		initViews();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending runnable, so the 300 ms polling cannot touch views
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	LoadableImageView giftImage;
	TextView giftNameView;
	UserAvatarView senderAvatar;
	TextView senderNameView;
	TextView blessView;
	TextView timeLimitView;
	TextView acceptButton;
	TextView refuseButton;
	ViewGroup bottomBar;
	View blessArea;
	TextView blessContentView;
	ImageView voiceButton;
	ProgressBar voiceProgress;

	private void initViews(){
		giftImage = (LoadableImageView)findViewById(R.id.id_order_gift_src);
		giftNameView = (TextView)findViewById(R.id.id_order_gift_name);
		senderAvatar = (UserAvatarView)findViewById(R.id.id_sender_avatar);
		senderNameView = (TextView)findViewById(R.id.id_sender_name);
		blessView = (TextView)findViewById(R.id.id_order_bless);
		timeLimitView = (TextView)findViewById(R.id.id_order_time_limit);
		acceptButton = (TextView)findViewById(R.id.id_accept_order);
		refuseButton = (TextView)findViewById(R.id.id_refuse_order);
		bottomBar = (ViewGroup)findViewById(R.id.id_order_bottom);
		blessArea = findViewById(R.id.id_bless_area);
		blessContentView = (TextView) findViewById(R.id.id_bless_content);
		voiceButton = (ImageView)findViewById(R.id.id_voice_button);
		voiceProgress = (ProgressBar) findViewById(R.id.id_message_item_voice_seek);

		acceptButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.id_accept_order:
				// The clicked view's id travels into the dialog, which uses it to pick open or
				// close.
				showConfirmDialog(getString(R.string.str_confirm_gift_sure,getString(R.string.app_name)), view.getId());
				break;
			case R.id.id_refuse_order:
				showConfirmDialog(getString(R.string.str_confirm_gift_refuse), view.getId());
				break;
			case R.id.id_voice_button:
				// The presenter's text is the voice URL, and polling starts right after playback
				// is requested.
				String voiceUrl = getPresenter().getText();
				AudioPlayer.getInstance().play(voiceUrl, ActStoreConfirmGift.this);
				if (pollDownloadRunnable != null) {
					handler.post(pollDownloadRunnable);
				}
				break;
		}
	}

	/**
	 * Zero means not measured yet; hideBlessArea computes the height once and reuses it.
	 */
	private int blessAreaHeight;
	/**
	 * Bound to the main looper, so every posted runnable runs on the UI thread and may touch
	 * views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// polls the player state and updates the voice button until playback of this voice ends
	private Runnable pollDownloadRunnable = new Runnable() {
		@Override
		public void run() {
			String playUrl = AudioPlayer.getInstance().getUrl();
			// Polling stops and the button resets when nothing is playing, when there is no voice,
			// or when the player's URL does not end with this voice, i.e. another clip took over.
			if (CommonTextUtils.isBlank(playUrl) || CommonTextUtils.isBlank(getPresenter().getText()) || !playUrl.endsWith(getPresenter().getText())) {
				handler.post(resetVoiceRunnable);
				return;
			}
			int state = AudioPlayer.getInstance().getState();
			// States 1 and 3 reset and stop. State 4 shows progress and state 2 an indeterminate
			// bar, each polling again after 300 ms. Any other state ends polling with no change to
			// the views.
			if (state == 1 || state == 3) {
				handler.post(resetVoiceRunnable);
			} else if (state == 4) {
				handler.post(showProgressRunnable);
				handler.postDelayed(this, 300);
			} else if (state == 2) {
				handler.post(showIndeterminateRunnable);
				handler.postDelayed(this, 300);
			}
		}
	};

	Runnable resetVoiceRunnable = new Runnable() {
		@Override
		public void run() {
			voiceProgress.setProgress(0);
			voiceButton.setImageResource(R.drawable.ic_gift_voice_done);
		}
	};

	Runnable showProgressRunnable = new Runnable() {
		@Override
		public void run() {
			voiceButton.setImageResource(R.drawable.ic_gift_pause);
			voiceProgress.setVisibility(View.VISIBLE);
			voiceProgress.setIndeterminate(false);
			int duration = AudioPlayer.getInstance().getDuration();
			int progress = AudioPlayer.getInstance().getCurrentPosition();
			// Multiplying before dividing keeps precision: position 1500 of duration 6000 with max
			// 100 gives 150000 / 6000 = 25, where dividing first would give 0.
			voiceProgress.setProgress(progress * voiceProgress.getMax() / duration);
		}
	};

	Runnable showIndeterminateRunnable = new Runnable() {
		@Override
		public void run() {
			voiceProgress.setVisibility(View.VISIBLE);
			voiceProgress.setIndeterminate(true);
		}
	};

	@Override
	public void showPreOrderDetail(PreOrderInfo info , String senderUserId , String blessText , String voice) {
		// Without a user, the sender views are left untouched.
		if(info.user!=null){
			senderAvatar.setCacheUser(new CacheUser(String.valueOf(info.user.id) , info.user.name , info.user.avatar));
			senderNameView.setText(info.user.name);
		}
		// The remark is only a first value, since both gift branches below overwrite it with a
		// tip.
		blessView.setText(info.remark);
		if(TextUtils.isEmpty(blessText)){
			// An empty blessing shrinks and hides the area rather than removing it.
			hideBlessArea(blessArea);
		}else{
			blessContentView.setText(blessText);
			blessArea.setVisibility(View.VISIBLE);
		}

		// The voice button is only ever shown here, never hidden.
		if(!TextUtils.isEmpty(voice)){
			voiceButton.setVisibility(View.VISIBLE);
		}

		// A surprise gift stays hidden while its state is below 3 or is 9: surprise 1 with state 2
		// shows the surprise image, and with state 3 the product. Without product data the gift
		// views are left as they are.
		if(info.surprise==1&&(info.state<3||info.state==9)){
			giftImage.setImageResource(R.drawable.ic_gift_in_surprise);
			giftNameView.setText(R.string.str_gift_in_surprise);
			blessView.setText(getString(R.string.str_send_gift_tip , getString(R.string.str_send_gift_tip_2)));
		}else if(info.product!=null){
			giftImage.load(info.product.icon);
			giftNameView.setText(info.product.name);
			blessView.setText(getString(R.string.str_send_gift_tip , info.product.name));
		}
		long time = info.validTime;
		// A sender viewing their own gift never gets the accept and refuse bar. Only the status
		// text varies, chosen in order by state 9, then 3 or more, then anything lower.
		if(senderUserId!=null&&senderUserId.equals(LoochaCookie.getLoochaUserId())){
            bottomBar.setVisibility(View.GONE);
            if(info.state==9){
                timeLimitView.setText(R.string.str_store_order_status_2);
            }else if(info.state>=3){
				timeLimitView.setText(R.string.str_store_order_status_3);
			}else {
				timeLimitView.setText(R.string.str_store_order_status_1);
			}
		}else{
			// State is checked before valid time, so state 9, or 3 and above, hides the bar even
			// with time left. Only a state below 3 with validTime above 0 shows the bar and the
			// expiry date, formatted from the absolute time.
			if(info.state == 9){
				timeLimitView.setText(R.string.str_store_gift_not_invalid);
				bottomBar.setVisibility(View.GONE);
			}else if(info.state >= 3){
				timeLimitView.setText(R.string.str_store_order_status_3);
				bottomBar.setVisibility(View.GONE);
			}else if(time <= 0){
				bottomBar.setVisibility(View.GONE);
				timeLimitView.setText(R.string.str_store_gift_not_invalid);
			}else {
				timeLimitView.setText(getString(R.string.str_store_confir_product_expire_time ,DateUtil.formatDateOnly(Math.abs(time))));
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setPreOrderEnabled(boolean enable) {
		// Both outcomes hide the bar, and enable only selects the status text.
		if(enable){
            timeLimitView.setText(R.string.str_store_order_status_3);
            bottomBar.setVisibility(View.GONE);
		}else {
			timeLimitView.setText(R.string.str_store_gift_not_invalid);
            bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示礼物确认提示
	 */
	private void showConfirmDialog(String content, final int action){
		// The cast picks the CharSequence overload of setTextContent.
		new CustomDialog.Builder(this).setTextContent((CharSequence) content).setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (action == R.id.id_accept_order) {
					getPresenter().open();
				} else if (action == R.id.id_refuse_order) {
					getPresenter().close();
				}
				dialog.dismiss();
			}
		}).setNegativeButtonRes(R.string.string_campus_cancel, null).build().show();
	}

	private void hideBlessArea(View v) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
		if(blessAreaHeight == 0){
			// Measured height less 60 dp converted to pixels, computed on the first call only.
			blessAreaHeight = v.getMeasuredHeight() - ConvertUtil.convertDpToPixel(60);
		}
		layoutParams.height = blessAreaHeight;
		v.setLayoutParams(layoutParams);
		// INVISIBLE keeps the shrunken area in the layout, unlike GONE.
		v.setVisibility(View.INVISIBLE);

	}
}
