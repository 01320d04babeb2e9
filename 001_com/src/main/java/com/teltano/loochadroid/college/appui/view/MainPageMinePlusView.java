/*
 * Builds the signed-in user's "mine" tab. The constructor inflates the layout, sends every row tap
 * to one click handler, and attaches a MinePlusPresenterImpl. Every tap, pull-to-refresh and tab
 * selection goes to that presenter as a call. The MinePlusView methods below, such as bindProfile,
 * bindRealtimeInfo, setCounts and setVisitors, then fill the widgets. Level state moves both ways:
 * binding asks the presenter to checkLevelUp, setLevelUp sets the button state, and a lazily built
 * LevelUpDialog passes its new title back through onDismiss. The visitor users are kept for
 * onResume, and statistic registration is paired across onResume and onPause.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.UserProfile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.listener.TabLifecycleListener;
import com.teltano.loochadroid.college.appui.view.listener.TabScrollListener;
import com.teltano.loochadroid.college.mvp.presenter.MinePlusPresenterBase;
import com.teltano.loochadroid.college.mvp.presenter.impl.MinePlusPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.MinePlusView;
import com.teltano.loochadroid.college.mvp.view.TabPageView;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.VerifyNameProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.view.PullRefreshListener;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.NumberUtils;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * The class serves as its own click, dialog-dismiss, tab, scroll, pull-refresh and statistic
 * listener, so this one instance is handed to each of those registrations.
 */
public class MainPageMinePlusView extends BaseLayout<MinePlusPresenterBase<MinePlusView>> implements DialogInterface.OnDismissListener,
		View.OnClickListener, TabLifecycleListener, TabScrollListener, TabPageView, MinePlusView, StatisticManager.StatisticModel, PullRefreshListener {
	private View profileView;// 用户信息布局
	private ImageView qrCodeImage;
	private LazyScrollView scrollView;
	private UserAvatarView profileAvatar;// 用户头像图标
	private VerifyNameTextView profileName;// 用户姓名昵称标识
	private ImageView onlineStatusImage;// 用户在线状态图标
	private LevelView levelView;// 我的等级view
	private TextView designationView;// 我的称号view
	private Button levelUpButton;// 我的升级button
	private View mySpaceView;// 我的空间布局
	private NoticeObserverRelativeLayout friendsNewsLayout;// 朋友动态布局
	private NoticeObserverRelativeLayout gameCenterLayout;// 游戏中心布局
	private View realNameAuthView;// 实名认证布局
	private View recentVisitorsView;// 最近访客布局
	private View whoPraiseMeView;// 谁赞过我布局
	private View myCollectionsView;// 我的收藏布局
	private TextView recentVisitorsCount;// 用户总访客数view
	private TextView whoPraiseMeCount;// 用户总赞数view
	private View entertainmentCenterView;// 娱乐中心布局
	private View settingView;// 设置布局
	private View unrequitedLoveView;// 单向关注布局
	private TextView unrequitedLoveCount;// 单向关注数量
	private LevelUpDialog levelUpDialog;
	private UserAvatarView visitor0Avatar;// 访客头像图标
	private UserAvatarView visitor1Avatar;// 访客头像图标
	/**
	 * Holds the last users passed to setVisitors, where null means that avatar is hidden. onResume
	 * reads them to reload the avatars of users who are not system users.
	 */
	private CacheUser visitor0User;
	private CacheUser visitor1User;
	/**
	 * Set by setInvalidateListener and used only by refreshInvalidate, which skips it while it is
	 * null.
	 */
	private Reloadable invalidateListener;

	public MainPageMinePlusView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The lint suppression silences Android's WrongViewCast check on the casts of findViewById
	 * results below.
	 */
	@SuppressLint("WrongViewCast")
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_mine_plus, this);
		scrollView = (LazyScrollView) findViewById(R.id.id_scroll_view);
		profileView = findViewById(R.id.id_profile);
		profileName = (VerifyNameTextView) profileView.findViewById(R.id.id_name);
		profileAvatar = (UserAvatarView) profileView.findViewById(R.id.id_avatar);
		onlineStatusImage = (ImageView) findViewById(R.id.id_online_status);
		levelView = (LevelView) findViewById(R.id.id_level_area);
		designationView = (TextView) findViewById(R.id.id_designation);
		levelUpButton = (Button) findViewById(R.id.id_loocha_item_level_up);
		mySpaceView = findViewById(R.id.id_my_space);
		friendsNewsLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_friends_news);
		// Each notice layout gets its badge TextView and the notice types it watches before it is
		// registered with MessageNoticeManager, so it is fully set up by the time it is
		// registered.
		friendsNewsLayout.noticePointView = (TextView) findViewById(R.id.id_friend_circle_point);
		friendsNewsLayout.noticeTypes = new int[] { 7 };
		MessageNoticeManager.getInstance().registerObserver(friendsNewsLayout);
		gameCenterLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_mine_game_center);
		gameCenterLayout.noticePointView = (TextView) findViewById(R.id.id_game_center_point);
		gameCenterLayout.noticeTypes = new int[] { 12 };
		MessageNoticeManager.getInstance().registerObserver(gameCenterLayout);
		recentVisitorsView = findViewById(R.id.id_my_recent_visitors);
		whoPraiseMeView = findViewById(R.id.id_who_praise_me);
		myCollectionsView = findViewById(R.id.id_my_collections);
		visitor0Avatar = (UserAvatarView) findViewById(R.id.visitor_00);
		visitor1Avatar = (UserAvatarView) findViewById(R.id.visitor_01);
		// Both visitor avatars start hidden, and only setVisitors shows them, so the visitor row
		// stays empty until visitor data arrives.
		visitor0Avatar.setVisibility(GONE);
		visitor1Avatar.setVisibility(GONE);
		recentVisitorsCount = (TextView) findViewById(R.id.recent_visitors_count);
		whoPraiseMeCount = (TextView) findViewById(R.id.who_praise_me_count);
		realNameAuthView = findViewById(R.id.id_real_name_authentication);
		entertainmentCenterView = findViewById(R.id.id_entertainment_center);
		settingView = findViewById(R.id.id_setting);
		unrequitedLoveCount = (TextView) findViewById(R.id.unrequited_love_count);
		unrequitedLoveView = findViewById(R.id.id_unrequited_love);
		qrCodeImage = (ImageView) findViewById(R.id.id_my_qr_code_image);

		// Every view in this array routes to onClick, which passes only the view id on. The null
		// check skips any id that is absent from the inflated layout instead of failing on it.
		View[] views = new View[] { levelUpButton, profileAvatar, profileView, mySpaceView, friendsNewsLayout, gameCenterLayout, whoPraiseMeView, recentVisitorsView, myCollectionsView, realNameAuthView,
				entertainmentCenterView, settingView, unrequitedLoveView, visitor0Avatar, visitor1Avatar, qrCodeImage };
		for (View item : views) {
			if (item != null) {
				item.setOnClickListener(this);
			}
		}

		// The presenter is attached only after every field has been assigned.
		setPresenter(new MinePlusPresenterImpl());
	}

	@Override
	public void bindProfile(UserProfile userProfile) {
		// A null profile leaves every view as it was.
		if (userProfile != null) {
			profileName.setUserName(userProfile.name, userProfile.userId);
			// The name uses the profile's own userId, but the verify badge is looked up by the
			// signed-in account's id.
			profileName.setVerifyName(VerifyNameProcessor.getInstance().getVerifyName(AccountManager.getUserId()));
			String nikeName = null;
			String avatar = null;
			// When an account user exists, its name is used. The profile avatar wins unless it is
			// empty, so profile "" with account "a.png" gives "a.png". Without an account, both
			// name and avatar come from the profile.
			if (AccountManager.getUser() != null) {
				nikeName = AccountManager.getUser().name;
				avatar = TextUtils.isEmpty(userProfile.avatar) ? AccountManager.getUser().avatar : userProfile.avatar;
			} else {
				nikeName = userProfile.name;
				avatar = userProfile.avatar;
			}
			profileAvatar.setCacheUser(new CacheUser(AccountManager.getUserId(), nikeName, avatar));
			updateOnlineStatus();
			// The level changes only for a non-empty value, so the old level stays shown. An empty
			// title is set to "" so that an earlier title does not linger.
			if (!TextUtils.isEmpty(userProfile.level)) {
				levelView.setLevel(Integer.parseInt(userProfile.level));
			}
			if (!TextUtils.isEmpty(userProfile.honoraryTitle)) {
				designationView.setText(userProfile.honoraryTitle);
			} else {
				designationView.setText("");
			}
			// Only the exact string "true" enables the level-up button. setLevelUp also sets the
			// enabled state, so whichever of the two runs last decides it.
			getPresenter().checkLevelUp(userProfile.nextLevelCredit);
			if ("true".equals(userProfile.canLevelUp)) {
				setViewEnabled(true);
			} else {
				setViewEnabled(false);
			}
		}
	}

	@Override
	public void setLevelUp(CreditManage creditManage) {
		// An add sum of -1 is replaced by the next-level credit, so it passes the test below
		// unless that credit is 0. With add -1 and next 500, the sum becomes 500, 500<500 is
		// false, and the button is enabled. With add 300 and next 500 it is disabled, and with add
		// 0 it is always disabled.
		int add_credit_sum = NumberUtils.toInt(creditManage.add_credit_sum);
		int next_level_credit = NumberUtils.toInt(creditManage.next_level_credit);
		if (add_credit_sum == -1) {
			add_credit_sum = next_level_credit;
		}
		levelUpButton.setEnabled(!(add_credit_sum == 0 || add_credit_sum < next_level_credit));
	}

	@Override
	public void setLevel(String level) {
		// A level string that is not an integer is caught and logged, and the shown level stays
		// unchanged.
		try {
			levelView.setLevel(Integer.parseInt(level));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty titles are ignored here, so a dismissed dialog with no title does not blank the
	 * designation.
	 */
	public void setLevelTitle(String levelTitle) {
		if (!StringUtils.isEmpty(levelTitle)) {
			designationView.setText(levelTitle);
		}
	}

	/**
	 * This changes only whether the button takes clicks. Its enabled look is set separately by
	 * setViewEnabled.
	 */
	@Override
	public void setViewClickable(boolean isClickable) {
		levelUpButton.setClickable(isClickable);
	}

	@Override
	public void setViewEnabled(boolean isEnabled) {
		levelUpButton.setEnabled(isEnabled);
	}

	@Override
	public void bindRealtimeInfo(StudentRealtimeInfo StudentRealtimeInfo) {
		// The argument is dereferenced directly, so it must not be null. The method repeats the
		// level, title and level-up steps of bindProfile using the realtime fields.
		if (!TextUtils.isEmpty(StudentRealtimeInfo.level)) {
			levelView.setLevel(Integer.parseInt(StudentRealtimeInfo.level));
		}
		if (!TextUtils.isEmpty(StudentRealtimeInfo.honorary_title)) {
			designationView.setText(StudentRealtimeInfo.honorary_title);
		} else {
			designationView.setText("");
		}
		getPresenter().checkLevelUp(StudentRealtimeInfo.next_level_credit);
		if ("true".equals(StudentRealtimeInfo.canLevelUp)) {
			setViewEnabled(true);
		} else {
			setViewEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		getPresenter().onViewClicked(id);
	}

	@Override
	public LevelUpDialog getLevelUpDialog() {
		// The dialog is built on first request and reused afterwards. Registering this as its
		// dismiss listener routes its closing to onDismiss.
		if (levelUpDialog == null) {
			levelUpDialog = new LevelUpDialog(getContext());
			levelUpDialog.setOnDismissListener(this);
		}
		return levelUpDialog;
	}

	@Override
	public void onPageHidden() {
	}

	/**
	 * 刷新用户在线显示状态
	 */
	@Override
	public void updateOnlineStatus() {
		// Only an exact match with the ONLINE mode string shows the online icon. Any other mode,
		// including a null onlineMode, shows the invisible icon.
		if (TextUtils.equals(LoochaCookie.onlineMode, PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())) {
			onlineStatusImage.setImageResource(R.drawable.ic_online);
		} else {
			onlineStatusImage.setImageResource(R.drawable.ic_invisible);
		}
	}

	@Override
	public void hideRealNameAuth() {
		// The null check lets a layout without the real-name row skip this call.
		if (realNameAuthView != null) {
			realNameAuthView.setVisibility(View.GONE);
		}
	}

	@Override
	public String[] getTabTitles() {
		return new String[] { AppContext.getInstance().getString(R.string.id_my_tab) };
	}

	@Override
	public TabPageView.TitleType getTitleType() {
		return TabPageView.TitleType.TITLE;
	}

	@Override
	public void setInvalidateListener(Reloadable listener) {
		this.invalidateListener = listener;
	}

	@Override
	public void setTitleMenu(TitleMenu titleMenu) {
	}

	@Override
	public SparseArray<int[]> getNoticeTypeMap() {
		return null;
	}

	@Override
	public void onPageSelected(int index) {
	}

	@Override
	public void onTabSelected() {
		// Every selection of this tab triggers a presenter refresh, the same call onRefresh makes
		// for pull-to-refresh.
		getPresenter().refresh();
	}

	@Override
	public void onTabHidden() {
	}

	@Override
	public void onPageScrolled(int position) {
	}

	@Override
	public void setOnPageScrollChangeListener(InfiniteTabSwitchView.OnPageScrollChangeListener listener) {
	}

	@Override
	public void showDivider() {
		// The divider is looked up inside the unrequited-love row, not in the whole layout.
		unrequitedLoveView.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
	}

	@Override
	public void setCounts(String countVisitor, String countPraise) {
		// Counts are shown verbatim in parentheses, so "12" becomes "(12)" and a null string shows
		// as "(null)".
		recentVisitorsCount.setText("(" + countVisitor + ")");
		whoPraiseMeCount.setText("(" + countPraise + ")");
	}

	@Override
	public void setVisitors(CacheUser user0, CacheUser user1) {
		this.visitor0User = user0;
		this.visitor1User = user1;
		// System users get the launcher icon instead of their avatar URL. The second visitor below
		// follows the same rule.
		if (user0 != null) {
			if (AccountManager.isSystemUser(user0.userId))
				visitor0Avatar.setImageResource(R.drawable.ic_launcher);
			else
				visitor0Avatar.setAvatar(user0.avatar);
			visitor0Avatar.setVisibility(VISIBLE);
		} else {
			visitor0Avatar.setVisibility(GONE);
		}
		if (user1 != null) {
			if (AccountManager.isSystemUser(user1.userId))
				visitor1Avatar.setImageResource(R.drawable.ic_launcher);
			else
				visitor1Avatar.setAvatar(user1.avatar);
			visitor1Avatar.setVisibility(VISIBLE);
		} else {
			visitor1Avatar.setVisibility(GONE);
		}

	}

	@Override
	public void setUnrequire(String count) {
		unrequitedLoveCount.setText("(" + count + ")");
	}

	@Override
	public void onPageLoaded() {

	}

	@Override
	public void onPageUnloaded() {

	}

	@Override
	public void refreshInvalidate() {
		if (invalidateListener != null) {
			invalidateListener.reload();
		}
	}

	@Override
	public void onScrollRange(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onTabVisible() {

	}

	@Override
	public void onTabInvisible() {

	}

	@Override
	public boolean isTabSelectable(int index) {
		return false;
	}

	@Override
	public int getPageWidth(int index) {
		return 0;
	}

	@Override
	public void onTabReselected() {

	}

	@Override
	public void onResume() {
		// The statistic is registered on each resume after super.onResume, and onPause unregisters
		// it before super.onPause, so the two calls stay paired.
		super.onResume();
		registerStatistic();
		if (profileAvatar != null) {
			profileAvatar.reload();
		}
		// System-user visitors are skipped because setVisitors gave them the fixed launcher icon
		// rather than a loaded avatar.
		if (visitor0Avatar != null && visitor0User != null && !AccountManager.isSystemUser(visitor0User.userId)) {
			visitor0Avatar.setAvatar(visitor0User.avatar);
		}
		if (visitor1Avatar != null && visitor1User != null && !AccountManager.isSystemUser(visitor1User.userId)) {
			visitor1Avatar.setAvatar(visitor1User.avatar);
		}
	}

	@Override
	public void onPause() {
		unregisterStatistic();
		super.onPause();
	}

	@Override
	public String getModel() {
		// The statistic model name is the simple class name, "MainPageMinePlusView".
		return this.getClass().getSimpleName();
	}

	public void registerStatistic() {
		// Any exception from StatisticManager is printed and swallowed, so resume and pause carry
		// on.
		try {
			StatisticManager.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterStatistic() {
		try {
			StatisticManager.getInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the level-up dialog is handled. A non-empty title from it replaces the designation
		// text.
		if (dialog == levelUpDialog) {
			String levelTitle = levelUpDialog.getLevelTitle();
			if (!StringUtils.isEmpty(levelTitle)) {
				setLevelTitle(levelTitle);
			}
		}
	}

	@Override
	public void onRefresh() {
		getPresenter().refresh();
	}

	@Override
	public boolean isPullRefreshing() {
		return false;
	}

	@Override
	public void setBackground(int color) {
		// The colour goes on the scroll view, not on this layout itself.
		scrollView.setBackgroundColor(color);
	}
}
