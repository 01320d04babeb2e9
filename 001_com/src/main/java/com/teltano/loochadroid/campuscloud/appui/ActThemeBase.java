/*
 * An abstract base activity for theme list screens. It builds a custom title bar and, when
 * publishing is enabled, a floating publish button pinned 40dp above the bottom of the body. It
 * creates a pull-to-refresh list that refreshes from both ends, with a header holding counts, a
 * description, a scrolling notice and a tab row. The tab row is mirrored by a floating radio
 * group, and one listener keeps the two groups in step. Subclasses supply the presenter, the list
 * setup and the two tab actions. createPullRefreshView must run before createHeaderView, because
 * the header's scroll listener is attached to pullListView.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.ScrollingTextView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public abstract class ActThemeBase<P extends BasePresenter<? extends ListLoadingView>> extends ActSlidingPullToRefreshListView<P, ListView>
		implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Inflated in createHeaderView and returned to the caller; the scroll listener reads its
	 * screen position and measured height.
	 */
	protected View headerView;

	/**
	 * Created with the activity; scheduleHeaderUpdate posts updateHeaderTask on it.
	 */
	protected Handler handler = new Handler();

	/**
	 * tabButton0 and tabButton1 sit in the floating hideLayout, while tabArrow1 and tabArrow2 sit
	 * in the header's tabGroupLine1; each index pair stands for the same tab and is checked
	 * together.
	 */
	RadioButton tabButton0, tabButton1, tabArrow1, tabArrow2;
	PullToRefreshListView pullListView;
	RadioGroup hideLayout;
	RadioGroup tabGroupLine1;
	TextView loveCountView, countInfoView;
	View spaceCoverView;

	protected TextView headTitleView;
	View headerTempView;
	View contentLayout;
	TextView descriptionView;
	protected ImageView publishButton;
	protected View subscriptionView;
	/**
	 * onTouch restores the publish button to full opacity on ACTION_UP only when this equals
	 * SCROLL_STATE_IDLE.
	 */
	protected int touchState;
	/**
	 * Read by the scroll listener: collapsing needs pinnedOffsetA == 0 while isHeaderPinned is
	 * false, or pinnedOffsetB == 0 while it is true.
	 */
	protected int pinnedOffsetA, pinnedOffsetB;
	protected boolean isHeaderPinned;
	ScrollingTextView noticeText;
	boolean autoRefreshEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleBar(getLayoutInflater().inflate(R.layout.layout_theme_list_title, null));
		NavigationImageButton guidView = (NavigationImageButton) findViewById(R.id.id_guid);
		guidView.setImageButtonResource(R.drawable.ic_page_home_back_white);
		showCustomTitleBar();
		// Runs before the lookups below, which find views in the title bar and the body.
		ensureBodyAdjusted();
		subscriptionView = findViewById(R.id.id_subscription);
		headTitleView = (TextView) findViewById(R.id.id_head_title);
		subscriptionView.setOnClickListener(this);
		contentLayout = findViewById(R.id.id_relative_layout);
		if (isPublishEnabled()) {
			publishButton = new ImageView(this);
			publishButton.setId(R.id.id_publish);
			publishButton.setImageResource(R.drawable.ic_post_contribute);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(0, 0, 0, ConvertUtil.convertDpToPixel(40));
			publishButton.setLayoutParams(params);
			// When bodyView is null, the publish button is created but never attached and gets no
			// click listener.
			if (bodyView != null) {
				((ViewGroup) bodyView).addView(publishButton);
				publishButton.setOnClickListener(this);
			}
		}
		// The presenter is set after all the view lookups above.
		setPresenter(createPresenter());
	}

	protected abstract P createPresenter();

	/**
	 * Checking tabArrow1 fires the header group's listener, which calls onFirstTabSelected only if
	 * the first tab was not already selected in both groups.
	 */
	public void showEmptyState() {
		tabArrow1.setChecked(true);
		tabButton0.setChecked(true);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// BOTH allows pulling down from the top and pulling up at the end of the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
		setupPullList(pullListView);
		pullListView.setBackgroundColor(Color.TRANSPARENT);
		// The touch listener only drives the publish button's alpha, so it is attached only when
		// that button exists.
		if (isPublishEnabled()) {
			pullListView.getRefreshableView().setOnTouchListener(this);
		}

		return pullListView;
	}

	protected abstract void setupPullList(PullToRefreshListView pullListView);

	/**
	 * The initial checks come before the listeners are attached. As a result they neither style
	 * the buttons through onCheckedChanged nor call onFirstTabSelected, so the blue text for the
	 * first tab is set by hand.
	 */
	protected View createHeaderView() {
		hideLayout = (RadioGroup) findViewById(R.id.id_hide_layout);
		// On API 19 and above, the floating group is pushed down by the status bar height plus
		// 40dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((RelativeLayout.LayoutParams) hideLayout.getLayoutParams()).setMargins(0, ApplicationUtil.getStatusBarHeight(this) + ConvertUtil.convertDpToPixel(40), 0, 0);
		}
		hideLayout.setVisibility(View.GONE);
		tabButton0 = (RadioButton) findViewById(R.id.id_test_0);
		tabButton1 = (RadioButton) findViewById(R.id.id_test_1);
		headerView = LayoutInflater.from(this).inflate(R.layout.empty_theme_list_header_viewnew, null);
		headerTempView = headerView.findViewById(R.id.id_temp);
		spaceCoverView = headerView.findViewById(R.id.id_loocha_space_cover);
		loveCountView = (TextView) headerView.findViewById(R.id.id_love_count);
		countInfoView = (TextView) headerView.findViewById(R.id.id_count_info);
		descriptionView = (TextView) headerView.findViewById(R.id.id_description);
		noticeText = (ScrollingTextView) headerView.findViewById(R.id.id_text);

		tabGroupLine1 = (RadioGroup) headerView.findViewById(R.id.id_temp_line1);
		tabArrow1 = (RadioButton) headerView.findViewById(R.id.id_tab_arrow_1);
		tabArrow2 = (RadioButton) headerView.findViewById(R.id.id_tab_arrow_2);

		tabGroupLine1.check(R.id.id_tab_arrow_1);
		hideLayout.check(R.id.id_test_0);

		tabArrow1.setTextColor(getResources().getColor(R.color.bg_color_blue));
		tabButton0.setTextColor(getResources().getColor(R.color.bg_color_blue));

		tabGroupLine1.setOnCheckedChangeListener(this);
		hideLayout.setOnCheckedChangeListener(this);
		tabArrow1.setOnCheckedChangeListener(this);
		tabArrow2.setOnCheckedChangeListener(this);
		tabButton0.setOnCheckedChangeListener(this);
		tabButton1.setOnCheckedChangeListener(this);
		noticeText.setOnClickListener(this);
		pullListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int[] locations = new int[2];
				headerView.getLocationOnScreen(locations);
				// An unmeasured header (height 0) gives no usable position, so nothing changes
				// until layout has run.
				if (headerView.getMeasuredHeight() == 0) {
					return;
				}
				// Collapse the floating tab bar while the header is still on screen
				int spaceHeight = -(findViewById(R.id.id_loocha_space_cover).getMeasuredHeight() - ConvertUtil.convertDpToPixel(65));
				if (locations[1] >= spaceHeight && (isHeaderPinned || pinnedOffsetA == 0) && (!isHeaderPinned || pinnedOffsetB == 0)) {
					collapseHideLayout();
				} else {
					refreshHideLayout();
				}
			}
		});
		return headerView;
	}

	protected Runnable updateHeaderTask = new Runnable() {
		@Override
		public void run() {
			refreshHideLayout();
		}
	};

	/**
	 * Each call posts another run of refreshHideLayout 500 ms later. Earlier posts are not
	 * removed.
	 */
	protected void scheduleHeaderUpdate() {
		handler.postDelayed(updateHeaderTask, 500);
	}

	protected void refreshHideLayout() {
		if (hideLayout.getVisibility() != View.GONE) {
			if (this instanceof ActBigWorld) {
				return;
			}
		}
	}

	/**
	 * Hides the floating group only when it is visible and the activity is not an ActBigWorld; an
	 * ActBigWorld is left unchanged.
	 */
	protected void collapseHideLayout() {
		if (hideLayout.getVisibility() == View.VISIBLE
				|| this instanceof ActBigWorld) {
			if(this instanceof ActBigWorld) {

			} else {
				hideLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_pull_refresh_list;
	}

	public boolean isHeaderEnabled() {
		return true;
	}

	/**
	 * Styles all four tab radio buttons on every check change. After the first change, this
	 * replaces the blue text set in createHeaderView.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			buttonView.setTextColor(getResources().getColor(R.color.color_main_percent));
			buttonView.setBackgroundResource(R.drawable.bg_school_tab);
		} else {
			buttonView.setTextColor(getResources().getColor(R.color.color_school_tab));
			buttonView.setBackgroundResource(R.drawable.ic_school_tab_normal);
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Both radio groups route here. Tapping tabButton1 runs onSecondTabSelected and then checks
	 * tabArrow2. That fires this method again, but both buttons are now checked, so the tab action
	 * runs only once per switch.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.id_test_0:
			case R.id.id_tab_arrow_1:
				if (!tabArrow1.isChecked() || !tabButton0.isChecked()) {
					onFirstTabSelected();
					if (!tabArrow1.isChecked()) {
						tabArrow1.setChecked(true);
					}
					if (!tabButton0.isChecked()) {
						tabButton0.setChecked(true);
					}
				}
				break;
			case R.id.id_test_1:
			case R.id.id_tab_arrow_2:
				if (!tabArrow2.isChecked() || !tabButton1.isChecked()) {
					onSecondTabSelected();
					if (!tabArrow2.isChecked()) {
						tabArrow2.setChecked(true);
					}
					if (!tabButton1.isChecked()) {
						tabButton1.setChecked(true);
					}
				}
				break;
		}
	}

	protected abstract void onFirstTabSelected();

	protected abstract void onSecondTabSelected();

	/**
	 * hitsCount is shown unchanged. A null or empty notice hides the notice and moves the
	 * description 20dp from the top; otherwise the notice is prefixed with the campus_notice
	 * string.
	 */
	public void showDetail(String loveCount, String hitsCount, String description, String notice) {
		loveCountView.setText(loveCount);
		String countInfo = hitsCount;
		countInfoView.setText(countInfo);
		descriptionView.setText(description);
		if (TextUtils.isEmpty(notice)) {
			resetNoticeLayout();
		} else {
			noticeText.setVisibility(View.VISIBLE);
			noticeText.setText(getResources().getString(R.string.campus_notice) + notice);
		}
	}

	protected void resetNoticeLayout() {
		noticeText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
		params.topMargin = ConvertUtil.convertDpToPixel(20);
		descriptionView.setLayoutParams(params);
	}

	@Override
	protected int[] getEnterAnimations() {
		return new int[] { 0, 0 };
	}

	public boolean isPublishEnabled() {
		return true;
	}

	@Override
	public int getRefreshAnimStyle() {
		return ConvertUtil.convertDpToPixel(230);
	}

	@Override
	public void onRefreshAnimShow() {
		// INVISIBLE keeps the list's layout space while the refresh animation plays;
		// finishRefreshAnim shows it again after the superclass finishes.
		pullListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void finishRefreshAnim() {
		super.finishRefreshAnim();
		pullListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Dims the publish button to 0.3 on down, move and cancel. Returning false leaves scrolling
	 * and clicks to the list.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ConvertUtil.setAlpha(publishButton, 0.3f);
				break;
			case MotionEvent.ACTION_UP:
				if (touchState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ConvertUtil.setAlpha(publishButton, 1f);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				ConvertUtil.setAlpha(publishButton, 0.3f);
				break;
			case MotionEvent.ACTION_CANCEL:
				ConvertUtil.setAlpha(publishButton, 0.3f);
				break;
		}
		return false;
	}

}
