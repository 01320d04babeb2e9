/*
 * Runs the app's home screen: a custom title bar, a foot bar with four tab radio buttons and a
 * camera button, and one page per tab that is built on first use by the pageCache LruCache, keyed
 * by tab id. Selecting a tab goes through onCheckedChanged. It hides the old page, pauses and
 * stops that page's presenter and detaches it from the HomePresenter2 host, then attaches, starts
 * and titles the new page. Launch intents, new intents and the checkFootItemAction broadcast can
 * pick a tab and sub-tab through the "tab_index" and "sub_tab_index" extras. selectedTab,
 * tabIndex, subTabIndexes and currentPage are shared by most methods. onCreate must fill tabIds,
 * find tabGroup and set the presenter before selectDefaultTab, because processIntent then calls
 * currentPage.showPopup.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.appui.view.FlipEffectView;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageAdapterViewBase;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageBaseView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageChatView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageFriend;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageRadioButton;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.appui.view.ScrollCallbacks;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PagerPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.campuscloud.mvp.view.RangeSelectView;
import com.teltano.loochadroid.campuscloud.task.GetSendPairLimitTask;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.campuscloud.ui.view.RollTitle;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.live.mvp.view.impl.MainPageLiveView;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.AnimatorHomeFootBarItem;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.SharedRecycledViewPool;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.SwipeDirection;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.mvp.view.LifecycleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the foot bar RadioGroup, answers the foot buttons' login and click checks, gets
 * paging callbacks from the pages, serves as the RangeSelectView of the PagerPresenter, and takes
 * item clicks from the rolling title.
 */
public class ActNewMain extends ActSlidingBase<PagerPresenter<RangeSelectView>> implements View.OnClickListener,
		android.widget.RadioGroup.OnCheckedChangeListener, MainPageRadioButton.LoginChecker, ScrollCallbacks,
		RangeSelectView, RollTitle.RollTitleListener {

	public static final String TAG = ActNewMain.class.getSimpleName();

	/**
	 * Sub-tab strip in the custom title bar; setupPageTitle fills it from the page's titles, and
	 * onTouch2 moves it while a page scrolls.
	 */
	protected RollTitle rollTitle;
    /**
     * Banner text and its container, shown or hidden by showTimePicker.
     */
    private TextView remindText;
    private View remindArea;
	protected RadioGroup tabGroup;
	protected View footBar;
	protected FlipEffectView cameraView;
	/**
	 * Id of the tab whose page is on screen; -1 until the first onCheckedChanged accepts a tab.
	 */
	protected int selectedTab = -1;
	/**
	 * Position of the selected tab in tabIds: 0 chat, 1 school, 2 classmates, 3 my. It is the key
	 * into subTabIndexes and the first value of getRange.
	 */
	protected int tabIndex;
	/**
	 * Last page position reported by onTouch2.
	 */
	protected int scrollPosition = 0;
	/**
	 * Tab id last passed to requiresLogin (or set by selectDefaultTab); onMessageEvent compares it
	 * with selectedTab.
	 */
	protected int checkedTab = -1;
	/**
	 * One-shot flag for allowsClick. It is set only when the 500 ms gap has passed, and cleared on
	 * every read.
	 */
	private boolean tabSwitchAllowed = false;
    /**
     * Selected sub-tab per tab position, seeded to 0 for every position in onCreate, so getRange
     * has a value for positions 0 to 3.
     */
    private SparseArray<Integer> subTabIndexes = new SparseArray<>();
	/**
	 * Back presses counted within the last two seconds; a second press in that window opens the
	 * exit dialog.
	 */
	protected int backPressCount = 0;
	/**
	 * Page shown at present; stays null until onCheckedChanged runs for the first time.
	 */
	protected NoticeTabView currentPage;
	/**
	 * Tab ids in foot bar order; an intent's tab_index is an index into this list.
	 */
	protected List<Integer> tabIds;
	MainPageRadioButton chatButton;
	ImageView searchButton;

	/**
	 * Created on first use by onClick and reused after that.
	 */
	public PublishDialog publishDialog;
	/**
	 * Tab id waiting for a login, or -1. requiresLogin sets it, and onActivityResult for request
	 * 35 checks that tab and then resets it.
	 */
	int pendingTabId = -1;
	/**
	 * Value returned by isLoggedIn. onLoginResult sets it, and a result for request 35 clears it.
	 */
	public boolean loginPending = false;

	/**
	 * Tabs that onCheckedChanged and allowsClick accept without a login. Each id listed in tabIds
	 * is added here.
	 */
	static Set<Integer> loginFreeTabs = new HashSet<>();
	static {
		loginFreeTabs.add(R.id.id_tab_school);
		loginFreeTabs.add(R.id.id_tab_my);
		loginFreeTabs.add(R.id.id_tab_chat);
		loginFreeTabs.add(R.id.id_tab_hi_classmates);
		loginFreeTabs.add(R.id.id_tab_my);
	}

	/**
	 * Kick-out dialog from onNewIntent; its dismiss listener sets this back to null.
	 */
	public CustomDialog dialog = null;
    /**
     * Fade from half to full opacity, played on a newly shown page on compat devices when a page
     * was shown before it.
     */
    private Animation fadeAnimation;
    private CircleProgressBar downloadProgress;
    /**
     * Pixel size passed to every camera flip.
     */
    private int circleSize;
    private Handler handler = new Handler();
    /**
     * Set from the need_refresh_page extra; the next accepted tab switch drops the cached page so
     * it is built again, then clears the flag.
     */
    private boolean needRefresh = false;
	/**
	 * Used by updateSensorState to attach the video player's orientation listener to the
	 * accelerometer or remove it.
	 */
	SensorManager sensorManager;
	NiceVideoPlayer.SimpleOrientationListener orientationListener;

	@Override
	public String getPageId() {
		return "P_13_1";
	}

	/**
	 * Runs on the main thread for EventBus string events. On login success it registers the chat
	 * button for notices again. If no tab waits for login and the last checked tab is the one
	 * shown, it runs onCheckedChanged for that tab again. Since the id is unchanged, that call
	 * only gets through when shouldRebuildTab swaps a chat page built for the other login state.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String eventType) {
		if (TextUtils.equals(eventType, BroadcastActions.loginSuccessAction)) {
			MessageNoticeManager.getInstance().registerObserver(chatButton);
			if (selectedTab == checkedTab && pendingTabId == -1) {
				onCheckedChanged(tabGroup, selectedTab);
			}
		}
	}

	/**
	 * Lets other components switch tabs by broadcasting checkFootItemAction with the same extras
	 * that handleIntent reads; registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastActions.checkFootItemAction.equals(intent.getAction())) {
				handleIntent(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// The theme is set before super.onCreate so it is in place when the base class builds the
		// window.
		setTheme(R.style.AppThemeMain);
		super.onCreate(saveInstanceState);
		com.teltano.loochadroid.utils.ApplicationUtil.setMainActivity(this);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		LoochaNavigation.onAccountReady();
        setSlidingEnabled(true, true);
        fadeAnimation = new AlphaAnimation(0.5f,1.0f);
        fadeAnimation.setDuration(500l);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        circleSize = getResources().getDimensionPixelSize(R.dimen.dimen_circle);
		final View contentView = getWindow().findViewById(android.R.id.content);
		// Records the largest content height seen that is still below the screen height; it only
		// grows. For example, with a 1920 px screen, heights of 1700 and then 1000 leave 1700
		// stored, and a height of 1920 is ignored.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int softKeyBoardHeight = contentView.getMeasuredHeight();
				if (softKeyBoardHeight > LoochaCookie.getContentHeight()
						&& softKeyBoardHeight < LoochaApplication
								.getScreenHeight()) {
					LoochaCookie.setContentHeight(softKeyBoardHeight);
				}
			}
		});
		CampusActivityManager.setEnabled(true);

		// The order here fixes the meaning of tab_index: 0 chat, 1 school, 2 classmates, 3 my;
		// selectDefaultTab uses index 1.
		tabIds = new ArrayList<>();
		tabIds.add(R.id.id_tab_chat);
		tabIds.add(R.id.id_tab_school);
		tabIds.add(R.id.id_tab_hi_classmates);
		tabIds.add(R.id.id_tab_my);
		setNavigationType(NavigationImageButton.NavigationType.SLID);
		getTitleMenu().setMenuButtonTextColor(Color.WHITE);
		// selectedTab is still -1 here, so this only clears the popup items and resets their
		// background.
		updateTitleBar();
		setTitleMenuTextColor(Color.BLACK);
		setHeadBackgroundColor(Color.TRANSPARENT);
		View customTitleBar = getLayoutInflater().inflate(R.layout.layout_home_customer_title_bar,null);
		remindArea = customTitleBar.findViewById(R.id.id_remind_area);
		remindText = (TextView) customTitleBar.findViewById(R.id.id_remind);
		rollTitle = (RollTitle) customTitleBar.findViewById(R.id.id_title_tab_bar);
		rollTitle.setOnRollTitleItemClickListener(this);
		setCustomTitleBar(customTitleBar);
		// Each of these touch listeners hands the event to the inherited gestureDetector and
		// returns false, so the view's own click and check handling still runs.
		rollTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		footBar = getLayoutInflater().inflate(R.layout.layout_home_foot_bar,null);
		setCustomFootBar(footBar);
		showCustomFootBar();
        tabGroup = (RadioGroup)footBar.findViewById(R.id.id_home_tab);
		chatButton = ((MainPageRadioButton)footBar.findViewById(R.id.id_tab_chat));
		MainPageRadioButton schoolButton = ((MainPageRadioButton)footBar.findViewById(R.id.id_tab_school));
		MainPageRadioButton classmateButton = ((MainPageRadioButton)footBar.findViewById(R.id.id_tab_hi_classmates));
		MainPageRadioButton mineButton = ((MainPageRadioButton)footBar.findViewById(R.id.id_tab_my));

		// Each foot button asks this activity through requiresLogin and allowsClick before it
		// becomes checked.
		chatButton.setmCheckLogin(this);
		schoolButton.setmCheckLogin(this);
		classmateButton.setmCheckLogin(this);
		mineButton.setmCheckLogin(this);

		AnimatorHomeFootBarItem animatorHomeFootBarItem = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_chat_animator);
		AnimatorHomeFootBarItem animatorHomeFootBarItem1 = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_school_animator);
		AnimatorHomeFootBarItem animatorHomeFootBarItem2 = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_hi_classmates_animator);
		AnimatorHomeFootBarItem animatorHomeFootBarItem3 = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_my_animator);

		// The foot item animations run only on devices that isCompatDevice accepts.
		boolean iscompatevice = LoochaNavigation.isCompatDevice();
		animatorHomeFootBarItem.setNeedAnimation(iscompatevice);
		animatorHomeFootBarItem1.setNeedAnimation(iscompatevice);
		animatorHomeFootBarItem2.setNeedAnimation(iscompatevice);
		animatorHomeFootBarItem3.setNeedAnimation(iscompatevice);

		chatButton.setmAnimatorHomeFootBarItem(animatorHomeFootBarItem);
		schoolButton.setmAnimatorHomeFootBarItem(animatorHomeFootBarItem1);
		classmateButton.setmAnimatorHomeFootBarItem(animatorHomeFootBarItem2);
		mineButton.setmAnimatorHomeFootBarItem(animatorHomeFootBarItem3);

		chatButton.setColors((TextView) footBar.findViewById(R.id.id_chat_text),R.color.text_gray,R.color.color_main_percent);
		schoolButton.setColors((TextView) footBar.findViewById(R.id.id_school_text),R.color.text_gray,R.color.color_main_percent);
		classmateButton.setColors((TextView) footBar.findViewById(R.id.id_hi_classmates_text),R.color.text_gray,R.color.color_main_percent);
		mineButton.setColors((TextView) footBar.findViewById(R.id.id_mine_text),R.color.text_gray,R.color.color_main_percent);

		tabGroup.setOnCheckedChangeListener(this);
		chatButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		schoolButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		mineButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		headView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		cameraView = (FlipEffectView)footBar.findViewById(R.id.id_camera);
		// The camera starts in its normal icon with auto-reverse on; onClick and setRange use
		// getAutoReverse to tell that mode from the themed one.
		cameraView.startFlip(R.drawable.ic_camera_normal, R.drawable.ic_camera_normal, circleSize, circleSize, true);
		cameraView.setBackgroundResource(R.drawable.transparent);
		cameraView.setOnClickListener(this);
		downloadProgress = (CircleProgressBar)footBar.findViewById(R.id.id_downloading_progress);
		downloadProgress.setVisibility(View.GONE);
		showCustomFootBar();
		// The presenter must exist before selectDefaultTab, because the onCheckedChanged it
		// triggers calls getPresenter().addSubPresenter.
		setPresenter(new HomePresenter2());
		for (int i=0; i<tabIds.size(); i++) {
            subTabIndexes.put(i, 0);
        }
		// Checks the school tab. The listener set above builds and shows its page, so currentPage
		// is no longer null when processIntent runs.
		selectDefaultTab();
		View chatView = findViewById(R.id.id_chat_point);
		// Notice types and indicator view given to the chat button before it is registered with
		// MessageNoticeManager.
		chatButton.noticeTypes = new int[]{1, 6, 11, 4, 13, 14};
		chatButton.noticeView = chatView;
		MessageNoticeManager.getInstance().registerObserver(chatButton);
		MessageNoticeManager.getInstance().registerObserver(schoolButton);
		// Applies any tab_index and sub_tab_index carried by the launching intent.
		processIntent();
		showTimePicker();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.checkFootItemAction);
		registerReceiver(actionReceiver, filter);
		resetRange();
		orientationListener = new NiceVideoPlayer.SimpleOrientationListener();
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Initialises the imported SDK with this activity; onDestroy ends it with
		// BaiduXAdSDKContext.exit after super.onDestroy.
		BaiduManager.init(this);
	}

	@Override
	public int getDefaultPageIndex() {
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTitleBar();
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		NiceVideoPlayer.setOnScreenChangeListener(this::updateSensorState);
		AppFramework.clearActivities();

	}

	// 11: follow the accelerometer, 10: stop following it
	void updateSensorState(int orientation) {
		// Values other than 11 and 10 leave the sensor registration as it is.
		if (orientation == 11) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(orientationListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else if (orientation == 10) {
			sensorManager.unregisterListener(orientationListener);
		}
	}

	/**
	 * Selects the school tab, position 1. On compat devices its button first gets a delayed colour
	 * change and a delayed animation, and then the camera area bounces once.
	 */
	protected void selectDefaultTab() {
		tabIndex = 1;
		int defaultTabId = tabIds.get(tabIndex);
		if (LoochaNavigation.isCompatDevice()) {
			for (int i = 0; i < tabGroup.getChildCount(); i++) {
				if (tabGroup.getChildAt(i).getId() == defaultTabId) {
					((MainPageRadioButton) tabGroup.getChildAt(i)).delayColorChange = true;
					((MainPageRadioButton) tabGroup.getChildAt(i)).getmAnimatorHomeFootBarItem().delayAnimation = true;
				}
			}
		}
		checkedTab = defaultTabId;
		// RadioGroup.check does not call the listener when the id is already checked, so calling
		// this again on the school tab does not rebuild or reshow anything.
		tabGroup.check(defaultTabId);
		startTabAnimation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		needRefresh = intent.getBooleanExtra("need_refresh_page",false);
		if (intent != null && LoochaCookie.isLoggedIn() && intent.getBooleanExtra("kick_out_flag",false)) {
			getPresenter().onRefresh();
			CampusSettings.clearSelfProfile();
			if(currentPage instanceof MainPageTabView) {
				EventBus.getDefault().post("event_refresh_water_fall");
			}
			setSelectionEnabled(false);
			MessageNoticeManager.getInstance().disableTypes(new int[]{7});
			MessageNoticeManager.getInstance().unregisterObserver(chatButton);
			chatButton.noticeView.setVisibility(View.GONE);
			String dialogMessage = intent.getStringExtra("content");
			if(!TextUtils.isEmpty(dialogMessage)) {
				// Removes every literal "null" from the message, so "Signed in on null" becomes
				// "Signed in on ".
				String replaceString ="null";
				dialogMessage  = dialogMessage.replace(replaceString,"");
			}
			dialog = new CustomDialog.Builder(this)
				.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the dialog calls the presenter's loadNext.
						getPresenter().loadNext();
					}
				})
				.setTextContent(dialogMessage)
				.build();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Clearing the field on dismiss lets onStop see that no dialog is open any more.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ActNewMain.this.dialog = null;
				}
			});
			dialog.show();
			// Moves to the school tab and resets the navigation avatar, then reloads notices so
			// the badges match the new state.
			tabGroup.check(R.id.id_tab_school);
			confirmSelection();
			MessageNoticeManager.getInstance().reloadAndNotify();
		} else if(!LoochaCookie.isLoggedIn()) {
			setSelectionEnabled(false);
			MessageNoticeManager.getInstance().removeTypes(navigationButton.getObserverTypes());
			MessageNoticeManager.getInstance().removeTypes(chatButton.noticeTypes);
		}
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("from_temp_guide",false)){
			// Coming back from the guide selects the default tab, then resets the avatar and the
			// page titles.
			selectDefaultTab();
			confirmSelection();
			resetRange();
		} else {
			if (intent.getBooleanExtra("need_show",false)) {
				// Waits 250 ms before asking the current page for its popup.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPage.showPopup();
					}
				},250);
			}
			processIntent();
			if (dialog != null) {
			}
		}


	}

	@Override
	protected void onPause() {
		VideoPlayerManager.getInstance().pauseCurrent();
		NiceVideoPlayer.setOnScreenChangeListener(null);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		VideoPlayerManager.getInstance().pauseCurrent();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		VideoPlayerManager.getInstance().resumeCurrent();
		super.onRestart();
	}

	/**
	 * Reads getIntent(), the intent this activity holds.
	 */
	private void processIntent() {
		handleIntent(getIntent());
	}

	/**
	 * Asks the current page for its popup first, so currentPage must be set. When tab_index is
	 * present, it checks that tab and, if sub_tab_index is given, passes it to the page now shown.
	 * If sub_tab_index is not a non-empty string, the int extra is read and also saved in
	 * subTabIndexes. For example, tab_index 2 with an int sub_tab_index of 1 checks the classmates
	 * tab, stores 1 for position 2 and calls setTitle("1").
	 */
	private void handleIntent(Intent intent) {
		currentPage.showPopup();
		if (intent != null && intent.hasExtra("tab_index")) {
			try {
				tabIndex = intent.getIntExtra("tab_index",1);
				// A tab_index outside 0 to 3 throws from tabIds.get; the finally block still
				// removes both extras, so the same intent is not applied again.
				int targetTabId = tabIds.get(tabIndex);
				tabGroup.check(targetTabId);
				if (intent.hasExtra("sub_tab_index")) {
					String subTabIndex = intent.getStringExtra("sub_tab_index");
					if(TextUtils.isEmpty(subTabIndex)) {
						int sub = intent.getIntExtra("sub_tab_index",0);
						subTabIndexes.put(tabIndex,sub);
						subTabIndex = String.valueOf(sub);
					}
					// The check above has already run onCheckedChanged, so currentPage is the page
					// of the target tab when the switch was accepted.
					currentPage.setTitle(subTabIndex);
				}
			} finally {
				intent.removeExtra("tab_index");
				intent.removeExtra("sub_tab_index");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The camera sends a logged-out user to login and a user without a bound mobile to the
		// bind flow. In auto-reverse mode it starts a publish flow chosen by the school page's
		// menu id, or opens the publish dialog on the chat and classmates tabs. In the other mode
		// it acts only on the my tab.
		switch (v.getId()) {
			case R.id.id_camera:
				if(LoochaCookie.isLoggedIn()){
					if(com.teltano.loochadroid.utils.ApplicationUtil.hasLoggedInMobile()){
						if (cameraView.getAutoReverse()) {
							StatisticsAgentUtil.onEvent(this, "E_13_1_11");
							if(currentPage instanceof MainPageTabView){
								CacheHomeMenu currentTabLogicMenu = ((MainPageTabView)currentPage).getTabLogicMenu();
								long tag = currentTabLogicMenu.id;
								// Menu ids 3004 and 3007 and the page's default id open the shared
								// publish dialog; the other ids below each open their own task or
								// screen, and any id not listed opens the rich media editor.
								if(tag==3004L || tag==MainPageTabView.defaultTabId || tag==3007L){
									if(publishDialog==null){
										publishDialog = new PublishDialog(this);
									}
									publishDialog.show();
								}else if(tag == 3008L){

									StatisticsAgentUtil.onEvent(this, "E_13_1_15");
                                    GetSendPairLimitTask task = new GetSendPairLimitTask(this);
                                    task.execute(2, new String[0]);
								}else if(tag == 3009L){
									StatisticsAgentUtil.onEvent(this, "E_13_1_14");
									Intent intentTemp = new Intent(this, ActPKEditor.class);
									intentTemp.putExtra("space_type", String.valueOf(0));
									intentTemp.putExtra("message_type", String.valueOf(4000));
									intentTemp.putExtra("owner_id", LoochaCookie.getLoochaUserId());
									CampusActivityManager.launchIntent(this, intentTemp);
								}else if(tag == 3010L){
									Intent intentTemp = new Intent(this, ActWebView.class);
									intentTemp.putExtra("intent_url", "http://download.sylenix.example/activity/4144/1708/detail.html");
									CampusActivityManager.launchIntent(this, intentTemp);
								}else if(tag==1l||tag==23L){
									Intent intentTemp = new Intent(this, ActTopicEditor.class);
									// Id 1 opens the topic editor with edit_type 2; id 23 opens it
									// with edit_type 3.
									intentTemp.putExtra("edit_type", tag == 1 ? 2 : 3);
									intentTemp.putExtra("tag",tag);
									CampusActivityManager.launchIntent(this,intentTemp);
								}else{
									StatisticsAgentUtil.onEvent(this,"E_13_1_12");
									Intent intentTemp = new Intent(this, ActRichMediaEditor.class);
									CacheSpaceMessage bean = new CacheSpaceMessage(true);
									bean.setSpace_type(0);
									bean.setMessage_type(0);
									bean.setOwner_id(LoochaCookie.getLoochaUserId());
									intentTemp.putExtra("cache_element", bean);
									// Only id 3006 adds select_type 5; all other ids reach the
									// editor without it.
									if(tag == 3006L){
										intentTemp.putExtra("select_type",5);
									}
									intentTemp.putExtra("cache_menu",currentTabLogicMenu);
									CampusActivityManager.launchIntent(this, intentTemp);
								}
							}else if(selectedTab==R.id.id_tab_chat || selectedTab==R.id.id_tab_hi_classmates) {
								if( publishDialog == null ){
									publishDialog = new PublishDialog(this) ;
								}
								publishDialog.show();
							}
						}else {
							// Without auto-reverse, the camera does something only on the my tab,
							// where it calls the presenter's onDestroy4.
							if (selectedTab == R.id.id_tab_my) {
								StatisticsAgentUtil.onEvent(this, "E_39_2_1");
                                (getPresenter()).onDestroy4();
							}
						}
					}else {
						com.teltano.loochadroid.utils.ApplicationUtil.showToast(getPresenter().getContext().getString(R.string.need_bind_mobile), 0,1);
						com.teltano.loochadroid.utils.ApplicationUtil.prepareBindIntent();
					}
				}
				else{
					CampusActivityManager.startLoginPage(this);
				}
				break;
			case R.id.id_search_menu:
				 // The click listener for this button is attached by updateTitleBar when the chat
				 // tab is shown.
				 CampusActivityManager.launchIntent(this, new Intent(ActNewMain.this,ActSearchLocal.class));
				break;
		}
	}

    @Override
    public void onControlClick(int currentSelectIndex) {
        // Passes the chosen index or item id on to the presenter's loadPage.
        getPresenter().loadPage(currentSelectIndex);
    }

    /** The head's popup items (add friend, chat room, create group, the tabs' settings) go where onControlClick sends them. */
    @Override
    public void onItemSelected(int resId) {
        onControlClick(resId);
    }

    /**
     * Sets the title area from the page's title type, and does nothing when the page is null or
     * has no titles. TITLE shows the first title as plain text, POPUP hides the title menu, and
     * TAB fills the rolling strip with every title and selects the page's current index. Each
     * branch then points the camera icon at the matching sub-tab.
     */
    protected void setupPageTitle(NoticeTabView page) {
		if (page == null) {
			return;
		}
		CharSequence[] titles = page.getTabTitles();
		if (titles == null || titles.length == 0) {
			return;
		}
		NoticeTabView.TitleType type = page.getTitleType();
		if (NoticeTabView.TitleType.TITLE == type) {
			rollTitle.setVisibility(View.GONE);
			setTitleText(titles[0]);
			showTitleMenu();
			updateCameraIcon(0, SwipeDirection.LEFT,false);
			getTitleMenu().getMenuBtn().setVisibility(View.GONE);
		} else if(NoticeTabView.TitleType.POPUP == type){
			hideTitleMenu();
			updateCameraIcon(0, SwipeDirection.LEFT,false);
			getTitleMenu().getMenuBtn().setVisibility(View.VISIBLE);
		} else if (NoticeTabView.TitleType.TAB == type) {
			hideTitleMenu();
			int currentIndex = 0;
			if(page instanceof InfiniteTabSwitchView) {
                currentIndex = ((InfiniteTabSwitchView)page).getCurrentIndex();
            }else if(page instanceof MainPageAdapterViewBase){
				currentIndex = ((MainPageAdapterViewBase)page).getCurrentIndex();
			}
            SparseArray<int[]> noticeTypeMap = page.getNoticeTypeMap();
			// Each tab is reset, then given its notice ids when the map has a non-empty entry for
			// that index; otherwise it gets null.
			for (int i = 0; i < titles.length; i++) {
				rollTitle.resetTab(i);
				if (noticeTypeMap != null && i < noticeTypeMap.size()
						&& noticeTypeMap.get(i) != null
						&& noticeTypeMap.get(i).length > 0) {
					rollTitle.setTabNoticeIds(i,noticeTypeMap.get(i));
				} else {
					rollTitle.setTabNoticeIds(i, null);
				}
				rollTitle.setTabMenuTitles(i, titles[i], null);
			}
			// Selects without animation and at offset 0, because this is a rebuild and not a
			// swipe.
			rollTitle.selectTab(currentIndex, SwipeDirection.LEFT, false, 0f);
			updateCameraIcon(currentIndex, SwipeDirection.LEFT,false);
			rollTitle.setVisibility(View.VISIBLE);
			getTitleMenu().getMenuBtn().setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onItemClick(int position, SwipeDirection direction) {
		// Records the tapped sub-tab for the current tab so getRange reports it.
		subTabIndexes.put(tabIndex,position);
	}

	@Override
	public void onTouch2(int olderPosition, int newPosition, float positionOffset, int positionOffsetPixels, SwipeDirection direction) {
		// Runs while a page is being dragged: the strip follows the offset, and the camera changes
		// direction with ignoreDrawable set, then the title popup is rebuilt.
		scrollPosition = newPosition;
		rollTitle.selectTab(newPosition, direction, true, positionOffset);
		updateCameraIcon(newPosition, direction,true);
		updateTitleBar();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if ((shouldRebuildTab(checkedId) || selectedTab != checkedId) && (loginFreeTabs.contains(checkedId) || LoochaCookie.isLoggedIn())) {
			selectedTab = checkedId;
			updateTitleBar();
            switch(selectedTab){
                case R.id.id_tab_school:
                    showHead();
                    setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
					setTitleMenuTextColor(getResources().getColor(R.color.color_menu_button_text));
					setHeadShadow(false, false);
					break;
                case R.id.id_tab_hi_classmates:
                    hideHeadTransparent();
                    setHeadBackgroundColor(Color.TRANSPARENT);
					setTitleMenuTextColor(getResources().getColor(R.color.color_map_group_text));
					setHeadShadow(false, false);
					break;
                case R.id.id_tab_chat:
                    showHead();
					setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
					setTitleMenuTextColor(getResources().getColor(R.color.color_menu_button_text));
					setHeadShadow(false, false);
					break;
                case R.id.id_tab_my:
					StatisticsAgentUtil.onEvent(this,"E_39_1_1");
					showHead();
					setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
					setTitleMenuTextColor(getResources().getColor(R.color.color_menu_button_text));
					setHeadShadow(false, false);
                    if(LoochaCookie.isLoggedIn()){
                        // Drops the cached my page when the attached view carries the tag for the
                        // other login state, so pageCache.get below builds a new page.
                        if(pageContainer.findViewWithTag(R.id.id_tab_mine_before_login) != null){
							pageCache.remove(R.id.id_tab_my);
						}
                    }else {
                        if(pageContainer.findViewWithTag(R.id.id_tab_mine_after_login) != null){
                        	pageCache.remove(R.id.id_tab_my);
                        }
                    }
                    break;
            }
			// Done before the cache lookup so the lookup builds a fresh page.
			if(needRefresh) {
				pageCache.remove(selectedTab);
				needRefresh = false;
			}
            // On a cache miss, pageCache.get builds the page through createPage. This local
            // variable hides the field until the field is set further down.
            NoticeTabView currentPage = pageCache.get(selectedTab);
			currentPage.setOnPageScrollChangeListener(this);
			if (currentPage instanceof InfiniteTabSwitchView) {
				((InfiniteTabSwitchView)currentPage).setMoveAllowListener(rollTitle);
			}
            View toShow = (View)currentPage;
            View previous = (View)this.currentPage;
			if (previous != null) {
				// The old page stays in the container but is hidden; its tabs are shown again so
				// it is complete when it comes back.
				previous.setVisibility(View.GONE);
				if (LoochaNavigation.isCompatDevice()) {
					previous.clearAnimation();
				}
				((NoticeTabView)previous).showTabs();
			}
			if (previous != null && previous instanceof IView) {
				IPresenter previousPresenter = ((IView)previous).getPresenter();
				if (previousPresenter != null) {
					previousPresenter.onPause();
					previousPresenter.onStop();
				}
				// The old presenter is detached from the host before the new one is attached, so
				// the host never drives both at once.
				getPresenter().removeSubPresenter(previousPresenter);
			}
			// Only the classmates page is laid out from the container top; every other page is
			// placed below head_region.
			attachPage(toShow,selectedTab!= R.id.id_tab_hi_classmates);
			toShow.setVisibility(View.VISIBLE);
			if (previous != null && LoochaNavigation.isCompatDevice()) {
				// The fade runs only when a page was shown before, so the first page appears
				// without it.
				toShow.startAnimation(fadeAnimation);
			}
			if (currentPage instanceof IView) {
				IPresenter presenter = currentPage.getPresenter();
				getPresenter().addSubPresenter(presenter);
				if (presenter != null) {
					presenter.onStart();
					presenter.onResume();
				}
			}
			currentPage.showTitles();
            // The field is set only after the new presenter has started, so the refresh and
            // setupPageTitle calls below act on the new page.
            this.currentPage = currentPage;
			if(this.currentPage instanceof MainPageBaseView){
				((MainPageBaseView)this.currentPage).refreshCurrentPage();
			}else if(this.currentPage instanceof MainPageAdapterViewBase){
				((MainPageAdapterViewBase)this.currentPage).refreshCurrentPage();
			}
			setupPageTitle(currentPage);
			// indexOf returns -1 for an id not in tabIds; getRange then finds no sub-tab entry.
			tabIndex = tabIds.indexOf(selectedTab);
			// Sets the page size to 1 only on the school tab, when logged in and when the guide
			// index is 1.
			if(tabIndex == 1 && LoochaCookie.isLoggedIn() && CampusSettings.getGuideIndex() == 1 )
				getPresenter().setPageSize(1);
			if(currentPage instanceof MainPageTabView && getIntent().getBooleanExtra("kick_out_flag",false)) {
				EventBus.getDefault().post("event_refresh_water_fall");
			}
		} else if (!loginFreeTabs.contains(checkedId) && !LoochaCookie.isLoggedIn()) {
            tabGroup.check(R.id.id_tab_school);
			// Unchecks the my tab's animated item as well, since the group has moved back to the
			// school tab.
			AnimatorHomeFootBarItem mineAnimator = (AnimatorHomeFootBarItem)footBar.findViewById(R.id.id_my_animator);
			mineAnimator.setChecked(false);
        }
	}

	/**
	 * Only the chat tab is checked. When the chat view in the container carries the tag for the
	 * other login state, it is removed from the cache, which also takes it out of its parent
	 * through entryRemoved. The method then returns true, so onCheckedChanged goes ahead even when
	 * the chat tab is already selected.
	 */
	private boolean shouldRebuildTab(int id) {
		switch(id) {
			case R.id.id_tab_chat:
				if(LoochaCookie.isLoggedIn()) {
					if(pageContainer.findViewWithTag(R.id.id_tab_chat_before_login) != null){
						pageCache.remove(R.id.id_tab_chat);
						return true;
					}
				}else {
					if(pageContainer.findViewWithTag(R.id.id_tab_chat_after_login) != null){
						pageCache.remove(R.id.id_tab_chat);
						return true;
					}
				}
				break;
		}
		return false;
	}

	/**
	 * Adds a page to the container the first time, filling it minus the foot bar height; when
	 * belowHeader is set, the page is pinned between head_region and the bottom. For the four
	 * login-state tags, another view carrying the same tag is removed first, so only one version
	 * of a chat or my page stays in the container.
	 */
	public void attachPage(View view, boolean belowHeader) {
		Integer viewTag = (Integer) view.getTag();
		if (viewTag != null) {
			int tag = ConvertUtil.returnInt(viewTag);
			if (tag == R.id.id_tab_chat_before_login || tag == R.id.id_tab_chat_after_login ||
					tag == R.id.id_tab_mine_before_login || tag == R.id.id_tab_mine_after_login) {
				// findViewWithTag compares tags with equals, so the boxed int here matches the
				// Integer tag set on the page.
				View pageView = pageContainer.findViewWithTag(tag);
				if (pageView != null && view != pageView) {
					pageContainer.removeView(pageView);
				}
			}
		}
		// A page that already has a parent keeps its first layout params; belowHeader only counts
		// on the first attach.
		if (view.getParent() == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0,0,0, getResources().getDimensionPixelSize(R.dimen.dimen_main_footbar_display_height));
			if (belowHeader) {
				layoutParams.addRule(RelativeLayout.BELOW,R.id.head_region);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			pageContainer.addView(view,layoutParams);
		}
		// overlayView and then headRegion are raised after every attach so a newly added page
		// never draws over them. Raising headRegion last keeps it on top.
		if(overlayView != null){
			overlayView.bringToFront();
		}
		headRegion.bringToFront();
	}

	@Override
	public boolean requiresLogin(int tabIndex) {
		checkedTab = tabIndex;
		if (!LoochaCookie.isLoggedIn() && !loginFreeTabs.contains(checkedTab)) {
			pendingTabId = tabIndex;
			return true;
		}
		pendingTabId = -1;
		return false;
	}

	/**
	 * Time of the last foot tab click allowsClick accepted, in milliseconds.
	 */
	private long lastTabClickTime = 0;

	@Override
	public boolean allowsClick(int tabIndex) {
		if (selectedTab != tabIndex && (LoochaCookie.isLoggedIn() || loginFreeTabs.contains(tabIndex))) {
			// ignore repeated clicks within 500 ms
			long current = System.currentTimeMillis();
			if (Math.abs(current - lastTabClickTime) > 500) {
				lastTabClickTime = current;
				tabSwitchAllowed = true;
			}
			boolean allowed = tabSwitchAllowed;
			tabSwitchAllowed = false;
			return allowed;
		}
		return false;
	}

	@Override
	public boolean isLoggedIn() {
		return loginPending;
	}

	@Override
	public void onLoginResult(boolean ret) {
		loginPending = ret;
	}

	@Override
	public void showDatePicker() {
		updateTitleBar();
	}

	/**
	 * Clears the popup and builds it again for the selected tab. School offers the offline item
	 * when a QR code id is stored and the online item when it is not. Logged-in users get a
	 * settings item on a dark background for classmates, and three chat items plus the search
	 * button on chat. The my tab gets a search item whether or not a user is logged in.
	 */
	private void updateTitleBar() {
		clearPopupItems();
		popupMenu.setItemBackgroundColor(-1);
		if (searchButton != null) {
			searchButton.setVisibility(View.GONE);
		}
		if (selectedTab == R.id.id_tab_school) {
			if (!TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
				addPopupIconItem(R.id.id_off_line, getString(R.string.str_disable_online), R.drawable.ic_pop_off_line, 0);
			} else {
				addPopupIconItem(R.id.id_qrcode_online, getString(R.string.home_telecom_password), R.drawable.ic_pop_telecompassword, 0);
			}

		} else {
			if(LoochaCookie.isLoggedIn()) {
				if (selectedTab == R.id.id_tab_hi_classmates) {
					popupMenu.setItemBackgroundColor(Color.parseColor("#282828"));
					addPopupIconItem(R.id.id_lover_setting, getString(R.string.str_settings), 0, 0);
				} else if (selectedTab == R.id.id_tab_chat) {
					getTitleMenu().setMenuButtonDrawableUp(R.drawable.ic_menu_up_in_chat);
					addPopupIconItem(R.id.id_add_friend, getString(R.string.hi_new_friend), R.drawable.ic_add_friend_in_chat, 0);
					addPopupIconItem(R.id.id_group_chat, getString(R.string.start_chat_room), R.drawable.ic_grup_chat, 0);
					addPopupIconItem(R.id.id_popup_create_group, getString(R.string.news_create_group), R.drawable.ic_chat_room, 0);
					if (searchButton == null) {
						// The search button is looked up and wired on its first use only; on every
						// call it is hidden again before it is shown on the chat tab.
						searchButton = (ImageView) findViewById(R.id.id_search_menu);
						searchButton.setOnClickListener(this);
						searchButton.setImageResource(R.drawable.ic_search_in_chat);
					}
					searchButton.setVisibility(View.VISIBLE);
				}
			}
			if(selectedTab == R.id.id_tab_my){
				addPopupIconItem(R.id.id_search_button,getString(R.string.empty), R.drawable.ic_search_in_chat, 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(VideoPlayerManager.getInstance().onBackPressed()){
			return;
		}
		if (getPresenter().onBackPressed()) {
			return;
		}
		if ( isSlidingPaneOpen() || backPressCount >= 1 ) {
			new CustomDialog.Builder(this)
				.setTextContentRes(R.string.sure_to_exit_app)
				.setNegativeButtonRes(R.string.sure_to_exit_app_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing exit ends the app session, turns off the activity manager,
						// resets the presenter, clears the plugin and view pool caches and posts
						// agoraInit before the activity finishes.
						com.teltano.loochadroid.utils.ApplicationUtil.onAppExit();
						CampusActivityManager.setEnabled(false);
						ActNewMain.this.getPresenter().loadFirst();
						PluginLauncher.clearCache();
						EventBus.getDefault().post(BroadcastActions.agoraInit);
						SharedRecycledViewPool.getInstance().clear();
						ActNewMain.this.finish();
					}
				})
				.setPositiveButtonRes(R.string.sure_to_exit_app_cancel, null)
				.setCancelable(true)
				.build()
				.show();
		}else {
			// A single press only notifies observers of BACK_PRESS_URI and starts the two-second
			// window.
			getContentResolver().notifyChange(ProviderUris.BACK_PRESS_URI, null);
			backPressCount++;
			tabGroup.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressCount = 0;
				}
			}, 2000);
		}
	}

	@Override
	public void showTimePicker() {
		if(!LoochaCookie.appInForeground){
			remindArea.setVisibility(View.VISIBLE);
			remindText.setText(R.string.str_no_network);
		}else if (HttpClient2.serverUpdating) {
			remindArea.setVisibility(View.VISIBLE);
			remindText.setText(R.string.str_server_update);
		} else {
			remindArea.setVisibility(View.GONE);
		}
	}

	@Override
	public Pair<Integer, Integer> getRange() {
		// SparseArray.get returns null for a missing key, so a tabIndex of -1 gives a pair with a
		// null second value.
		return new Pair<Integer, Integer>(tabIndex, subTabIndexes.get(tabIndex));
	}

	// Bounces the camera area a few times, one second after start
	private void startTabAnimation() {
		if(LoochaNavigation.isCompatDevice()) {
			((View) cameraView.getParent()).postDelayed(new Runnable() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void run() {
					// The unit is half a dp, so the parent moves down 2.5 dp, up to -2, down to
					// 1.5, up to -1, down to 0.5 and back to 0 dp; each step takes 200 ms and they
					// run in a chain for 1.2 s.
					float pixel = CommonTextUtils.dpToPxFloat(ActNewMain.this, 0.5f);
					AnimatorSet animatorSet = new AnimatorSet();
					ObjectAnimator a1 = ObjectAnimator.ofFloat(((View) cameraView.getParent()), "translationY", 0, pixel * 5);
					ObjectAnimator a2 = ObjectAnimator.ofFloat(((View) cameraView.getParent()), "translationY", 5 * pixel, -4 * pixel);
					ObjectAnimator a3 = ObjectAnimator.ofFloat(((View) cameraView.getParent()), "translationY", -4 * pixel, 3 * pixel);
					ObjectAnimator a4 = ObjectAnimator.ofFloat(((View) cameraView.getParent()), "translationY", 3 * pixel, -2 * pixel);
					ObjectAnimator a5 = ObjectAnimator.ofFloat(((View) cameraView.getParent()), "translationY", -2 * pixel, 1 * pixel);
					ObjectAnimator a6 = ObjectAnimator.ofFloat(((View) cameraView.getParent()), "translationY", pixel * 1, 0);
					a1.setDuration(200);
					a2.setDuration(200);
					a3.setDuration(200);
					a4.setDuration(200);
					a5.setDuration(200);
					a6.setDuration(200);
					animatorSet.play(a1).before(a2);
					animatorSet.play(a2).before(a3);
					animatorSet.play(a3).before(a4);
					animatorSet.play(a4).before(a5);
					animatorSet.play(a5).before(a6);
					animatorSet.start();
				}
			}, 1000);
		}
	}

	@Override
	public boolean isTabEnabled(int tabIndex) {
		return false;
	}

	@Override
	public void onTabClicked(int subIndex) {
        // The page comes from the cache and is built if missing; its sub-tab is selected and
        // recorded for getRange.
        NoticeTabView currentPage = pageCache.get(selectedTab);
        currentPage.selectTab(subIndex);
		subTabIndexes.put(tabIndex,subIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 35) {
			loginPending = false;
			if (resultCode == Activity.RESULT_OK && pendingTabId != -1) {
				tabGroup.check(pendingTabId);
				pendingTabId = -1;
			}
		}else if (requestCode == 1002){
			if(resultCode == 100){
				finish();
			}else if(resultCode == 101){
				tabGroup.check(R.id.id_tab_school);
			}
		}
	}

	@Override
	protected void onRefreshRequested() {
        if(currentPage != null){
            currentPage.refreshTabs();
        }
	}

	@Override
	protected void onDestroy() {
		MainPageRadioButton chatTabButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_chat);
		MainPageRadioButton schoolTabButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_school);
		MainPageRadioButton classmateTabButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_hi_classmates);
		MainPageRadioButton mineTabButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_my);
		MessageNoticeManager noticeManager = MessageNoticeManager.getInstance();
		noticeManager.unregisterObserver(chatTabButton);
		noticeManager.unregisterObserver(schoolTabButton);
		noticeManager.unregisterObserver(classmateTabButton);
		noticeManager.unregisterObserver(mineTabButton);
		if (currentPage != null) {
			((LifecycleView) currentPage).onDestroy();
		}
		chatTabButton.release();
		schoolTabButton.release();
		classmateTabButton.release();
		mineTabButton.release();
		pageCache.evictAll();
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
		VideoPlayerManager.getInstance().releaseCurrent();
		super.onDestroy();
		BaiduXAdSDKContext.exit();
	}


	/**
	 * Holds at most four pages, one per tab id with the default size of one per entry. create
	 * builds a page on a miss; entryRemoved runs on remove, evictAll and eviction.
	 */
	private LruCache<Integer, NoticeTabView> pageCache = new LruCache<Integer, NoticeTabView>(4) {

		@Override
		protected NoticeTabView create(Integer key) {
			return createPage(key);
		}

		@Override
		protected void entryRemoved(boolean evicted, Integer key, NoticeTabView oldValue,
				NoticeTabView newValue) {
			removePage(evicted,key, oldValue, newValue);
		}

		// Runs for each page that leaves the cache: its presenter is paused, stopped and destroyed
		// and detached from the host, and its view is taken out of its parent.
		protected void removePage(boolean evicted, Integer key,
				NoticeTabView oldValue, NoticeTabView newValue) {
			if (oldValue instanceof IView) {
				IPresenter presenter = oldValue.getPresenter();
				if (presenter != null) {
					presenter.onPause();
					presenter.onStop();
					presenter.onDestroy();
					getPresenter().removeSubPresenter(presenter);
				}
			}
			if (oldValue instanceof View) {
				ViewParent parent = ((View)oldValue).getParent();
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup)parent).removeView((View)oldValue);
				}
			}
		}

		// Builds the page for a tab id; the chat page gets the after-login tag that
		// shouldRebuildTab and attachPage look for. For any other id it returns null, and LruCache
		// then stores nothing and get returns null.
		protected NoticeTabView createPage(Integer tabIndex) {
			NoticeTabView result = null;
			switch (tabIndex) {
				case R.id.id_tab_chat:
					MainPageChatView chatView = new MainPageChatView(ActNewMain.this);
					result = chatView;
					chatView.setTag(R.id.id_tab_chat_after_login);
					break;
				case R.id.id_tab_school:
					result = new MainPageTabView(ActNewMain.this);
					break;
				case R.id.id_tab_hi_classmates:
					result = new MainPageFriend(ActNewMain.this);
					break;
				case R.id.id_tab_my:
					result = new MainPageLiveView(ActNewMain.this);
					break;
				default:
					break;
			}
			return result;
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void setRange(int state, int progress) {
		// States 0 and 1 enable the camera and hide the progress circle; any other state disables
		// the camera and shows the circle with the given progress. The icon is flipped only when
		// the enabled state actually changes, and its kind follows auto-reverse and the selected
		// tab. State 1 also asks the presenter to resend the space message.
		if (state == 0 || state == 1) {
			cameraView.setAlpha(1.0f);
			if (cameraView != null && !cameraView.isEnabled()) {
				cameraView.setEnabled(true);
				if (cameraView.getAutoReverse()) {
					cameraView.startFlip(R.drawable.ic_camera_normal, R.drawable.ic_camera_normal, circleSize, circleSize, true);
				}else {
					if (selectedTab == R.id.id_tab_my) {
						cameraView.startFlip(R.drawable.ic_camera_theme_live, R.drawable.ic_camera_theme_live, circleSize, circleSize, false);
					}else {
						cameraView.startFlip(R.drawable.ic_camera_theme_n, R.drawable.ic_camera_theme_n, circleSize, circleSize, false);
					}
				}
			}
			if (downloadProgress != null && downloadProgress.getVisibility() == View.VISIBLE) {
				downloadProgress.setVisibility(View.GONE);
			}
		} else {
			if (cameraView != null && cameraView.isEnabled()) {
				cameraView.setEnabled(false);
				if (cameraView.getAutoReverse()) {
					cameraView.setAlpha(1.0f);
					cameraView.startFlip(R.drawable.ic_camera_disable, R.drawable.ic_camera_disable, circleSize, circleSize, true);
				}else {
					if (selectedTab == R.id.id_tab_my) {
						cameraView.startFlip(R.drawable.ic_camera_theme_live_p, R.drawable.ic_camera_theme_live_p, circleSize, circleSize, false);
						cameraView.setAlpha(0.5f);
					}else {
						cameraView.setAlpha(1.0f);
						cameraView.startFlip(R.drawable.ic_camera_theme_disable, R.drawable.ic_camera_theme_disable, circleSize, circleSize, false);
					}
				}
			}
			if (downloadProgress != null) {
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgress.setProgress(progress);
			}
		}
		if (state == 1) {
			getPresenter().resendSpaceMessage();
		}
	}

	@Override
	public boolean isHomePage() {
		return true;
	}

	@Override
	public void setSelectionEnabled(boolean isInChat) {
		updateTitleBar();
	}

	/**
	 * Shows the main screen's own title bar and the current page's titles again; run when the
	 * screen is set up, after the guide and after login.
	 */
	@Override
	public void resetRange() {
		showCustomTitleBar();
		// setupPageTitle does nothing while currentPage is still null.
		setupPageTitle(currentPage);
	}

	@Override
	public void onPanelClosed(View panel) {
		super.onPanelClosed(panel);
		if(currentPage instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener){
			((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener)currentPage).onPanelClosed(panel);
		}
	}

	@Override
	public void onPanelOpened(View panel) {
		super.onPanelOpened(panel);
		if(currentPage instanceof  HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener){
			((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener)currentPage).onPanelOpened(panel);
		}
	}

	@Override
	public void confirmSelection() {
		if(LoochaCookie.isLoggedIn()){
			setNavigationAvatar(CampusSettings.getSelfProfile().avatar);
		}else {
			setNavigationAvatar(null);
		}
	}

	@Override
	protected int getFrameLayoutResId() {
		return R.layout.layout_mainpage_frame;
	}

	/**
	 * Tab id seen at the previous updateCameraIcon call; after the my tab, the next update keeps
	 * the current drawable.
	 */
	private int lastCameraTab = -1;
	/**
	 * Chooses the camera flip for the tab and sub-tab, with a 300 ms duration and the disabled
	 * icon while the camera is off. On the school tab, index 0 gives the normal icon in
	 * auto-reverse mode and index 1 the themed icons without it; other indices leave the camera as
	 * it is. The my tab always uses the live icons and keeps its drawable, and the remaining tabs
	 * use the normal icon.
	 */
	public void updateCameraIcon(int currentTabIndex, SwipeDirection direction,boolean ignoreDrawable) {
		if(lastCameraTab == R.id.id_tab_my){
			ignoreDrawable = true;
		}
		if (selectedTab == R.id.id_tab_school) {
			if (currentTabIndex == 0) {
				cameraView.configureFlip(ignoreDrawable,
					direction,
					300,
					cameraView.isEnabled() ? R.drawable.ic_camera_normal : R.drawable.ic_camera_disable,
					cameraView.isEnabled() ? R.drawable.ic_camera_normal : R.drawable.ic_camera_disable,
						circleSize,
						circleSize,
						true);
			} else if (currentTabIndex == 1) {
				cameraView.configureFlip(ignoreDrawable, direction, 300,
					cameraView.isEnabled() ? R.drawable.ic_camera_theme_n : R.drawable.ic_camera_theme_disable,
					cameraView.isEnabled() ? R.drawable.ic_camera_theme_p : R.drawable.ic_camera_theme_disable,
						circleSize,
						circleSize,
						false);
			}
		}else if(selectedTab == R.id.id_tab_my){
			cameraView.configureFlip(true, direction, 300,
					cameraView.isEnabled()?R.drawable.ic_camera_theme_live:R.drawable.ic_camera_theme_live,
					cameraView.isEnabled()?R.drawable.ic_camera_theme_live_p:R.drawable.ic_camera_theme_live_p,
					circleSize,
					circleSize,
					false);
		}
		else {
			cameraView.configureFlip(ignoreDrawable, direction, 300,
				cameraView.isEnabled() ? R.drawable.ic_camera_normal : R.drawable.ic_camera_disable,
				cameraView.isEnabled() ? R.drawable.ic_camera_normal : R.drawable.ic_camera_disable,
					circleSize,
					circleSize,
					true);
		}
		lastCameraTab = selectedTab;
	}

	@Override
	protected boolean showsDefaultFootBar() {
		return false;
	}

	@Override
	protected boolean showsDefaultTitle() {
		return false;
	}
}
