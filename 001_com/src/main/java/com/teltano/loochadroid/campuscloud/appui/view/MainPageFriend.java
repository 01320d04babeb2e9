/*
 * Shows the fall-in-love page: a friend layout and a FallInLoveView in a frame, with a navigation
 * button and a sight-setting link. The link's visibility and the button's avatar follow the login
 * state. initView inflates and wires the views and pushes content below the status bar on API 19
 * and later, except when DeviceUtils excludes the device. It also installs a BasePresenter that
 * carries the FallInLoveView presenter as a sub-presenter and registers this view with the default
 * EventBus. The login state is applied again in onResume and when a login-success action string
 * arrives over EventBus. onDestroy unregisters from EventBus and tears down the FallInLoveView,
 * and the loading-listener callbacks bring one layout or the other to the front.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLovePersonalInfo;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ActionListener;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.statistic.ModelProvider;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.mvp.presenter.content.BasePresenter;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPageFriend extends BaseLayout implements View.OnClickListener, ActionListener, NoticeTabView,
		ModelProvider {
	/**
	 * Held weakly, so get() can return null once the context is collected; onClick casts whatever
	 * it returns to ActNewMain.
	 */
	WeakReference<Context> contextRef;
	View friendLayout;
	FallInLoveView fallInLoveView;
	TextView sightSettingView;
	NavigationImageButton navButton;

	public MainPageFriend(Context context) {
		super(context);
		initView(context);
	}

	public MainPageFriend(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}

	public MainPageFriend(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_mainpage_friend, this);
		contextRef = new WeakReference<Context>(context);
		fallInLoveView = (FallInLoveView) findViewById(R.id.id_fall_love_view);
		friendLayout = findViewById(R.id.id_friend_layout);
		navButton = (NavigationImageButton) findViewById(R.id.id_navigation_button);
		// The first drawable is the plain background and the second is used when a notice is
		// pending; updateBackgroundForNotice chooses between them.
		navButton.setBackgroundResources(R.drawable.sliding_background_white,R.drawable.sliding_background_white_has_notice);
		navButton.setNavigationType(NavigationImageButton.NavigationType.SLID);
		sightSettingView = (TextView) findViewById(R.id.id_sight_setting);
		sightSettingView.setOnClickListener(this);
		// Clicks on the link and on the navigation button both go to onClick, which tells them
		// apart by view id.
		navButton.setOnSightClickListener(this);
		// When logged out, the link is made INVISIBLE, so it keeps its space, and the button shows
		// the no-notice background. When logged in, the link is shown and the button shows the
		// user's avatar.
		if (!LoochaCookie.isLoggedIn()) {
			sightSettingView.setVisibility(View.INVISIBLE);
			navButton.updateBackgroundForNotice(false);
		} else {
			sightSettingView.setVisibility(View.VISIBLE);
			navButton.setDefaultImg(0);
			navButton.setAvatar(CampusSettings.getSelfProfile().avatar);
		}
		// FallInLoveView reports back through onCancel and onConfirm, which change which child of
		// the frame is on top.
		fallInLoveView.setOnLoadingListener(this);
		if (android.os.Build.VERSION.SDK_INT >= 19 && DeviceUtils.isNotSamsungA5009()) {
			// Leave room for the translucent status bar
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) friendLayout.getLayoutParams();
			// The top margin equals the status bar height, so the friend layout starts just below
			// the status bar.
			layoutParams.topMargin = ApplicationUtil.getStatusBarHeight(getContext());
			friendLayout.setLayoutParams(layoutParams);
			// The top bound is the 40dp offset plus the status bar height; the else branch uses
			// the 40dp offset alone.
			fallInLoveView.setTopBound(ConvertUtil.convertDpToPixel(40.0F) + ApplicationUtil.getStatusBarHeight(getContext()));
		} else {
			fallInLoveView.setTopBound(ConvertUtil.convertDpToPixel(40.0F));
		}
		setPresenter(new BasePresenter<>());
		// The FallInLoveView presenter is added as a sub-presenter, so it is driven through this
		// page's presenter.
		getPresenter().addSubPresenter(fallInLoveView.getPresenter());
		try {
			// The isRegistered check avoids registering twice; any exception thrown by EventBus is
			// swallowed, and the view then stays unregistered.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public CharSequence[] getTabTitles() {
		return new String[] { getContext().getString(R.string.str_fall_in_love_one_eye), };
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops further events from reaching the views that are about to be
		// destroyed.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		fallInLoveView.onDestroy();
		super.onDestroy();
	}

	@Override
	public SparseArray<int[]> getNoticeTypeMap() {
		// Returning null means this page has no tab-to-notice mapping.
		return null;
	}

	@Override
	public void setTitle(String titles) {

	}

	@Override
	public void showTitles() {
		// Showing this page reloads the FallInLoveView only when it holds no content.
		fallInLoveView.refreshIfEmpty();
	}

	@Override
	public void showTabs() {

	}

	@Override
	public void selectTab(int position) {

	}

	@Override
	public void setOnPageScrollChangeListener(TouchListener onPageScrollChangeListener) {

	}

	@Override
	public TitleType getTitleType() {
		return TitleType.TITLE;
	}

	@Override
	public void refreshTabs() {

	}

	@Override
	public void showPopup() {

	}

	@Override
	public void onClick(View v) {
		// The sight-setting link opens the personal-info screen; any other click, such as the
		// navigation button, toggles the sliding pane.
		if (v.getId() == R.id.id_sight_setting) {
			Intent intent = new Intent(getContext(), ActFallInLovePersonalInfo.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		} else {
			// This needs the context still held by contextRef to be an ActNewMain.
			if (!((ActNewMain) contextRef.get()).isSlidingPaneOpen()) {
				((ActNewMain) contextRef.get()).openSlidingPane();
			} else {
				((ActNewMain) contextRef.get()).closeSlidingPane();
			}
		}
	}

	/**
	 * Delivered on the main thread because it changes views; every posted String arrives here, but
	 * only the login-success action is acted on.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action) {
		if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
			if (!LoochaCookie.isLoggedIn()) {
				sightSettingView.setVisibility(View.INVISIBLE);
				navButton.updateBackgroundForNotice(false);
			} else {
				sightSettingView.setVisibility(View.VISIBLE);
				// Unlike initView, this branch also makes the navigation button visible again.
				navButton.setVisibility(VISIBLE);
				navButton.setDefaultImg(0);
				navButton.setAvatar(CampusSettings.getSelfProfile().avatar);
			}
		}
	}

	@Override
	public void onCancel() {
		friendLayout.bringToFront();
	}

	@Override
	public void onConfirm() {
		fallInLoveView.bringToFront();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the same login-state check on every resume, so changes made elsewhere are picked up
		// when the page returns.
		if (!LoochaCookie.isLoggedIn()) {
			sightSettingView.setVisibility(View.INVISIBLE);
			navButton.updateBackgroundForNotice(false);
		} else {
			sightSettingView.setVisibility(View.VISIBLE);
			navButton.setVisibility(VISIBLE);
			navButton.setDefaultImg(0);
			navButton.setAvatar(CampusSettings.getSelfProfile().avatar);
		}
	}
}
