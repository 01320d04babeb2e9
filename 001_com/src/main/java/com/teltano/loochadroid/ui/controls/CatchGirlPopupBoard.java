/*
 * Shows a drop-down popup for a recommended user pushed through CreditProcessor. register()
 * subscribes a callback, and each push is posted to a Handler as message 3. showUser then fills
 * the avatar, the border and the mirror image according to sex, slides the button down, and
 * bounces the avatar board down. The end of the bounce starts a flip cycle driven by the animation
 * listeners and message 1. Message 4 is queued eight seconds out, reset on each push, and slides
 * the bar up and hides it. Tapping the bar reads the user from its tag and opens the pairing
 * screen; pair each register() with unregister().
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusRushPair;
import com.teltano.loochadroid.model.server.campus.MARecommendUser;
import com.teltano.loochadroid.provider.processor.PushCallback;
import com.teltano.loochadroid.provider.processor.requests.CreditProcessor;
import com.teltano.loochadroid.ui.controls.download.CircularAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.FlipAnimation;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

public class CatchGirlPopupBoard extends RelativeLayout {

	private static final String TAG = CatchGirlPopupBoard.class.getSimpleName();
	/**
	 * Half of this, 150 ms, is also the delay before the avatar frame's visibility changes during
	 * a flip.
	 */
	private static long flipDuration = 300;// 动画持续时间
	/**
	 * How long a shown popup stays before message 4 hides it.
	 */
	private static long hideDelay = 1000*8;
	/**
	 * Clickable bar that holds the whole popup; its tag carries the user being shown, which
	 * clickListener reads.
	 */
	private View popupBar;

	public CatchGirlPopupBoard(Context context) {
		super(context);
		init(context);
	}

	public CatchGirlPopupBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CatchGirlPopupBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_campus_catch_girl_board, this);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupBar = findViewById(R.id.id_campus_popupmsg_bar);
		popupBar.setClickable(true);
		popupBar.setOnClickListener(clickListener);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this view. Message 1
	 * flips the avatar region from 180 back to 0 degrees, 3 shows the pushed user, and 4 hides the
	 * popup; other codes only reach the default handling.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				View avatarBorder = findViewById(R.id.id_campus_popupmsg_avatar_board_avatar_region);
				flip(avatarBorder, flipToBackListener, 180, 0, 0);
				break;
			case 3:
				MARecommendUser user = (MARecommendUser) msg.obj;
				showUser(user);
				break;
			case 4:
				hidePopup();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs when the avatar board's bounce-down ends and starts the first flip, 0 to 180 degrees,
	 * with flipToFrontListener attached.
	 */
	private AnimationListener flipBackListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			View avatarBorder = findViewById(R.id.id_campus_popupmsg_avatar_board_avatar_region);
			flip(avatarBorder, flipToFrontListener, 0, 180, 0);
		}
	};
	/**
	 * Hides the avatar frame 150 ms into the 0 to 180 flip, and when that flip ends queues message
	 * 1 for 1500 ms later so the region turns back.
	 */
	private AnimationListener flipToFrontListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			final View view = findViewById(R.id.id_campus_popupmsg_avatar_frame);
			view.postDelayed(new Runnable() {
				public void run() {
					view.setVisibility(View.INVISIBLE);
				}
			}, flipDuration / 2);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			handler.sendEmptyMessageDelayed(1, 1500);
		}

	};
	/**
	 * Attached to the 180 to 0 flip started by message 1: shows the frame again 150 ms in, and
	 * does nothing at the end, so one push gives one round trip.
	 */
	private AnimationListener flipToBackListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			final View view = findViewById(R.id.id_campus_popupmsg_avatar_frame);
			view.postDelayed(new Runnable() {
				public void run() {
					view.setVisibility(View.VISIBLE);
				}
			}, flipDuration / 2);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap before any user has been tagged does nothing; otherwise the user is handed to
			// CreditProcessor as the current user before ActCampusRushPair is launched.
			MARecommendUser user = (MARecommendUser) v.getTag();
			if (user != null) {
                CreditProcessor.getInstance().setCurrentUser(user);
				Intent intent = new Intent(getContext(), ActCampusRushPair.class);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	};
	/**
	 * Routes each pushed user through the handler as message 3, so showUser runs on the handler's
	 * thread rather than the caller's.
	 */
	private PushCallback<MARecommendUser> pushListener = new PushCallback<MARecommendUser>() {
		@Override
		public void onPush(MARecommendUser item) {
			Logger.log(TAG, "onPush: " + item.getName());
			Message msg = new Message();
			msg.what = 3;
			msg.obj = item;
			handler.sendMessage(msg);
		}
	}; 

	/**
	 * Sex is compared with the string "1": that value picks the boy drawables, and anything else,
	 * null included, picks the girl ones.
	 */
	private void showUser(MARecommendUser user) {
		popupBar.setVisibility(View.VISIBLE);
		popupBar.setTag(user);
		
		Button clickMe = (Button) findViewById(R.id.id_campus_popupmsg_click_me_board);
		ImageView avatarBorder = (ImageView) findViewById(R.id.id_campus_popupmsg_avatar_border);
		View pic = findViewById(R.id.id_campus_popupmsg_catch_me_border);
		ImageView imageView = (ImageView) findViewById(R.id.id_campus_popupmsg_catch_me_imageview);
		CircularAvatarLoadableImageView avatarView = (CircularAvatarLoadableImageView) findViewById(R.id.id_campus_popupmsg_avatar_imageview);
		// With no avatar URL, the pending load is cleared with null and the fallback drawable is
		// set directly, centred without stretching. Otherwise the fallback serves as placeholder
		// and broken image while the URL loads, scaled to fill the view.
		if (StringUtils.isEmpty(user.getAvatar())) {
			avatarView.setScaleType(ScaleType.CENTER_INSIDE);
			avatarView.loadImage(null);
			if (String.valueOf(1).equals(user.getSex())) {
				avatarView.setImageResource(R.drawable.catch_boy);
			} else {
				avatarView.setImageResource(R.drawable.catch_girl);
			}
		} else {
			if (String.valueOf(1).equals(user.getSex())) {
				avatarView.setDefaultImage(R.drawable.catch_boy);
				avatarView.setBrokenImage(R.drawable.catch_boy);
			} else {
				avatarView.setDefaultImage(R.drawable.catch_girl);
				avatarView.setBrokenImage(R.drawable.catch_girl);
			}
			avatarView.setScaleType(ScaleType.FIT_XY);
			avatarView.loadImage(user.getAvatar());
		}
		if (String.valueOf(1).equals(user.getSex())) {
			avatarBorder.setBackgroundResource(R.drawable.avatar_boy_circle_border);
			pic.setBackgroundResource(R.drawable.avatar_boy_circle_border);
			imageView.setImageResource(R.drawable.catch_boy_mirror);
		} else {
			avatarBorder.setBackgroundResource(R.drawable.avatar_girl_circle_border);
			pic.setBackgroundResource(R.drawable.avatar_girl_circle_border);
			imageView.setImageResource(R.drawable.catch_girl_mirror);
		}
		clickMe.setTag(user);
		final View avatar = findViewById(R.id.id_campus_popupmsg_avatar_board);
		// The button slides down first; only when that ends does the avatar board bounce down, and
		// the end of the bounce starts the flip cycle through flipBackListener.
		Animation slidedown = AnimationUtils.loadAnimation(getContext(), R.anim.anim_move_down);
		clickMe.startAnimation(slidedown);
		clickMe.setVisibility(View.VISIBLE);
		slidedown.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation slidedown2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bounce_down);
				slidedown2.setAnimationListener(flipBackListener);
				avatar.startAnimation(slidedown2);
				avatar.setVisibility(View.VISIBLE);
			}

		});
		// Auto-hide after 8000 ms (1000*8). Earlier queued hide messages are removed here.
		handler.removeMessages(4);
		handler.sendEmptyMessageDelayed(4, hideDelay);
	}

	/**
	 * Rotates the view from start to end degrees about a pivot taken from its current size, so a
	 * view with size 0 pivots on its corner. fillAfter keeps the final angle after the run, and
	 * delay becomes the start offset in ms.
	 */
	private void flip(View view, AnimationListener animationListener, float start, float end, long delay) {
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;
		FlipAnimation animation = new FlipAnimation(start, end, centerX, centerY);
		animation.setDuration(flipDuration);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(delay);
		if (animationListener != null) {
			animation.setAnimationListener(animationListener);
		}
		view.startAnimation(animation);
	}

	/**
	 * Slides the bar up, and only when that ends sets the bar, the button and the avatar board to
	 * GONE, so the next showUser brings them in from hidden.
	 */
	private void hidePopup() {
		Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.anim_move_up);
		popupBar.startAnimation(slideUp);
		slideUp.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popupBar.setVisibility(View.GONE);
				Button button = (Button) CatchGirlPopupBoard.this.findViewById(R.id.id_campus_popupmsg_click_me_board);
				button.setVisibility(View.GONE);
				View avatar = CatchGirlPopupBoard.this.findViewById(R.id.id_campus_popupmsg_avatar_board);
				avatar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Converts number from dp to pixels with the screen density, for example 10 dp at density 2.0
	 * gives 20 px, and writes the result into the bar's existing top margin.
	 */
	public void setMarginTop(int number) {
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) popupBar.getLayoutParams();
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, number, getContext().getResources()
				.getDisplayMetrics());
		lp.topMargin = margin;
	}

	/**
	 * Adds the same pushListener instance that unregister removes.
	 */
	public void register(){
		CreditProcessor.getInstance().addPushCallback(pushListener);
	}
	
	public void unregister(){
		CreditProcessor.getInstance().removePushCallback(pushListener);
	}
}
