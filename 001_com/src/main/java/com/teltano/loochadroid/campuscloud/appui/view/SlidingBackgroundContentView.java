/*
 * Side-panel view that shows the current user's avatar, name, level and score, or only login and
 * register entries when there is no user. Clicks on its entries go to a CampusHomePresenter, keyed
 * by the clicked view's id. Construction inflates the layout, looks up the child views and hooks
 * the friends-news badge into the MessageNoticeManager singleton. showLevel and
 * setLevelUpClickable are the StudentLevelView callbacks that fill the panel. Opening the panel or
 * starting registers statistics and calls refresh; closing it or stopping unregisters them.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IndexPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusHomePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentLevelView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;

public class SlidingBackgroundContentView extends BaseLayout<IndexPresenter3<StudentLevelView>> implements View.OnClickListener, StudentLevelView, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {

	UserAvatarView avatarView;
	VerifyNameTextView nameView;
	View levelScoreArea;
	TextView curLevelView;
	TextView levelUpView;
	TextView totalScoresView;
    View mySpaceView;
    NoticeObserverRelativeLayout friendsNewsLayout;
    View myWalletView;
	TextView realNameView;
	TextView settingView;
	TextView scannerView;
	View emojiStoreView;
	TextView newerGuidView;
	TextView loginView;
	TextView registerView;
	TextView myCollectionsView;
	TextView userInfoView;
	TextView qrcodeView;
	ImageView onlineStatusView;

	public SlidingBackgroundContentView(Context context) {
		super(context);
		initViews();
	}

	public SlidingBackgroundContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SlidingBackgroundContentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Each constructor calls this after super. It inflates the layout into this view, so every
	 * findViewById below searches the inflated children.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.layout_sliding_base_background, this);
		avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
		nameView = (VerifyNameTextView) findViewById(R.id.id_name);
		levelScoreArea = findViewById(R.id.id_level_score_area);
		curLevelView = (TextView) findViewById(R.id.id_cur_level);
		levelUpView = (TextView) findViewById(R.id.id_level_up);
		totalScoresView = (TextView) findViewById(R.id.id_total_scores);
		realNameView = (TextView) findViewById(R.id.id_real_name);
		settingView = (TextView) findViewById(R.id.id_setting);
		scannerView = (TextView) findViewById(R.id.id_scanner);
		newerGuidView = (TextView) findViewById(R.id.id_newer_guid);
		loginView = (TextView) findViewById(R.id.id_login);
		registerView = (TextView) findViewById(R.id.id_register);
		onlineStatusView = (ImageView) findViewById(R.id.id_online_status);
		emojiStoreView = findViewById(R.id.id_emoji_store);
        mySpaceView = findViewById(R.id.id_my_space);
        friendsNewsLayout = (NoticeObserverRelativeLayout)findViewById(R.id.id_friends_news);
        // The badge view and the notice types are set before the layout is registered as an
        // observer with the MessageNoticeManager singleton below.
        friendsNewsLayout.noticeView = (TextView)findViewById(R.id.id_friend_circle_point);
        friendsNewsLayout.noticeTypes = new int[]{2, 7};
        myWalletView = findViewById(R.id.id_my_wallet);
        MessageNoticeManager.getInstance().registerObserver(friendsNewsLayout);
		avatarView.setDefaultImage(R.drawable.ic_face_avatar);
		avatarView.setCover(R.drawable.ic_user_avatar_cover);
		// The score reads 0 until showLevel receives a student.
		totalScoresView.setText(String.valueOf(0));
		myCollectionsView = (TextView) findViewById(R.id.id_my_collections);
		userInfoView = (TextView) findViewById(R.id.id_user_info);
		qrcodeView = (TextView) findViewById(R.id.id_qrcode);
		// Only these views report clicks. The name, the level and score texts and the
		// online-status icon are never passed to onClick.
		View[] views = new View[]{avatarView, realNameView, settingView,scannerView,
				newerGuidView, loginView, registerView, levelUpView,
				emojiStoreView, mySpaceView,friendsNewsLayout, myWalletView,myCollectionsView,
				userInfoView, qrcodeView};
		for(View view : views){
			view.setOnClickListener(this);
		}
		// The presenter is attached last, after all views and listeners exist, so the
		// getPresenter() call in onClick has a target.
		setPresenter(new CampusHomePresenter());
	}

	/**
	 * Created with the Looper of the constructing thread, because the field initializer runs
	 * before the constructor body. It is used only to delay the avatar load in showLevel.
	 */
	private Handler handler = new Handler();
	@Override
	public void showLevel(final CacheStudent student) {
		// Drops an avatar load still pending from an earlier call, so a later null or different
		// student is not overwritten 1500 ms afterwards.
		handler.removeCallbacksAndMessages(null);
		// A null student means no signed-in user. The profile, space, friends, wallet, emoji,
		// collection, info, QR and guide entries hide, and only login and register show.
		if (student == null) {
			avatarView.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			levelScoreArea.setVisibility(View.GONE);
			realNameView.setVisibility(View.GONE);
			newerGuidView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
			registerView.setVisibility(View.VISIBLE);
			emojiStoreView.setVisibility(View.GONE);
			myCollectionsView.setVisibility(View.GONE);
			userInfoView.setVisibility(View.GONE);
			qrcodeView.setVisibility(View.GONE);
			avatarView.setAvatar(null);
            mySpaceView.setVisibility(View.GONE);
            friendsNewsLayout.setVisibility(View.GONE);
            myWalletView.setVisibility(View.GONE);
		} else {
			avatarView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			levelScoreArea.setVisibility(View.VISIBLE);
			// The real-name entry stays visible for every verify state except 2.
			if(LoochaCookie.getVerifyState() == 2){
				realNameView.setVisibility(View.GONE);
			}else {
				realNameView.setVisibility(View.VISIBLE);
			}
			newerGuidView.setVisibility(View.VISIBLE);
			emojiStoreView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			registerView.setVisibility(View.GONE);
			myCollectionsView.setVisibility(View.VISIBLE);
			userInfoView.setVisibility(View.VISIBLE);
			qrcodeView.setVisibility(View.VISIBLE);
			nameView.setUserName(student.name, student.user_id);
			// The verified marking follows the cookie's current user id, not the student passed
			// in.
			nameView.setVerifyName(LoochaCookie.isKnownId(LoochaCookie.getLoochaUserId()));
			avatarView.setDefaultImg(0);
			// The avatar is filled in 1500 ms later on this view's Handler. The runnable captures
			// this call's student and is cancelled by the next call.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					avatarView.setCacheUser(student.getCacheUser());
				}
			},1500);
			curLevelView.setText(getResources().getString(R.string.str_current_level, String.valueOf(student.getLevel())));
			totalScoresView.setText(String.valueOf(student.getCredit_sum()));
			// The level-up entry appears only when the student's realtime info allows a level-up.
			// It is made clickable again on every call.
			levelUpView.setVisibility(student.realtimeInfo.canLevelUp() ? View.VISIBLE : View.GONE);
			setLevelUpClickable(true);
            mySpaceView.setVisibility(View.VISIBLE);
            friendsNewsLayout.setVisibility(View.VISIBLE);
            myWalletView.setVisibility(View.VISIBLE);
		}

	}

	public void refresh() {
	}

	/**
	 * Adds top padding of margin pixels when toMaximize is true; for example, margin 48 gives
	 * padding (0, 48, 0, 0). False resets all four sides to 0.
	 */
	public void applyTopPadding(boolean toMaximize,int margin) {
        if(toMaximize){
            int paddingTop = margin;
            setPadding(0, paddingTop, 0, 0);
        }else{
            setPadding(0, 0, 0, 0);
        }
	}

	@Override
	public void setLevelUpClickable(boolean isClickable) {
		levelUpView.setClickable(isClickable);
	}

	@Override
	public void onClick(View view) {
		// The clicked view's id is the tab key, so the presenter picks the action for each entry
		// from its R.id value.
		getPresenter().setTab(view.getId());
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}

	/**
	 * Opening mirrors onStart and closing mirrors onStop, so statistics registration is paired
	 * with unregistration on both the panel path and the lifecycle path.
	 */
	@Override
	public void onPanelOpened(View panel) {
		refresh();
		registerStatistics();
	}

	@Override
	public void onPanelClosed(View panel) {
		unregisterStatistics();
	}

	@Override
	public void onStart() {
		super.onStart();
		registerStatistics();
		refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterStatistics();
	}
}
