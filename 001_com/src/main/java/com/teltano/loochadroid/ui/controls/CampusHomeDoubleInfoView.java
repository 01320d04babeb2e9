/*
 * Home-page panel that shows one of two cursor-backed lists in a single pull-to-refresh
 * RecyclerView. getPullToRefreshBase builds two RecommendHandsAdapter instances, one for each
 * page. Both get the same MessageListPresenter, which also becomes this view's presenter. The
 * presenter fills the first page through setPageData or showCursor and the second through
 * appendPageData. setPage swaps which adapter the RecyclerView shows and scrolls back to that
 * page's saved position. A click on the change-data button saves the current page's position for
 * the presenter's mode, then asks the presenter to toggle.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusDoubleInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorPageView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.BaseCursorRecyclerViewAdapter;
import com.teltano.loochadroid.ui.adapter.RecommendHandsAdapter;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CampusHomeDoubleInfoView extends PullToRefreshLayout<CampusDoubleInfoPresenter<CursorPageView>,RecyclerView> implements View.OnClickListener, CursorPageView {
	TextView changeDataButton;
	TextView titleView;
	PullToRefreshRecyclerView listView;
	private BaseCursorRecyclerViewAdapter doubleSpaceAdapter;
	private BaseCursorRecyclerViewAdapter handsAdapter;
	public CampusHomeDoubleInfoView(Context context) {
		super(context);
	}

	public CampusHomeDoubleInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusHomeDoubleInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getPageName() {
		return "P_13_8";
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	/**
	 * titleView and changeDataButton must be found before updateTitles(0) reads them; the view
	 * starts on page 0 with the first adapter attached.
	 */
	@Override
	protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
		listView = (PullToRefreshRecyclerView) findViewById(R.id.id_water_fall_listview);
		listView.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));
		findViewById(R.id.id_head_layout).setVisibility(View.VISIBLE);
		changeDataButton = (TextView)findViewById(R.id.change_data);
		titleView = (TextView)findViewById(com.teltano.loochadroid.vr.R.id.id_title);
		updateTitles(0);
		changeDataButton.setOnClickListener(this);
		// The boolean argument is the only difference between the two adapters, and both stay
		// alive, so switching pages keeps each page's cursor.
		doubleSpaceAdapter = new RecommendHandsAdapter(getContext(),true);
		handsAdapter = new RecommendHandsAdapter(getContext(),false);
		LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.getRefreshableView().setLayoutManager(layoutManager);
		listView.getRefreshableView().setAdapter(doubleSpaceAdapter);
		MessageListPresenter mMessageListPresenter = new MessageListPresenter();
		// The presenter is set on the view and then handed to both adapters, so all three share
		// one instance.
		setPresenter(mMessageListPresenter);
		((RecommendHandsAdapter)doubleSpaceAdapter).setPresenter(mMessageListPresenter);
		((RecommendHandsAdapter)handsAdapter).setPresenter(mMessageListPresenter);

		return listView;
	}

	void updateTitles(int index){
		// Any index other than 0 selects the second page's title and button text.
		if(index==0){
			titleView.setText(getResources().getString(R.string.double_space));
			changeDataButton.setText(getResources().getString(R.string.str_see_double_tz));
		}else{
			titleView.setText(getResources().getString(R.string.str_hands_tz));
			changeDataButton.setText(getResources().getString(R.string.str_see_hands_tz));
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_campus_main_search_pk_control;
	}

	@Override
	public void showCursor(Cursor cursor,boolean b) {
		// The boolean is not used; like setPageData, this always updates the first page's adapter,
		// whichever page is showing.
		doubleSpaceAdapter.swapCursor(cursor);
	}
	@Override
	public void setPageData(Cursor cursor, Boolean hasMore) {
		doubleSpaceAdapter.swapCursor(cursor);
	}
	@Override
	public void appendPageData(Cursor cursor, Boolean hasMore) {
		// Replaces the second page's cursor; hasMore is not used.
		handsAdapter.swapCursor(cursor);
	}

	// 两个页面各自记录的滚动位置
	int doubleSpacePosition = 0;
	int handsPosition = 0;
	/**
	 * 切换在主页上显示的数据
	 * @param index : 0 代表空间 其他代表手帖
	 */
	@Override
	public void setPage(int index) {
		updateTitles(index);
		if(index == 0){
			// Example: if the first page was left with item 7 first visible, switching back
			// re-attaches doubleSpaceAdapter and scrolls to position 7.
			listView.getRefreshableView().setAdapter(doubleSpaceAdapter);
			listView.getRefreshableView().scrollToPosition(doubleSpacePosition);
		}else{
			listView.getRefreshableView().setAdapter(handsAdapter);
			listView.getRefreshableView().scrollToPosition(handsPosition);
		}
	}

	@Override
	public boolean hideLoading3() {
		return true;
	}

	public int getDataCount() {
		// Counts only the first page's adapter; -1 means the adapters have not been created yet.
		return doubleSpaceAdapter == null ? -1 : doubleSpaceAdapter.getDataCount();
	}

	@Override
	public int getMarginTop() {
		// 42 dp converted to pixels for the screen's density.
		return ConvertUtil.convertDpToPixel(42.0F);
	}

	@Override
	public void onClick(View v) {
		// 切换前记录当前页的滚动位置
		if(v.getId() == R.id.change_data){
			// Mode 0 saves into doubleSpacePosition, so the presenter's mode values line up with
			// setPage's index 0 and the other pages.
			if(getPresenter().getMode() == 0){
				doubleSpacePosition = listView.getFirstVisiblePosition();
			}else{
				handsPosition = listView.getFirstVisiblePosition();
			}
			getPresenter().toggleMode();
		}
	}

}
