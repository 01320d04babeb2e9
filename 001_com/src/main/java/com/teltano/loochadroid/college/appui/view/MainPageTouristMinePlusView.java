/*
 * Shows the "mine" tab for a user who is not signed in, with rows for feedback, a traffic chart,
 * an update check, an about page, cache clearing and a test screen. The constructor inflates the
 * layout, points each row's click at onClick, and then attaches a TouristPresenterImpl. onClick
 * either starts an activity or calls the presenter for update and cache work. Every TabPageView
 * callback is empty or returns a fixed value, so selecting this tab triggers no refresh.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActTestChinacnWifi;
import com.teltano.loochadroid.college.mvp.presenter.TouristPresenterBase;
import com.teltano.loochadroid.college.mvp.presenter.impl.TouristPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.TabPageView;
import com.teltano.loochadroid.college.mvp.view.TouristView;
import com.teltano.loochadroid.college.ui.ActCampusFeedback;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFlowChart;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSettingAbout;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.Toaster;

/**
 * 游客页面view
 */
public class MainPageTouristMinePlusView extends BaseLayout<TouristPresenterBase<TouristView>> implements View.OnClickListener, TabPageView, TouristView {

	private View updateView;
	private View feedbackView;
	private View aboutView;
	private View clearCacheView;
	private View trafficView;
	private View oneKeyTestView;

	public MainPageTouristMinePlusView(Context context) {
		super(context);
		initView();
		setPresenter(new TouristPresenterImpl());
	}

	/**
	 * The layout must contain all six ids, because each looked-up view has a listener set on it
	 * without a null check.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_tourist_mine_plus, this);
		feedbackView = findViewById(R.id.id_campus_setting_feed_back);
		feedbackView.setOnClickListener(this);
		trafficView = findViewById(R.id.id_campus_setting_traffic);
		trafficView.setOnClickListener(this);
		clearCacheView = findViewById(R.id.id_clear_cache);
		clearCacheView.setOnClickListener(this);
		aboutView = findViewById(R.id.id_campus_setting_about);
		aboutView.setOnClickListener(this);
		updateView = findViewById(R.id.id_campus_setting_update);
		updateView.setOnClickListener(this);
		oneKeyTestView = findViewById(R.id.id_one_key_test);
		oneKeyTestView.setOnClickListener(this);
	}

	@Override
	public CharSequence[] getTabTitles() {
		// The tab has exactly one title, taken from the app-wide string resource.
		return new String[] { AppContext.getInstance().getString(R.string.id_my_tab) };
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
	public TabPageView.TitleType getTitleType() {
		return TabPageView.TitleType.TITLE;
	}

	@Override
	public void setInvalidateListener(Reloadable listener) {

	}

	@Override
	public void setTitleMenu(TitleMenu titleMenu) {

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
	public void onClick(View view) {
		switch (view.getId()) {
		// Feedback opens through CampusActivityManager.launchIntent, while the traffic, about and
		// test screens use startActivity directly. Only feedback and traffic pass the "back" extra
		// as true.
		case R.id.id_campus_setting_feed_back: {
			Intent intent = new Intent(getContext(), ActCampusFeedback.class);
			intent.putExtra("back", true);
			CampusActivityManager.launchIntent(getContext(), intent);
			break;
		}
		case R.id.id_campus_setting_traffic: {
			Intent intent = new Intent(getContext(), ActCampusFlowChart.class);
			intent.putExtra("back", true);
			getContext().startActivity(intent);
			break;
		}
		case R.id.id_campus_setting_update:
			// While an update is already running, a short toast is shown instead of starting a
			// second check.
			if (getPresenter().isUpdating()) {
				Toaster.show(getContext(), getContext().getString(R.string.is_updating), Toast.LENGTH_SHORT);
			} else {
				getPresenter().checkUpdate();
			}
			break;
		case R.id.id_campus_setting_about: {
			Intent intent = new Intent(getContext(), ActCampusSettingAbout.class);
			getContext().startActivity(intent);
			break;
		}
		case R.id.id_clear_cache:
			getPresenter().clearCache();
			break;
		case R.id.id_one_key_test: {
			Intent intent = new Intent(getContext(), ActTestChinacnWifi.class);
			getContext().startActivity(intent);
			break;
		}
		// Ids that no row uses are ignored.
		default:
			break;
		}
	}
}
