/*
 * Shows a full-screen translucent screen for two users passed in the launching intent, animates
 * its views in, and animates them out again when either of its two buttons is tapped. onCreate
 * binds the views and reads both users from the extras, finishing at once if either is missing. It
 * then loads both avatars and the tip text and posts playAnimations 300 ms later. A tap runs
 * exitAnimations and, 840 ms later, either opens a personal chat with the second user and closes,
 * or only closes. Entry and exit staggering comes from start offsets and postDelayed delays
 * counted from the same moment, so changing one duration can reorder the sequence.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.DuangView;
import com.teltano.loochadroid.college.mvp.presenter.IPresenterDuang;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActDuang extends ActSlidingBase<IPresenterDuang<DuangView>> implements View.OnClickListener, DuangView {
	private View heartView;
	/**
	 * Package-private, unlike the other views; both are made visible only inside delayed
	 * runnables, not at the start of playAnimations.
	 */
	View heartTrans1;
	View heartTrans2;
	private View duangView;

	private LoadableImageView avatarView1;
	private LoadableImageView avatarView2;

	private TextView duangTipView;
	private TextView duangTip2View;

	private TextView startChatView;
	private TextView seeMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreenContent(true);
		setBodyLayout(R.layout.layout_duang);

		heartView = findViewById(R.id.id_duang_heart);
		heartTrans1 = findViewById(R.id.id_duang_heart_trans_1);
		heartTrans2 = findViewById(R.id.id_duang_heart_trans_2);
		duangView = findViewById(R.id.id_duang);

		avatarView1 = (LoadableImageView) findViewById(R.id.id_avatar_1);
		avatarView2 = (LoadableImageView) findViewById(R.id.id_avatar_2);

		startChatView = (TextView) findViewById(R.id.id_start_chat);
		seeMoreView = (TextView) findViewById(R.id.id_see_more);

		duangTipView = (TextView) findViewById(R.id.id_duang_tip);
		duangTip2View = (TextView) findViewById(R.id.id_duang_tip_2);
		startChatView.setOnClickListener(this);
		seeMoreView.setOnClickListener(this);

		// The extra "cache_user" feeds the first avatar only, while "cache_element" feeds the
		// second avatar, the tip text and the chat target.
		Intent i = getIntent();
		if (i != null) {
			cacheUser = (CacheUser) i.getSerializableExtra("cache_user");
			cacheElement = (CacheUser) i.getSerializableExtra("cache_element");
		}
		// Both users are required; close the screen otherwise
		if (cacheUser == null || cacheElement == null) {
			finish();
			return;
		}

		loadAvatar1(cacheUser);
		showLoveTip(cacheElement);

		// Each animate method sets its own view VISIBLE, so the layout's initial visibility holds
		// until this runnable fires 300 ms after onCreate.
		heartView.postDelayed(new Runnable() {

			@Override
			public void run() {
				playAnimations();
			}
		}, 300);
	}

	private CacheUser cacheUser;
	/**
	 * Package-private and read later from the click runnable; the check in onCreate guarantees it
	 * is non-null by then.
	 */
	CacheUser cacheElement;

	@Override
	protected int getThemeId() {
		// A translucent theme leaves the previous screen visible behind the animated views.
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}

	/**
	 * All calls run at the same instant; the order on screen comes from each animation's start
	 * offset and the posted delays. Starting at 0 ms: heart 0–640, avatars 160–400, start chat
	 * 160–480, duang 240–680, see more 240–560, first trans heart 280–640, tips 400–800, second
	 * trans heart 560–920.
	 */
	public void playAnimations() {
		animateHeart();
		animateAvatar1();
		animateAvatar2();

		fadeInTip();
		fadeInTip2();

		animateHeartTrans1();
		animateHeartTrans2();
		bounceDuang();
		animateStartChat();
		animateSeeMore();
	}

	public void animateHeart() {
		// Scales from nothing to full size about the view's centre; the overshoot interpolator
		// grows it past full size before it settles back.
		ScaleAnimation animSlideUp = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animSlideUp.setInterpolator(new OvershootInterpolator());
		animSlideUp.setDuration(640);
		heartView.setVisibility(View.VISIBLE);
		heartView.startAnimation(animSlideUp);
	}

	public void animateAvatar1() {
		// RELATIVE_TO_SELF -2 starts the avatar two of its own widths to the left, so a 100 px
		// wide avatar slides in from 200 px left of its laid-out place.
		TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -2f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);

		animfrom.setDuration(240);
		animfrom.setStartOffset(160);
		avatarView1.setVisibility(View.VISIBLE);
		avatarView1.startAnimation(animfrom);
	}

	public void animateAvatar2() {
		// Mirror of the first avatar: starts two of its own widths to the right.
		TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 2f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);

		animfrom.setDuration(240);
		animfrom.setStartOffset(160);
		avatarView2.setVisibility(View.VISIBLE);
		avatarView2.startAnimation(animfrom);
	}

	public void fadeInTip() {
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		// 400 ms offset plus 400 ms duration ends the fade at 800 ms, after the heart's 640 ms
		// scale has finished.
		aa.setDuration(400);
		aa.setStartOffset(400);

		duangTipView.setVisibility(View.VISIBLE);
		duangTipView.startAnimation(aa);
	}

	public void fadeInTip2() {
		// Same timings as the first tip so both lines fade in together.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(400);
		aa.setStartOffset(400);
		duangTip2View.setVisibility(View.VISIBLE);
		duangTip2View.startAnimation(aa);
	}

	public void animateHeartTrans1() {
		// Delayed by posting rather than by start offset, so VISIBLE is set only when the runnable
		// fires at 280 ms.
		heartTrans1.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Starts 10% of its own width to the right and 10% of its height below, and drifts
				// to its place in 360 ms.
				TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				animfrom.setDuration(360);
				heartTrans1.setVisibility(View.VISIBLE);
				heartTrans1.startAnimation(animfrom);
			}
		}, 280);
	}

	public void animateHeartTrans2() {
		// Posted at 560 ms, so it overlaps the first trans heart's last 80 ms (280 + 360 = 640).
		heartTrans2.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Mirrors the first trans heart horizontally: starts 10% to the left and 10%
				// below.
				TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
						0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
				animfrom.setDuration(360);
				heartTrans2.setVisibility(View.VISIBLE);
				heartTrans2.startAnimation(animfrom);
			}
		}, 560);
	}

	public void bounceDuang() {
		// Drops from five of its own heights above its place; the bounce interpolator makes it
		// rebound on landing, running from 240 to 680 ms.
		TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -5,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animfrom.setInterpolator(new BounceInterpolator());
		animfrom.setDuration(440);
		animfrom.setStartOffset(240);
		duangView.setVisibility(View.VISIBLE);
		duangView.startAnimation(animfrom);
	}

	public void animateStartChat() {
		// Rises from five of its own heights below; the see-more button uses an offset of 240
		// instead of 160 so it follows 80 ms behind.
		TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 5,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animfrom.setDuration(320);
		animfrom.setStartOffset(160);
		startChatView.setVisibility(View.VISIBLE);
		startChatView.startAnimation(animfrom);
	}

	public void animateSeeMore() {
		TranslateAnimation animfrom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 5,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animfrom.setDuration(320);
		animfrom.setStartOffset(240);
		seeMoreView.setVisibility(View.VISIBLE);
		seeMoreView.startAnimation(animfrom);
	}

	/**
	 * Every exit slides its view 1500 px up over 480 ms. Offsets are 0 for duang, 120 for the
	 * hearts, avatars and tips, 240 for start chat and 360 for see more, so the last one ends at
	 * 840 ms, the delay used in onClick.
	 */
	public void exitAnimations() {
		hideDuang();
		hideHeart();
		hideHeartTrans1();
		hideHeartTrans2();
		hideAvatar1();
		hideAvatar2();
		hideTip();
		hideTip2();
		hideStartChat();
		hideSeeMore();
	}

	public void hideDuang() {
		// ABSOLUTE units make this a fixed 1500 pixels upward whatever the view's size.
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		duangView.startAnimation(animfrom);
		// Marking the view INVISIBLE right after starting the animation still lets it draw while
		// the animation runs, because a parent also draws children that carry an animation. Once
		// the animation ends the view stays hidden instead of snapping back into place.
		duangView.setVisibility(View.INVISIBLE);
	}

	public void hideHeart() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		heartView.startAnimation(animfrom);
		heartView.setVisibility(View.INVISIBLE);
	}

	public void hideHeartTrans1() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		heartTrans1.startAnimation(animfrom);
		heartTrans1.setVisibility(View.INVISIBLE);
	}

	public void hideHeartTrans2() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		heartTrans2.startAnimation(animfrom);
		heartTrans2.setVisibility(View.INVISIBLE);
	}

	public void hideAvatar1() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		avatarView1.startAnimation(animfrom);
		avatarView1.setVisibility(View.INVISIBLE);
	}

	public void hideAvatar2() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		avatarView2.startAnimation(animfrom);
		avatarView2.setVisibility(View.INVISIBLE);
	}

	public void hideTip() {

		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		duangTipView.startAnimation(animfrom);
		duangTipView.setVisibility(View.INVISIBLE);
	}

	public void hideTip2() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(120);
		duangTip2View.startAnimation(animfrom);
		duangTip2View.setVisibility(View.INVISIBLE);
	}

	public void hideStartChat() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);

		animfrom.setDuration(480);
		animfrom.setStartOffset(240);
		startChatView.startAnimation(animfrom);
		startChatView.setVisibility(View.INVISIBLE);
	}

	public void hideSeeMore() {
		TranslateAnimation animfrom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
		animfrom.setDuration(480);
		animfrom.setStartOffset(360);
		seeMoreView.startAnimation(animfrom);
		seeMoreView.setVisibility(View.INVISIBLE);
	}

	public void loadAvatar1(CacheUser user) {
		// Only the first avatar comes from cacheUser; nothing else on the screen reads that user.
		avatarView1.load(user.avatar);
	}

	public void showLoveTip(CacheUser user) {
		avatarView2.load(user.avatar);
		// The tip is formatted with the second user's name, the same user the chat button opens.
		duangTipView.setText(getString(R.string.chat_one_see_love_with, user.name));
	}

	@Override
	protected int[] getPadding() {
		return new int[] { 0, 0 };
	}

	@Override
	protected int[] getMargins() {
		return new int[] { 0, 0 };
	}

	@Override
	public void onClick(View v) {
		// Runs for either button before the switch; only these two views have this listener.
		exitAnimations();
		switch (v.getId()) {
		case R.id.id_start_chat: {
			// The 840 ms delay matches the end of the slowest exit animation (360 offset + 480
			// duration), so navigation waits until every view has slid off.
			heartView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The chat target is built from the second user's id, name and avatar.
					ChatFriend cf = new ChatFriend(cacheElement.userId, cacheElement.name, cacheElement.avatar);

					Intent intent = new Intent();
					intent.setClass(ActDuang.this, ActPersonalChat.class);
					intent.putExtra("chat_friend", cf);
					intent.putExtra("message_type", 0);
					CampusActivityManager.launchIntent(ActDuang.this, intent);
					// Closes this screen after the chat screen is launched, so going back from the
					// chat skips this screen.
					onBackPressed();
				}
			}, 840);

			break;
		}
		case R.id.id_see_more: {
			heartView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Closes without navigating anywhere once the exit animations have finished.
					onBackPressed();
				}
			}, 840);
			break;
		}
		}
	}
}
