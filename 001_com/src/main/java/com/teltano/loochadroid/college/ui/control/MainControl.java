package com.teltano.loochadroid.college.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.college.ui.ActCampusActivitiesField;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.college.ui.ActCampusPhotoWall;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.college.ui.ActCampusTopTenHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import com.teltano.loochadroid.college.appui.ActVisitorList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.college.ui.ActCampusYoungLoveArea;
import com.teltano.loochadroid.college.ui.ActMyUniversity;
import com.teltano.loochadroid.college.ui.BaseActivity;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.server.campus.MenuItemCount;
import com.teltano.loochadroid.provider.ProviderUris;

import com.teltano.loochadroid.provider.processor.AsyncQueryManager;
import com.teltano.loochadroid.provider.processor.CampusActivityProcessor;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.adapter.MainControlViewPager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PageLogoImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ImageCache;
import com.teltano.loochadroid.util.MenuManager;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MainControl extends AbsMainPageControl implements View.OnClickListener {

	private static final String TAG = MainControl.class.getSimpleName();

	/**
	 * 海报 活动专区
	 */
	private ImageView posterActivities;
	private MainControlViewPager activitiesPager;
	private HomePagerAdapter pagerAdapter;
	private View posterBottom;
	private LinearLayout pagerIndicatorContainer;
	private TextView posterContent;
	private TextView posterSchool;


	/**
	 * 瀑布流item 私密点
	 */
	private View secretCrushGroup;
	private TextView secretCrushCount; //私密点的红心数

	/**
	 * 瀑布流item 瀑布流item 我的大学
	 */
	private LoadableImageView posterImage;

	/**
	 * 瀑布流item 访客
	 */
	private UserAvatarLoadableImageView visitorAvatar;
	private TextView visitorName;
	private TextView visitorCount;
	private TextView visitorPraised;
	private ImageView visitorCover;//用户封面

	private View[] waterfallGroups = new View[6];
	private TextView[][] waterfallTextViews = new TextView[6][3];
	private List<WaterfallItem> waterfallItems;

	private Cursor activitiesCursor = null;
	private int currentPage = 1;
	private boolean autoScrollEnabled = true;
	private int pmCount = 0;
	private String campusTitle; // 大学bar
	private String universityLogoUrl; //大学相关
	protected Handler handler = new Handler();
	private boolean activitiesChanged = false;
	private boolean visitorFriendFlag = false;

	private String visitorCountText = "";
	private ChatFriend visitorFriend = null;
	private SyncTask syncTask;

	private Bitmap coverBitmap = null;

	private OnColorPaneLongClickListener colorPaneLongClickListener;
	private WeakReference<Fragment> fragmentRef;

	public MainControl(Context context) {
		super(context);
	}

	public MainControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorPaneLongClickListener(final OnColorPaneLongClickListener colorPaneLongClickListener) {
		this.colorPaneLongClickListener = colorPaneLongClickListener;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		Intent it = new Intent();
		if (viewId == R.id.id_campus_waterfall_item_visitor_avatar) {
			if (visitorFriend != null) {
				it.setClass(getContext(), ActSimpleProfile.class);
				it.putExtra("chat_friend", visitorFriend);
			}
		} else if (viewId == R.id.id_campus_main_poster_activities || viewId == R.id.id_campus_main_poster_content) {
			it.setClass(getContext(), ActCampusActivitiesField.class);
		} else if (viewId == R.id.id_campus_waterfall_item_secretcrush_group) {
			it.setClass(getContext(), ActCampusUserRanks.class);//排行榜
		} else if (viewId == R.id.id_campus_waterfall_item_visitor_cover) {
			// With the visitor flag set, opens the visitor list with the count parsed from its
			// text. Otherwise opens the shown user's space, or the current user's own space when
			// the two ids match.
			if (visitorFriend == null) {
				return;
			}
			if (visitorFriendFlag) {
				it.setClass(getContext(), ActVisitorList.class);//自己的访客
				it.putExtra("visitor_count", IdParser.parse(visitorCountText));
			} else {
				if (visitorFriend.getFriendId().equals(AccountManager.getUserId())) {
					it.setClass(getContext(), ActUserSpace.class);//封面用户是自己时进入自己的空间
				} else {
					it.setClass(getContext(), ActSimpleProfile.class);
				}
				it.putExtra("chat_friend", visitorFriend);
				it.putExtra("index", "index_space");
			}
		} else if (viewId == R.id.id_campus_waterfall_item_visitor_count) {
			it.setClass(getContext(), ActCampusSecretCrush.class);
		} else if (viewId == R.id.id_campus_waterfall_item_visitor_praised) {
			//被赞的数量点击完直接进访客
			it.setClass(getContext(), ActVisitorList.class);
			// The count extra is added only when some count text is present.
			if (!StringUtils.isEmpty(visitorCountText)) {
				it.putExtra("visitor_count", IdParser.parse(visitorCountText));
			}
			it.putExtra("is_from_myspace_praise", true);
		} else {
			return;
		}

		CampusActivityManager.launchIntent(getContext(), it);
	}

	@Override
	public void onResume() {
		startAutoScroll(false);
		refreshUniversityItem();
	}

	@Override
	public void onStop() {
		stopAutoScroll();
	}

	@Override
	public void onStart() {
	}


	@Override
	public void onDestroy() {
		unregisterObservers();
	}

	/**
	 * Closes the activity cursor and clears image references on the cover and avatar.
	 * visitorAvatar is reached under visitorCover's check because both are bound together.
	 */
	@Override
	public void onRelease() {
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		if (activitiesCursor != null && !activitiesCursor.isClosed()) {
			activitiesCursor.close();
		}
		activitiesCursor = null;

		coverBitmap = null;
		if (visitorCover != null) {
			visitorCover.setImageDrawable(null);
			visitorCover.setImageBitmap(null);
			visitorCover.setBackgroundDrawable(null);

			visitorAvatar.setImageBitmap(null);
			visitorAvatar.setImageDrawable(null);
			visitorAvatar.setBackgroundDrawable(null);
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Held weakly so this control doesn't keep the fragment alive.
	 */
	@Override
	public void setFragmentRef(Fragment fragmentRef) {
		this.fragmentRef = new WeakReference<Fragment>(fragmentRef);
	}

	@Override
	public Fragment getFragment() {
		return fragmentRef != null ? fragmentRef.get() : null;
	}

	private void setOnClickListener(View... views) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				views[i].setClickable(true);
				views[i].setOnClickListener(this);
			}
		}
	}

	/**
	 * Both PM URIs share one observer, so a change in either schedules the same PM count reload.
	 */
	private void registerObservers() {
		getContext().getContentResolver().registerContentObserver(ProviderUris.CAMPUS_ACTIVITIES_URI, true, activityObserver);

		getContext().getContentResolver().registerContentObserver(ProviderUris.PM_URI, true, infoObserver);
		getContext().getContentResolver().registerContentObserver(ProviderUris.PM_COUNT_URI, true, infoObserver);

		// Calling each observer once directly starts the first loads without waiting for a
		// provider change.
		activityObserver.onChange(true);
		infoObserver.onChange(true);
	}

	private void unregisterObservers() {
		getContext().getContentResolver().unregisterContentObserver(activityObserver);
		getContext().getContentResolver().unregisterContentObserver(infoObserver);
	}

	protected int getCampusMainPageLayout() {
		return R.layout.layout_campus_main_control_jiangsu;
	}

	/**
	 * Inflation and setup run only on the first call, guarded by isInitDone, and only that call
	 * returns true.
	 */
	@Override
	public boolean initControl() {
		boolean isInitOk = false;
		super.initControl();
		if (!isInitDone()) {
			Logger.debug("MainControl", "initControl");
			setInitDone(true);
			LayoutInflater.from(getContext()).inflate(getCampusMainPageLayout(), this, true);
			setBackgroundResource(R.drawable.ic_loocha_campus_default_bg_repeat);
			bindPosterViews();
			bindWaterfallViews();

			setOnClickListener(posterActivities, posterContent, secretCrushGroup, visitorCover, visitorCount, visitorPraised, visitorAvatar);

			registerObservers();
			isInitOk = true;
		}
		return isInitOk;
	}

	private void bindPosterViews() {
		posterActivities = (ImageView) findViewById(R.id.id_campus_main_poster_activities);
		activitiesPager = (MainControlViewPager) findViewById(R.id.id_campus_main_activities_home_logo);
		activitiesPager.setmDownOrUpTouchEventListener(new MainControlViewPager.DownOrUpTouchEventListener() {
			@Override
			public void onTouchDown() {
				startAutoScroll(false);
			}

			@Override
			public void onTouchUp() {
				stopAutoScroll();
			}
		});
		activitiesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Padding positions fold onto their real twins, so currentPage always stays between 1
			// and the real count. updatePagerIndicators uses currentPage - 1 as a child index and
			// would fail on 0 or on count + 1.
			@Override
			public void onPageSelected(int position) {
				if (position == pagerAdapter.getCount() - 1) {
					position = 1;
				} else if (position == 0) {
					position = pagerAdapter.getCount() - 2;
				}
				currentPage = position;
				refreshPagerIndex();
			}

			// Before the swipe passes 6% of a page, the parent may still take the gesture. From 6%
			// on, the parent is told not to intercept, and at offset 0 interception is allowed
			// again. Offsets strictly between 0 and 0.06 leave the previous request in place.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (arg1 == 0) {
					activitiesPager.getParent().requestDisallowInterceptTouchEvent(false);
				} else if (arg1 >= 0.06F){
					activitiesPager.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}

			// When the pager settles on a padding page, it jumps without animation to the real
			// page showing the same activity, so swiping in one direction never ends. With 3
			// activities, resting on 4 jumps to 1 and resting on 0 jumps to 3.
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int pos = activitiesPager.getCurrentItem();
					int size = pagerAdapter.getCount();
					if (pos == size - 1) {
						Logger.debug(TAG, "pager auto to position " + 1);
						activitiesPager.setCurrentItem(1, false);
					} else if (pos == 0) {
						Logger.debug(TAG, "pager auto to position " + (size - 2));
						activitiesPager.setCurrentItem(size - 2, false);
					}
				}
			}
		});
		LoochaNavigation.setScrollerSpeed(activitiesPager, 1000);
	}

	private void bindWaterfallViews() {
		// init views.
		posterContent = (TextView) findViewById(R.id.id_campus_main_poster_content);
		posterSchool = (TextView)findViewById(R.id.id_campus_main_poster_school);
		posterSchool.setText(AppSession.getUniversityName(getContext()));
		posterBottom = findViewById(R.id.id_campus_main_poster_bottom);
		pagerIndicatorContainer = (LinearLayout) findViewById(R.id.id_campus_main_poster_bottom_container);
		secretCrushGroup = findViewById(R.id.id_campus_waterfall_item_secretcrush_group);//私密点
		secretCrushCount = (TextView) findViewById(R.id.id_campus_waterfall_item_secretcrush_count);//私密点的数量
		posterImage = (LoadableImageView) findViewById(R.id.id_campus_waterfall_item_test_group_image);//学校的logo
		visitorAvatar = (UserAvatarLoadableImageView) findViewById(R.id.id_campus_waterfall_item_visitor_avatar);
		visitorName = (TextView) findViewById(R.id.id_campus_waterfall_item_visitor_name);
		visitorCount = (TextView) findViewById(R.id.id_campus_waterfall_item_visitor_count);
		visitorPraised = (TextView) findViewById(R.id.id_campus_waterfall_item_visitor_praised);//被赞的数量
		visitorCover = (ImageView) findViewById(R.id.id_campus_waterfall_item_visitor_cover);

		// init items.
		waterfallGroups[0] = findViewById(R.id.id_campus_waterfall_item_pms_group);
		waterfallGroups[1] = findViewById(R.id.id_campus_waterfall_item_test_group);
		waterfallGroups[2] = findViewById(R.id.id_campus_waterfall_item_search_group);
		waterfallGroups[3] = findViewById(R.id.id_campus_waterfall_item_nearby_group);
		waterfallGroups[4] = findViewById(R.id.id_campus_waterfall_item_group_group);
		waterfallGroups[5] = findViewById(R.id.id_campus_waterfall_item_hall_group);

		// init text views.
		waterfallTextViews[0][0] = (TextView) findViewById(R.id.id_campus_waterfall_item_pms_label);
		waterfallTextViews[0][1] = (TextView) findViewById(R.id.id_campus_waterfall_item_pms_unread);
		waterfallTextViews[0][2] = (TextView) findViewById(R.id.id_campus_waterfall_item_pms_count);

		waterfallTextViews[1][0] = (TextView) findViewById(R.id.id_campus_waterfall_item_test_group_desc);
		waterfallTextViews[1][1] = (TextView) findViewById(R.id.id_campus_waterfall_item_test_group_desc_sub_title);
		waterfallTextViews[1][2] = (TextView) findViewById(R.id.id_campus_waterfall_item_test_group_count);

		waterfallTextViews[2][0] = (TextView) findViewById(R.id.id_campus_waterfall_item_hall_label);
		waterfallTextViews[2][1] = (TextView) findViewById(R.id.id_campus_waterfall_item_hall_new);
		waterfallTextViews[2][2] = (TextView) findViewById(R.id.id_campus_waterfall_item_hall_image);

		waterfallTextViews[3][0] = (TextView) findViewById(R.id.id_campus_waterfall_item_search_label);
		waterfallTextViews[3][1] = (TextView) findViewById(R.id.id_campus_waterfall_item_search_count);
		waterfallTextViews[3][2] = (TextView) findViewById(R.id.id_campus_waterfall_item_search_icon);

		waterfallTextViews[4][0] = (TextView) findViewById(R.id.id_campus_waterfall_item_group_label);
		waterfallTextViews[4][1] = (TextView) findViewById(R.id.id_campus_waterfall_item_group_new);
		waterfallTextViews[4][2] = (TextView) findViewById(R.id.id_campus_waterfall_item_group_count);

		waterfallTextViews[5][0] = (TextView) findViewById(R.id.id_campus_waterfall_item_nearby_label);
		waterfallTextViews[5][1] = (TextView) findViewById(R.id.textView2);
		waterfallTextViews[5][2] = (TextView) findViewById(R.id.id_campus_waterfall_item_neighboring_count);

		// init actions.
		for (View v : waterfallGroups) {
			v.setOnClickListener(waterfallClickListener);
			v.setOnLongClickListener(waterfallLongClickListener);
		}

		// build waterfall info
		buildWaterfallItems();

		// waterfallItems is built before the listener is added, because a menu change refreshes
		// every item.
		MenuManager.getInstance().addListener(menuChangeListener);
		scheduleInfoLoad(0);
		scheduleVisitorLoad();
		// Stored visitor info is bound immediately, before any delayed load finishes.
		bindVisitorInfo(getHashInfoFromPreference());
	}

	/**
	 * Slot positions are 1-based (index 0 is position 1) and are stored as each view's position
	 * tag. Menu count positions and long clicks use the same numbering.
	 */
	private void buildWaterfallItems() {
		waterfallItems = new ArrayList<WaterfallItem>();
		for (int i = 0; i < waterfallGroups.length; ++i) {
			int position = i + 1;
			final WaterfallItem waterfallItem = new WaterfallItem();
			waterfallItem.position = position;
			waterfallItem.itemView = waterfallGroups[i];
			waterfallItem.itemView.setTag(R.id.position, position);
			waterfallItem.labelView = waterfallTextViews[i][0];
			waterfallItem.unreadView = waterfallTextViews[i][1];
			waterfallItem.countView = waterfallTextViews[i][2];
			waterfallItems.add(waterfallItem);
		}

		refreshWaterfallItems(MenuManager.getInstance().getMenus());
	}

	/**
	 * Pending loads are cancelled only once a change notice has set activitiesChanged. Before
	 * that, the initial load posted with delay 0 and the first observer load both run.
	 */
	private void scheduleInfoLoad(long delay) {
		if (activitiesChanged) {
			removeCallbacks(loadActivitiesTask);
		}
		postDelayed(loadActivitiesTask, delay);
	}

	/**
	 * Restarting the 500 ms delay on every call collapses a burst of PM change notices into one
	 * load.
	 */
	private void scheduleVisitorLoad() {
		removeCallbacks(loadVisitorTask);
		postDelayed(loadVisitorTask, 500);
	}

	private Runnable loadActivitiesTask = new Runnable() {
		@Override
		public void run() {
			new InfoLoadTask(1).execute(1);
		}
	};

	/**
	 * Runs only for logged-in users and queries the PM count (task type 2).
	 */
	private Runnable loadVisitorTask = new Runnable() {
		@Override
		public void run() {
			if (AccountManager.isLogin()) {
				new InfoLoadTask(2).execute(1);
			}
		}
	};

	//绑定访客信息
	public void bindVisitorInfo(HashMap<String, String> waterfallInfoMap) {
		// A null map, or one carrying an error key, changes nothing. The visitor count falls back
		// from the map, to the stored preferences, and then to "0".
		if (null == waterfallInfoMap) {
			return;
		}

		if (waterfallInfoMap.containsKey("name_waterfall_net_err")) {
			return;
		}

		if (waterfallInfoMap.containsKey("name_waterfall_response_err")) {
			return;
		}

		if (waterfallInfoMap.containsKey("name_visitor_count")) {
			visitorCountText = waterfallInfoMap.get("name_visitor_count");
		}
		if (StringUtils.isEmpty(visitorCountText)) {
			visitorCountText = getHashInfoFromPreference().get("name_visitor_count");
		}
		if (StringUtils.isAnyEmpty(new String[]{visitorCountText})) {
			visitorCountText = "0";
		}

		// Only the presence of the time key matters, not its value. Maps from
		// getHashInfoFromPreference always contain it, so binding stored info always sets the
		// flag.
		if (!waterfallInfoMap.containsKey("name_waterfall_time")) {
			visitorFriendFlag = false;
		} else {
			visitorFriendFlag = true;
		}

		Logger.debug(TAG, "bindDefaultWaterfallItem, hasVisitor is " + visitorFriendFlag);


		///////////////////////////////////////////////////////////////////////////////////////////
		//被赞情况
		////////////////////////////////////////////////////////////////////////////////////////
		if (waterfallInfoMap.containsKey("name_praised_count")) {
			if(AccountManager.isLogin()) {
				String tPraisedCount = waterfallInfoMap.get("name_praised_count");
				tPraisedCount = StringUtils.isEmpty(tPraisedCount) ? "0" : tPraisedCount;
				String desc = AppContext.getContext().getString(R.string.str_campus_waterfall_item_visitor_praise_label_home,tPraisedCount);
				visitorPraised.setText(desc);
				visitorPraised.setVisibility(VISIBLE);
			}else{
				visitorPraised.setText("");
				visitorPraised.setVisibility(GONE);
			}
		}



		///////////////////////////////////////////////////////////////////////////////////////////
		//私密点的数量
		////////////////////////////////////////////////////////////////////////////
		if (waterfallInfoMap.containsKey("name_crush_count")) {
			String tCrushCount = waterfallInfoMap.get("name_crush_count");
			tCrushCount = StringUtils.isEmpty(tCrushCount) ? "0" : tCrushCount;
			setItemSecretCrushCount(tCrushCount);
		}

		///////////////////////////////////////////////////////////////////////////////////////
		//访客情况的修改。
		////////////////////////////////////////////////////////////////////////////////////
		String waterfallUserId = waterfallInfoMap.get("name_waterfall_user_id");
		String waterfallAvatar = waterfallInfoMap.get("name_waterfall_avatar");
		String waterfallName = waterfallInfoMap.get("name_waterfall_name");
		String waterfallTime = waterfallInfoMap.get("name_waterfall_time");
		String waterfallCover = waterfallInfoMap.get("name_waterfall_cover");
		String waterfallCoverUrl = waterfallInfoMap.get("name_waterfall_cover_url");

		int coverImageRes = -1;
		// The same user as already shown returns early, which also skips the university sync
		// below.
		if (!StringUtils.isEmpty(waterfallUserId)) {
			if (null != visitorFriend && waterfallUserId.equals(visitorFriend.getFriendId())) {
				return; // no need to update user recommend.
			}

			visitorAvatar.load(waterfallAvatar);
			visitorAvatar.setVisibility(View.VISIBLE);
			// An empty time marks the entry as a recommendation. The count row then shows the
			// recommend label and stops being clickable.
			boolean isRecommendActive = StringUtils.isEmpty(waterfallTime);
			bindVisitorRow(isRecommendActive, waterfallName, waterfallUserId);

			visitorFriend = new ChatFriend(waterfallUserId, waterfallName, waterfallAvatar);

			// Cover codes "7" to "12" pick small covers 1 to 6. "-1" or "-2" with a URL selects
			// -1, meaning download. Empty, unknown codes, or "-1"/"-2" without a URL fall back to
			// small cover 6.
			coverImageRes = R.drawable.image_cover_small_6;
			if (StringUtils.isEmpty(waterfallCover)) {
				coverImageRes = R.drawable.image_cover_small_6;
			} else if (waterfallCover.equals("7")) {
				coverImageRes = R.drawable.image_cover_small_1;
			} else if (waterfallCover.equals("8")) {
				coverImageRes = R.drawable.image_cover_small_2;
			} else if (waterfallCover.equals("9")) {
				coverImageRes = R.drawable.image_cover_small_3;
			} else if (waterfallCover.equals("10")) {
				coverImageRes = R.drawable.image_cover_small_4;
			} else if (waterfallCover.equals("11")) {
				coverImageRes = R.drawable.image_cover_small_5;
			} else if (waterfallCover.equals("12")) {
				coverImageRes = R.drawable.image_cover_small_6;
			} else if (waterfallCover.equals("-2") || waterfallCover.equals("-1")) {
				if (!StringUtils.isEmpty(waterfallCoverUrl)) {
					coverImageRes = -1;
				} else {
					coverImageRes = R.drawable.image_cover_small_6;
				}
			}

			// The view drops the old bitmap before it is recycled, so it never draws a recycled
			// bitmap. The blurred placeholder then stays unless a load task starts; cover 6 starts
			// none.
			visitorCover.setImageBitmap(null);
			if (coverBitmap != null) {
				coverBitmap.recycle();
				coverBitmap = null;
			}
			visitorCover.setImageResource(R.drawable.image_cover_small_5_blur);
			if (coverImageRes != R.drawable.image_cover_small_6) {
				new CoverLoadTask(coverImageRes).execute(2, waterfallCoverUrl);
			}
		}

		//同步
		if (AccountManager.isLogin()) {
			if (!AppSession.isSimpleMode() && AppSession.getUniversityName(getContext()) == null) {
				startSyncTask();
			}
		}
	}


	private void setItemSecretCrushCount(String crushCountText){
		if(secretCrushCount != null){
			setVisitorText(getContext().getString(R.string.secret_crush_you_count_remind_home,crushCountText));
			visitorCount.setClickable(true);
		}
	}

	private void setVisitorText(String text) {
		visitorCount.setText(text);
	}

	private void bindVisitorRow(boolean isRecommend, String name, String userId) {
		if (isRecommend) {
			setVisitorText(getContext().getString(R.string.str_campus_waterfall_item_recommend_label));
			visitorCount.setClickable(false);
		}
		visitorName.setText(name);
		LoochaNavigation.setVerifyNameText(visitorName, userId);
	}

	/**
	 * Slot rules, in order. Slot 0 becomes the write-topic entry (-3) when the user may write
	 * topics. For users whose info reports isWuXiTelecomCarrier, slots 5 and 2 are fixed to action
	 * codes 39 and 38. Slot 1 shows the university (-2) when one is bound and the slot has no
	 * badge. A badged slot shows the menu whose action code its count names. Every other slot
	 * takes the next menu from menuInfos in order.
	 */
	private void refreshWaterfallItems(List<MenuManager.MenuInfo> menuInfos) {

		for (WaterfallItem item : waterfallItems) {
			item.hasBadge = false;
		}

		// Menu counts carry a 1-based position, so position 1 maps to waterfallItems index 0, and
		// positions outside 1..6 are dropped. A badged slot takes its action code from the count.
		SparseArray<MenuItemCount> countMap = MenuManager.getInstance().getMenuCounts();
		for (int i = 0; i < countMap.size(); ++i) {
			MenuItemCount menuItemCount = countMap.valueAt(i);
			int position = IdParser.parse(menuItemCount.getPosition());
			if (position > 0 && position <= waterfallItems.size()) {
				WaterfallItem waterfallItem = waterfallItems.get(position - 1);
				waterfallItem.hasBadge = true;
				waterfallItem.actionCode = IdParser.parse(menuItemCount.getCode());
			}
		}

		SparseArray<MenuManager.MenuInfo> menuMap = MenuManager.getInstance().getMenuMap();
		Iterator<MenuManager.MenuInfo> iter = menuInfos.iterator();

		for (int i = 0; i < waterfallItems.size(); ++i) {
			WaterfallItem item = waterfallItems.get(i);

			if (i == 0 && AccountManager.canWriteTopic()) {
				item.actionCode = -3; // tmp action code for write topic.
				item.labelView.setText(R.string.editor_write_topic);
				item.unreadView.setText("");
				item.countView.setVisibility(View.VISIBLE);
				item.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.editor_home_space_sent, 0, 0, 0);
				item.countView.setText("");
				item.itemView.setTag(R.id.id_tag_index, item.actionCode);
				continue;
			}

			//无锡电信用户
			if(AccountManager.isLogin() && AccountManager.getUserInfo().isWuXiTelecomCarrier()) {
				if(5 == i) {
					item.actionCode = 39;
					item.labelView.setText(R.string.campus_consume_query);
					item.unreadView.setText("");
					item.countView.setVisibility(View.VISIBLE);
					item.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.consume_query, 0, 0, 0);
					item.countView.setText("");
					item.itemView.setTag(R.id.id_tag_index, item.actionCode);
					continue;
				}
				if(2 == i) {
					item.actionCode = 38;
					item.labelView.setText(R.string.campus_attend_query);
					item.unreadView.setText("");
					item.countView.setVisibility(View.VISIBLE);
					item.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attend_query, 0, 0, 0);
					item.countView.setText("");
					item.itemView.setTag(R.id.id_tag_index, item.actionCode);
					continue;
				}
			}

			if (!item.hasBadge) {
				MenuManager.getInstance().checkMenus();
				if (i == 1 && AppSession.isUniversityBound()) { // binded university
					item.actionCode = -2; // use for special action code.

					item.labelView.setText(R.string.my_university);
					item.unreadView.setText("");
					item.countView.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(universityLogoUrl)) {
						posterImage.load(universityLogoUrl);
					} else {
						posterImage.setImageResource(R.drawable.ic_my_university);
					}
					posterImage.setVisibility(View.VISIBLE);
					item.itemView.setTag(R.id.id_tag_index, item.actionCode);
				} else {
					// Only unbadged, unfixed slots consume menus from the iterator, so a badge or
					// a fixed slot shifts the remaining menus one slot along. When the list runs
					// out, the slot keeps whatever it showed before.
					try {
						bindMenuItem(item, iter.next());
						if (i == 1) {
							posterImage.setVisibility(View.GONE);
						}
					} catch (NoSuchElementException e) {
						// ignored;
					}
				}
			} else { // count item.
				// If no menu matches the badge's action code, the slot is left as it was.
				MenuManager.MenuInfo menuItem = menuMap.get(item.actionCode);
				if (menuItem != null) {
					bindMenuItem(item, menuItem);
					if (i == 1) {
						posterImage.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * A label or icon resource of -1 means none. Action code 2 is the PM slot and shows the
	 * current pmCount.
	 */
	private void bindMenuItem(WaterfallItem waterfallItem, MenuManager.MenuInfo menuInfo) {
		//都相同的设置项
		if (menuInfo.getLabelRes() != -1) {
			waterfallItem.labelView.setText(menuInfo.getLabelRes());
		} else {
			waterfallItem.labelView.setText("");
		}
		waterfallItem.unreadView.setText("");
		waterfallItem.countView.setVisibility(View.VISIBLE);
		waterfallItem.countView.setText("");

		if (menuInfo.getIconRes() != -1) {
			waterfallItem.countView.setCompoundDrawablesWithIntrinsicBounds(menuInfo.getIconRes(), 0, 0, 0);
		} else {
			waterfallItem.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		//不同的设置项
		if (menuInfo.getActionCode() == 2) {
			waterfallItem.countView.setText(String.valueOf(pmCount));
		}

		waterfallItem.actionCode = menuInfo.getActionCode();
		waterfallItem.itemView.setTag(R.id.id_tag_index, waterfallItem.actionCode);
	}

	private MenuManager.OnMenuChangeListener menuChangeListener = new MenuManager.OnMenuChangeListener() {
		@Override
		public void onMenuChanged(List<MenuManager.MenuInfo> menuItems) {
			refreshWaterfallItems(menuItems);
		}
	};

	private View.OnClickListener waterfallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag(R.id.id_tag_index);
			if(tag == null) {
				return;
			}
			openFunction(tag);
		}
	};

	/** Opens a pane's function; the guide panel opens the card queries through it too. */
	public void openFunction(int tag) {
		// -2 is the local code for the bound university. 38 and 39 are the fixed query slots;
		// they need a student code entered within the last 30 days. Otherwise the entry dialog
		// opens, and it starts the action itself once a code is saved.
		if (tag == -2) { // binded university
			openMyUniversity();

		} else if(tag == 38 || tag == 39){
			if(StringUtils.isEmpty(AppSession.getStudentCode()) || isStudentCodeExpired(AppSession.getStudentCodeTime())) {
				buildStudentCodeDialog(tag).show();
				return;
			}
			LoochaNavigation.openFunctionPage(getContext(),tag);
		}else {
			LoochaNavigation.openFunctionPage(getContext(),tag);
		}
	}

	private View.OnLongClickListener waterfallLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed. The search slot has no long-press
			// action while a university is bound, and a logged-out user is sent to login instead.
			if (v.getId() == R.id.id_campus_waterfall_item_search_group && AppSession.isUniversityBound()) {
				return false;
			}
			if (!AccountManager.isLogin()) {
				CampusActivityManager.startLoginPage(getContext());
				return false;
			}
			// The tag is the 1-based slot position set in buildWaterfallItems. MenuManager records
			// it before the listener is called.
			Integer position = (Integer) v.getTag(R.id.position);
			if (position == null) {
				return false;
			}
			MenuManager.getInstance().setLongClickPosition(position);
			if (colorPaneLongClickListener != null) {
				colorPaneLongClickListener.onColorPaneLongClick(v);
			}
			return true;
		}
	};

	/**
	 * A stored time of 0 means no code was ever entered. Age is counted in whole days by integer
	 * division, so an entry 30 days 23 hours old counts as 30 and is still valid; at 31 days it
	 * expires.
	 */
	private boolean isStudentCodeExpired(long preInTime) {
		Logger.debug(TAG, "pre student code input time is:" + preInTime);
		if(preInTime == 0) {
			return true;
		}
		long nowMills = System.currentTimeMillis();
		long inTime = (nowMills - preInTime)/1000/24/60/60;

		return inTime > 30;
	}


	public ConfirmDialog buildStudentCodeDialog(final int code) {
		return new ConfirmDialog.Builder(getContext())
				.setTitle(getContext().getString(R.string.campus_bind_student_code))
				.setView(new android.widget.EditText(getContext()))
				.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// An empty entry stores nothing and only shows a tip. A non-empty entry
						// stores the code with the current time, restarting the 30-day window, and
						// then runs the action.
						dialogInterface.dismiss();
						String studentCode = ((ConfirmDialog)dialogInterface).getInputText().toString().trim();
						if(!StringUtils.isEmpty(studentCode)) {
							AppSession.setStudentCode(studentCode);
							AppSession.setStudentCodeTime(System.currentTimeMillis());
							LoochaNavigation.openFunctionPage(getContext(),code);
						} else {
							Toast.makeText(getContext(),R.string.campus_consume_no_student_code_tip,Toast.LENGTH_SHORT).show();
						}

						Logger.debug(TAG, "student code:" + studentCode + " in time of" + System.currentTimeMillis());
					}
				})
				.setNegativeButton(getContext().getString(R.string.cancel),null)
				.create();
	}
	//获取本地存留的访客信息
	private HashMap<String, String> getHashInfoFromPreference() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		SharedPreferences sp = AppContext.getContext().getSharedPreferences("visitor_info", Activity.MODE_PRIVATE);
		hashMap.put("name_visitor_count", sp.getString("name_visitor_count", "0"));
		hashMap.put("name_praised_count", sp.getString("name_praised_count", "0"));
		hashMap.put("name_crush_count",sp.getString("name_crush_count","0"));
		hashMap.put("name_waterfall_cover", sp.getString("name_waterfall_cover", "0"));
		hashMap.put("name_waterfall_cover_url", sp.getString("name_waterfall_cover_url", ""));

		hashMap.put("name_waterfall_user_id", sp.getString("name_waterfall_user_id", ""));
		hashMap.put("name_waterfall_avatar", sp.getString("name_waterfall_avatar", ""));
		hashMap.put("name_waterfall_name", sp.getString("name_waterfall_name", ""));
		hashMap.put("name_waterfall_time",sp.getString("name_waterfall_time",""));

		return hashMap;
	}


	private WaterfallItem findWaterfallItem(int actionCode) {
		for (WaterfallItem item : waterfallItems) {
			if (item.actionCode == actionCode) {
				return item;
			}
		}
		return null;
	}

	/**
	 * When the target supports the curtain effect, the window is captured and the part below the
	 * visible frame's top is stored in ImageCache under ActMyUniversity's class name and the key
	 * "window_image". A 1080×1920 capture with top 75 yields a 1080×1845 bitmap. Both
	 * FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) suppress the transition.
	 */
	public void openMyUniversity() {
		if (ActMyUniversity.supportsCurtainEffect()) {
			// hand a screenshot of the visible window to the next page
			View root = getRootView();
			root.setDrawingCacheEnabled(true);
			Bitmap cache = root.getDrawingCache();
			if (cache != null) {
				Rect frame = new Rect();
				root.getWindowVisibleDisplayFrame(frame);
				Logger.debug("CampusUiUtil", "windowVisibleRect top: " + frame.top);
				Bitmap bitmap = Bitmap.createBitmap(cache, 0, frame.top, cache.getWidth(), cache.getHeight() - frame.top);
				ImageCache.getInstance().putBitmap(ActMyUniversity.class.getName(), "window_image", bitmap);
				cache.recycle();
			}
			root.setDrawingCacheEnabled(false);
			root.destroyDrawingCache();
		}
		Intent intent = new Intent();
		intent.setClass(getContext(), ActMyUniversity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("title", campusTitle);//传入大学名字
		CampusActivityManager.launchIntent(getContext(), intent);
		if (getContext() instanceof Activity) {
			((Activity) getContext()).overridePendingTransition(0, 0);
		} else if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).overridePendingTransition(0, 0);
		}
	}

	private synchronized void refreshPagerIndex() {
		updatePagerIndicators();
	}

	/**
	 * Dot views are reused: extras are removed, all are reset to normal, missing ones are added,
	 * and then the current page is marked. Zero or one activity shows no dots.
	 */
	private void updatePagerIndicators() {
		if (pagerIndicatorContainer != null) {
			// 更新小点点
			int pageCount = getPagerCount();
			if (pageCount <= 1) {
				pagerIndicatorContainer.removeAllViews();
			} else {
				int childCount = pagerIndicatorContainer.getChildCount();

				while (childCount > pageCount) {
					pagerIndicatorContainer.removeViewAt(childCount - 1);
					childCount--;
				}

				for (int i = 0; i < childCount; i++) {
					((ImageView) pagerIndicatorContainer.getChildAt(i)).setImageResource(R.drawable.ic_campus_main_activity_index_normal);
				}
				// 如果小于缺少点点
				while (childCount < pageCount) {
					ImageView img = new ImageView(getContext());
					img.setImageResource(R.drawable.ic_campus_main_activity_index_normal);
					img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					pagerIndicatorContainer.addView(img);
					childCount++;
				}
				//当前的页面
				((ImageView) pagerIndicatorContainer.getChildAt(currentPage - 1)).setImageResource(R.drawable.ic_campus_main_activity_index_select);
			}
		}
	}

	public void stopAutoScroll() {
		autoScrollEnabled = false;
		handler.removeCallbacks(autoScrollTask);
	}

	/**
	 * Does nothing with fewer than two activities. Removing the pending task first keeps at most
	 * one autoscroll callback queued, however often this is called.
	 */
	public void startAutoScroll(boolean immediately) {
		if (getPagerCount() <= 1) {
			return;
		}
		autoScrollEnabled = true;
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, immediately ? 0 : 5000);
	}

	/**
	 * Moves one page every 5000 ms. From the last real page it moves, animated, onto the trailing
	 * padding page, and the idle handler then jumps back to 1. If currentPage + 1 already reaches
	 * getCount, it goes straight to 1 without animation. It stops rescheduling once
	 * autoScrollEnabled is cleared.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (pagerAdapter != null) {
				int curPos = currentPage + 1;
				if (curPos >= pagerAdapter.getCount()) {
					curPos = 1;
				}
				Logger.debug(TAG, "pager scroll to " + curPos);
				activitiesPager.setCurrentItem(curPos, curPos == 1 ? false : true);

				if (autoScrollEnabled) {
					handler.postDelayed(autoScrollTask, 5000); // Interval
				}

			}
		}
	};

	/**
	 * Runs only for logged-in users outside simple mode, and only while slot 1 holds the
	 * university (-2). An empty title gives the generic label. Titles up to 3 characters go into
	 * the my_university_school format, 4 to 6 are shown as is, and longer ones fall back to the
	 * generic label. The logo reloads only when its URL changes.
	 */
	private void refreshUniversityItem() {
		if (!AccountManager.isLogin() || AppSession.isSimpleMode()) {
			return;
		}

		WaterfallItem waterfallItem = waterfallItems.get(1);
		if (waterfallItem == null || waterfallItem.actionCode != -2) {
			return;
		}
		//刷新大学的美化
		String campusTitleDesc = AppSession.getUniversityName(getContext());
		String logoUrl = AppSession.getUniversityLogoUrl(getContext());

		if (waterfallTextViews[1][0] != null) {
			if (campusTitle == null || !campusTitle.equals(campusTitleDesc)) {
				campusTitle = campusTitleDesc;
				if (StringUtils.isEmpty(campusTitle)) {
					campusTitle = getContext().getString(R.string.my_university);
				} else {
					int creditTitleLength = campusTitle.length();
					if (creditTitleLength <= 3) {
						campusTitle = getContext().getString(R.string.my_university_school, campusTitle);
					} else if (creditTitleLength > 6) {
						campusTitle = getContext().getString(R.string.my_university);
					}
				}
				waterfallTextViews[1][0].setText(campusTitle);
			}
		}

		if (posterImage != null) {
			if (universityLogoUrl == null || !universityLogoUrl.equals(logoUrl)) {
				universityLogoUrl = logoUrl;

				posterImage.setDefaultImage(R.drawable.ic_my_university);
				posterImage.setBrokenImage(R.drawable.ic_my_university);
				posterImage.setImageDrawable(null);
				posterImage.load(universityLogoUrl);
			}
		}


	}

	private ContentObserver activityObserver = new ContentObserver(handler) {
		public void onChange(boolean selfChange) {
			Logger.debug("robin", "home page activity observer  changed");
			scheduleInfoLoad(500);
			activitiesChanged = true;
		}
	};

	/**
	 * A null cursor leaves the current posters in place. Otherwise the old cursor is closed before
	 * the new one is installed, pages are rebuilt, and the pager resets to page 1, the first real
	 * activity. Autoscroll then restarts after 5 seconds.
	 */
	private void displayActivities(Cursor cursor) {
		Logger.debug("robin", "display campus activity...");
		if (cursor != null) {
			if (activitiesCursor != null && !activitiesCursor.isClosed()) {
				activitiesCursor.close();
			}
			if (pagerAdapter == null) {
				pagerAdapter = new HomePagerAdapter();
				activitiesPager.setAdapter(pagerAdapter);
			}
			activitiesCursor = cursor;
			pagerAdapter.notifyDataSetChanged();
			currentPage = 1;
			updatePagerIndicators();
			activitiesPager.setCurrentItem(currentPage);
			startAutoScroll(false);
			if (posterSchool != null) {
				posterContent.setVisibility(View.GONE);
				posterSchool.setVisibility(GONE);
			}
		}
	}

	private ContentObserver infoObserver = new ContentObserver(handler) {
		public void onChange(boolean selfChange) {
			scheduleVisitorLoad();
		}
	};

	/**
	 * Column 0 is a type and column 1 a count. Only rows of type "1" count, and the last such row
	 * wins. No such row gives 0, and a pending system message adds one. The cursor is closed here.
	 * A null cursor resets pmCount without touching the view.
	 */
	public void displayPmCount(Cursor pmCursor) {
		if (pmCursor == null) {
			pmCount = 0;
		} else {
			pmCursor.moveToFirst();
			int tmpCount = -1;
			while (!pmCursor.isAfterLast()) {
				String type = pmCursor.getString(0);
				int count = pmCursor.getInt(1);
				if (type.equals("1")) {
					tmpCount = count;
				}
				pmCursor.moveToNext();
			}
			pmCursor.close();
			Logger.debug(TAG, "displayNotificationPmsCount " + tmpCount);
			if (tmpCount == -1) {
				tmpCount = 0;
			}
			if (AccountManager.hasSystemMessage()) {
				++tmpCount;
			}

			// notify count bar..
			WaterfallItem item = findWaterfallItem(2);
			// The slot with action code 2 is redrawn only when the total changes. Totals above 99
			// show "99+", so 120 reads "99+" while 42 reads "42".
			if (item != null && pmCount != tmpCount) {
				if (tmpCount == 0) {
					item.countView.setText("0");
				} else if (tmpCount > 99) {
					item.countView.setText("99+");
				} else {
					item.countView.setText(String.valueOf(tmpCount));
				}
			}
			pmCount = tmpCount;
		}
	}

	public int getBlackboardHeight() {
		if (activitiesPager != null) {
			return activitiesPager.getMeasuredHeight();
		}
		return 0;
	}

	/**
	 * Holds the control only weakly, so a running sync doesn't keep it alive. A sync result of -1
	 * means failure and skips the refresh.
	 */
	private static class SyncTask extends TaskUtils.AsyncTaskBase<String, Void, Boolean> {

		private WeakReference<MainControl> controlRef;

		public SyncTask(MainControl mainControl) {
			controlRef = new WeakReference<MainControl>(mainControl);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return ProfileProcessor.getInstance().updateStudentProfile(AccountManager.getUserId(), true, false) != -1 ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && controlRef != null && controlRef.get() != null) {
				controlRef.get().refreshUniversityItem();
			}
		}
	}

	/**
	 * At most one sync runs at a time; a new one starts only after the previous one finished.
	 */
	private void startSyncTask() {
		if (syncTask == null || syncTask.getStatus() == TaskUtils.AsyncTaskBase.Status.FINISHED) {
			syncTask = new SyncTask(this);
			syncTask.execute(2);
		}
	}

	protected class CoverLoadTask extends TaskUtils.AsyncTaskBase<String, Void, Boolean> {

		private int coverResId;

		public CoverLoadTask(int coverResId) {
			this.coverResId = coverResId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Logger.debug(TAG, "cover Load task start");
				// A resource id other than -1 decodes that local drawable and blurs it (radius 8,
				// item width). With -1, params[0] is appended to the server URL and fetched.
				if (coverResId != -1) {
					try {
						coverBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), coverResId);
						coverBitmap = BitmapUtils.createBlurBitmap(coverBitmap, 8, getItemWidth());
						return true;
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						//OOM
						return false;
					}
				}

				if (!StringUtils.isEmpty(params[0])) {
					try {
						URL url = new URL(AccountManager.getServerUrl() + params[0]);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(0);
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						Bitmap tmp = BitmapFactory.decodeStream(is);
						Logger.debug(TAG, "fetch cover from server, tmp bitmap is " + tmp);
						// If the download can't be decoded, it falls back to blurred cover 6 and
						// still reports success. An IOException uses the same fallback but reports
						// false.
						if (null != tmp) {
							coverBitmap = BitmapUtils.createBlurBitmap(tmp, 8, getItemWidth());
						} else {
							coverBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.image_cover_small_6);
							coverBitmap = BitmapUtils.createBlurBitmap(coverBitmap, 8, getItemWidth());
						}
						is.close();
						return true;
					} catch (IOException e) {
						coverBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.image_cover_small_6);
						coverBitmap = BitmapUtils.createBlurBitmap(coverBitmap, 8, getItemWidth());
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return false;
						//OOM
					}
					return false;
				}

			} finally {
				Logger.debug(TAG, "cover Load task end");
			}
			return false;
		}

		/**
		 * The bitmap is set whatever the result, so a fallback cover loaded after an IOException
		 * is still shown.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				visitorCover.setImageBitmap(coverBitmap);
				super.onPostExecute(result);
			} finally {
				Logger.debug(TAG, "cover load task post.");
			}
		}
	}

	protected class InfoLoadTask extends TaskUtils.AsyncTaskBase<Void, Void, Cursor> {
		private int taskType;

		public InfoLoadTask(int taskType) {
			this.taskType = taskType;
		}

		/**
		 * If the host activity is finishing, the cursor is closed here, since nothing else will
		 * take it. Type 1 hands the cursor to displayActivities, which keeps it as
		 * activitiesCursor until it is replaced or released. Type 2 hands it to displayPmCount,
		 * which closes it. The context is cast to Activity here.
		 */
		@Override
		protected void onPostExecute(Cursor result) {
			try {
				if (getContext() == null || ((Activity) getContext()).isFinishing()) {
					if (result != null) {
						result.close();
					}
					return;
				}

				switch (taskType) {
					case 1:
						Logger.debug(TAG, "post Home Activities");
						displayActivities(result);
						break;
					case 2:
						Logger.debug(TAG, "post PM count");
						displayPmCount(result);
						break;
				}

				super.onPostExecute(result);
			} finally {
				Logger.info(TAG, "info load task post.");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Void... voids) {
			try {
				Logger.debug(TAG, "info load task start.");
				Cursor resultCursor = null;
				switch (taskType) {
					case 1:
						Logger.info(TAG, "do Home Activities");
						resultCursor = CampusActivityProcessor.getInstance().queryHomeActivities(AppContext.getContext(), AppSession.getCampusId());
						break;
					case 2:
						Logger.info(TAG, "do PM count");
						resultCursor = AsyncQueryManager.getInstance().queryPmCount(AccountManager.getUserId());
						break;
				}
				return resultCursor;
			} finally {
				Logger.debug(TAG, "info load task end.");
			}
		}
	}

	/**
	 * Counts real activities only, without the two padding pages.
	 */
	public int getPagerCount() {
		return activitiesCursor == null ? 0 : activitiesCursor.getCount();
	}

	public CampusActivityItem getActivityItem(int position) {
		return (activitiesCursor != null && activitiesCursor.moveToPosition(position)) ? CampusActivityProcessor.fromCursor(activitiesCursor) : null;
	}

	public class HomePagerAdapter extends PagerAdapter {

		private PageLogoImageView logoView;

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * The adapter adds one padding page at each end so the pager can wrap around. With 3
		 * activities it reports 5 pages: position 0 shows the last activity and position 4 shows
		 * the first. No activities gives no pages at all, not 2.
		 */
		@Override
		public int getCount() {
			int realCount = getRealCount();
			return realCount == 0 ? 0 : realCount + 2;
		}

		public int getRealCount() {
			return getPagerCount();
		}

		/**
		 * Maps a pager position to a cursor row. With 3 activities (count 5), 0 gives 2, positions
		 * 1 to 3 give rows 0 to 2, and 4 gives 0. With an empty cursor the position comes back
		 * unchanged, and getActivityItem then yields null.
		 */
		private int toRealPosition(int position) {
			int pagerCount = getCount();
			if (pagerCount == 0) {
				return position;
			}
			if (position == 0) {
				position = pagerCount - 2;
				position = position - 1;
			} else if (position == pagerCount - 1) {
				position = 0;
			} else {
				position = position - 1;
			}
			return position;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			final int realPosition = toRealPosition(position);

			logoView = new PageLogoImageView(getContext());
			logoView.setScaleType(ImageView.ScaleType.FIT_XY);
			logoView.setClickable(true);
			// handleUri gets the link URL first. Only if it declines is a page chosen: love areas
			// first, then template "1" or "2", and anything else goes to ActCampusYoung.
			logoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						CampusActivityItem item = (CampusActivityItem) v.getTag();
						if (LoochaNavigation.openUrl(getContext(), item.getLinkUrl())) {
							return;
						}
						Intent intent = new Intent();
						String template = item.getTemplate();
						if (item.isLoveArea()) {
							intent.setClass(getContext(), ActCampusYoungLoveArea.class);
						} else if ("1".equals(template)) {
							intent.setClass(getContext(), ActCampusActivityLink.class);
						} else if ("2".equals(template)) {
							intent.putExtra("title", item.getTitle());
							intent.setClass(getContext(), ActCampusTopTenHome.class);
						} else {
							intent.setClass(getContext(), ActCampusYoungPre.class);
						}
						intent.putExtra("_activities_info", item);
						CampusActivityManager.launchIntent(getContext(), intent);
					}
				}
			});

			// A null item (no cursor, or row out of range) still gets a page: a blank poster with
			// no tag, whose click handler does nothing.
			CampusActivityItem item = getActivityItem(realPosition);
			// When the extra button is added, the wrapper layout, not logoView, is the view placed
			// in the container and returned. isViewFromObject compares the page view with this
			// returned object, so the two must be the same view.
			View returnView = logoView;
			if (item == null) {
				((ViewPager) container).addView(logoView, 0);
			} else {
				logoView.setTag(item);
				logoView.load(item.getPosterUrl());
				// Attribute bit 0x200 wraps the poster in a layout with a button in the
				// bottom-right corner that opens ActCampusPhotoWall.
				if ((item.getAttributes() & 0x200) != 0) {
					RelativeLayout relativeLayout = new RelativeLayout(getContext());
					returnView = relativeLayout;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					relativeLayout.addView(logoView, layoutParams);
					TextView enterButton = new TextView(getContext());
					enterButton.setBackgroundResource(R.drawable.btn_enter_rank);
					enterButton.setText(R.string.enter_praise_rank);
					enterButton.setGravity(Gravity.CENTER_VERTICAL);
					enterButton.setTextColor(Color.WHITE);
					enterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					enterButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), ActCampusPhotoWall.class);
							CampusActivityManager.launchIntent(getContext(), intent);
						}
					});
					RelativeLayout.LayoutParams pRankParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					pRankParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					pRankParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					pRankParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_praise_rank_bottom_margin);
					pRankParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_praise_rank_right_margin);
					relativeLayout.addView(enterButton, pRankParams);
					((ViewPager) container).addView(returnView, 0);
				} else {
					((ViewPager) container).addView(logoView, 0);
				}
			}
			return returnView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a
		 * new cursor in displayActivities replaces all posters.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	/**
	 * position is 1-based. actionCode -1 means unassigned; -2 (university) and -3 (write topic)
	 * are set here in the control rather than taken from menus.
	 */
	class WaterfallItem {
		View itemView;
		TextView labelView;
		TextView unreadView;
		TextView countView;
		int position = 0;
		boolean hasBadge = false;
		int actionCode = -1;
	}

	public interface OnColorPaneLongClickListener {
		void onColorPaneLongClick(View v);
	}
}
