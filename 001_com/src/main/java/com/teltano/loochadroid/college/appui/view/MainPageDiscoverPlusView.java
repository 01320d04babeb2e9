/*
 * A single-page discover screen. It inflates a fixed layout and wires several entries that each
 * show a badge for their own notice types, registered with the MessageNoticeManager singleton and
 * unregistered in onDestroy. All entry clicks go to the DiscoverPresenter by view id. Statistics
 * start on resume and stop on pause. Most PageHost callbacks are empty here.
 */
package com.teltano.loochadroid.college.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.callback.MainPageCallback;
import com.teltano.loochadroid.college.mvp.view.DiscoverView;
import com.teltano.loochadroid.college.mvp.view.PageHost;
import com.teltano.loochadroid.college.mvp.presenter.DiscoverPresenter;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.statistic.StatisticPage;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;

public class MainPageDiscoverPlusView extends BaseLayout<DiscoverPresenter<DiscoverView>> implements View.OnClickListener, DiscoverView, PageHost, StatisticPage{

	private NoticeObserverRelativeLayout friendsNewsLayout;
	private NoticeObserverRelativeLayout gameCenterLayout;
	private NoticeObserverRelativeLayout oneEyeLayout;
	private NoticeObserverRelativeLayout activityLayout;
	private NoticeObserverRelativeLayout coverFiguresLayout;
	private View mySpaceView;
	private View rankGroupView;

	public MainPageDiscoverPlusView(Context context) {
		super(context);
		this.initViews(context);
	}

	@SuppressLint("WrongViewCast")
	private void initViews(Context context){
		// Inflating with this as root attaches the children, so the findViewById calls below can
		// find them.
		LayoutInflater.from(context).inflate(R.layout.layout_discover_plus, this);
		
		friendsNewsLayout =  (NoticeObserverRelativeLayout) this.findViewById(R.id.id_friends_news);
		friendsNewsLayout.noticeView = (TextView)this.findViewById(R.id.id_friend_circle_point);
		// noticeView and noticeTypes are set before registerObserver, so the layout is fully set up before it
		// can receive notices.
		friendsNewsLayout.noticeTypes = new int[]{7};
		MessageNoticeManager.getInstance().registerObserver(friendsNewsLayout);
		
		oneEyeLayout = (NoticeObserverRelativeLayout) this.findViewById(R.id.id_one_eye_in_love);
		oneEyeLayout.noticeView = (TextView)this.findViewById(R.id.id_one_eye_point);
		oneEyeLayout.noticeTypes = new int[]{17};
		MessageNoticeManager.getInstance().registerObserver(oneEyeLayout);

		coverFiguresLayout = (NoticeObserverRelativeLayout) this.findViewById(R.id.id_cover_figures);
		coverFiguresLayout.noticeView = (TextView)this.findViewById(R.id.id_cover_figures_point);
		coverFiguresLayout.noticeTypes = new int[]{19};
		MessageNoticeManager.getInstance().registerObserver(coverFiguresLayout);
		
		// Kept only as a local variable so it can receive the click listener below.
		View myNewActivity = this.findViewById(R.id.id_new_classmates);
		
		mySpaceView = this.findViewById(R.id.id_my_space);
		gameCenterLayout = (NoticeObserverRelativeLayout) this.findViewById(R.id.id_mine_game_center);
		gameCenterLayout.noticeView = (TextView)this.findViewById(R.id.id_game_center_point);
		gameCenterLayout.noticeTypes = new int[]{12};
		MessageNoticeManager.getInstance().registerObserver(gameCenterLayout);

		rankGroupView = this.findViewById(R.id.id_rank_group);

		activityLayout = (NoticeObserverRelativeLayout)findViewById(R.id.id_activitis);
		activityLayout.noticeView = (TextView) findViewById(R.id.id_activity_center_point);
		activityLayout.noticeTypes = new int[]{15};
		MessageNoticeManager.getInstance().registerObserver(activityLayout);
		
		// The null check skips any id the layout lacks. All entries share one listener, and
		// onClick tells them apart by view id.
		View [] views = new View[]{friendsNewsLayout,oneEyeLayout, coverFiguresLayout,
				mySpaceView,gameCenterLayout,rankGroupView,activityLayout,myNewActivity};
		for (View view : views) {
			if(view!=null){
				view.setOnClickListener(this);
			}
		}
		// Set last, after every view exists. onClick depends on getPresenter returning this
		// presenter.
		this.setPresenter(new com.teltano.loochadroid.college.mvp.presenter.impl.DiscoverPresenterImpl());
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters each of the five observers registered in initViews, after the superclass
		// teardown.
		MessageNoticeManager.getInstance().unregisterObserver(gameCenterLayout);
		MessageNoticeManager.getInstance().unregisterObserver(activityLayout);
		MessageNoticeManager.getInstance().unregisterObserver(friendsNewsLayout);
		MessageNoticeManager.getInstance().unregisterObserver(oneEyeLayout);
		MessageNoticeManager.getInstance().unregisterObserver(coverFiguresLayout);
	}
	
	@Override
	public void refreshPage(int position) {
	}

	@Override
	public CharSequence[] getTabTitles() {
		return new String[]{AppContext.getInstance().getString(R.string.str_groups_mine)};
	}

	@Override
	public SparseArray<int[]> getNoticeTypeMap() {
		// Returns null rather than an empty map, so this page declares no position-to-notice
		// mapping.
		return null;
	}

	@Override
	public void onPageShown() {
	}

	@Override
	public void onPageHidden() {
	}

	@Override
	public void onTabSelected(int position) {
	}

	@Override
	public void setOnPageScrollChangeListener(MainPageCallback listener) {
	}

	@Override
	public TitleType getTitleType() {
		return TitleType.TITLE;
	}

	public void setInvalidateListener(Reloadable invalidateListener) {

	}

	@Override
	public void setTitleMenu(TitleMenu menu) {

	}

	@Override
	public boolean isRollItemSelected(int position) {
		return false;
	}

	@Override
	public int getCurrentPopIndex(int position) {
		return 0;
	}

	@Override
	public void onPageResume() {

	}

	@Override
	public void onClick(View view) {
		// The presenter maps the clicked view's id to an action.
		getPresenter().onViewClick(view.getId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics start after the superclass resume, and onPause stops them before the
		// superclass pause. The measured span therefore lies inside the resumed state.
		this.startStatistic();
	}

	@Override
	public void onPause() {
		this.stopStatistic();
		super.onPause();
	}
}
