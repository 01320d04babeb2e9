/*
 * Dialog-styled pop-up that plays three frame animations and offers either closing or going on to
 * an editor. It reads a CacheSpaceMessage from the launching intent under cache_element. The
 * complete button acts only when that message and a logged-in user both exist: it opens
 * ActDoublePeopleEditor with the message, fixed space and message types and the current user id,
 * then finishes. Close and back stop the animations before leaving.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActDoublePeopleEditor;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActCampusGetPairBoll extends ActSlidingBase implements
		android.view.View.OnClickListener {

	private ImageView closeImage;
	private ImageView frame1Image;
	private ImageView frame2Image;
	private ImageView frame3Image;
	private AnimationDrawable frame1Animation;
	private AnimationDrawable frame2Animation;
	private AnimationDrawable frame3Animation;

	private CacheSpaceMessage cacheMessage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resource ids disable the enter transition animation.
		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		cacheMessage = (CacheSpaceMessage) intent
				.getSerializableExtra("cache_element");
		intent.getStringExtra("credit");
		// Touches outside the window do not finish it; only the buttons or back leave.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.layout_get_pair_boll);
		closeImage = (ImageView) findViewById(R.id.id_close);
		frame1Image = (ImageView) findViewById(R.id.id_image1);
		frame2Image = (ImageView) findViewById(R.id.id_image2);
		frame3Image = (ImageView) findViewById(R.id.id_image3);
		View comptedBtn = findViewById(R.id.id_task_complete_btn);
		// Each image's background must be an AnimationDrawable or the cast throws; the isRunning
		// check avoids restarting one already playing.
		frame1Animation = (AnimationDrawable) frame1Image.getBackground();
		if (!frame1Animation.isRunning())
			frame1Animation.start();
		frame2Animation = (AnimationDrawable) frame2Image.getBackground();
		if (!frame2Animation.isRunning())
			frame2Animation.start();
		frame3Animation = (AnimationDrawable) frame3Image.getBackground();
		if (!frame3Animation.isRunning())
			frame3Animation.start();
		comptedBtn.setOnClickListener(this);
		closeImage.setOnClickListener(this);
	}

	@Override
	public int getThemeResId() {
		// Dialog theme applied to this activity.
		return R.style.CustomDialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_task_complete_btn) {
			User user = LoochaCookie.getLoginUser();
			// If the message or the user is null, the tap does nothing and the pop-up stays open.
			if (cacheMessage != null && user != null) {
				Intent intent = new Intent(this, ActDoublePeopleEditor.class);
				// Type values travel as strings, not ints.
				intent.putExtra("space_type", String.valueOf(0));
				intent.putExtra("message_type", String.valueOf(13));
				intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
				intent.putExtra("cache_element", cacheMessage);
				CampusActivityManager.launchIntent(this, intent);
				finish();
			}
		} else if (v.getId() == R.id.id_close) {
			stopAnimations();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		stopAnimations();
		super.onBackPressed();
	}

	/**
	 * Stops whichever of the three animations are still running.
	 */
	public void stopAnimations() {
		if (frame1Animation.isRunning())
			frame1Animation.stop();
		if (frame2Animation.isRunning())
			frame2Animation.stop();
		if (frame3Animation.isRunning())
			frame3Animation.stop();
	}

	@Override
	protected int[] getPadding() {
		// Two zeros each for padding and margins, so the content sits flush.
		return new int[] { 0, 0 };
	}

	@Override
	protected int[] getMargins() {
		return new int[] { 0, 0 };
	}
}
