/*
 * Base fragment for secondary pages. onCreateView inflates a layout holding a PageContentControl,
 * sets the page head, and makes this fragment the listener for its popup menu, title menu and tab
 * bar. It then selects the first tab by routing through onClick, which clears every tab's
 * background and passes the view's id and tag to the protected onItemClick(int, Object) hook that
 * subclasses override. tabViews has to be filled by the time inflateContent returns, or no tab is
 * selected. Statistics tracking is started in onStart and ended in onStop.
 */
package com.teltano.loochadroid.college.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import com.teltano.loochadroid.statistic.StatisticListener;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.TitleTabBar;

public class SecondaryParentFragment extends Fragment implements View.OnClickListener, StatisticListener,
        PopupMenu.OnItemSelectedListener, TitleMenu.TitleMenuListener, TitleTabBar.TitleTabBarOnItemClickListener{
	protected PageContentControl pageControl;
	protected View[] tabViews;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the soft keyboard hidden whenever this page's window gains focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	protected View createView(LayoutInflater inflater){
		View contentView = inflateContent(inflater);
		selectFirstTab();
		return contentView;
	}
	
	protected View inflateContent(LayoutInflater inflater){
		// The layout is inflated with no parent, so the root's layout params are not resolved
		// against a container.
		View contentView=inflater.inflate(getLayoutId(), null);
		// A layout from an overridden getLayoutId must still contain a PageContentControl with
		// this id, because the following lines use it without a null check.
		pageControl=(PageContentControl) contentView.findViewById(R.id.id_campus_secondary_page_control);
		pageControl.setHeadView(getHeaderView());
		pageControl.setPopupMenuOnItemClickListener(this);
		pageControl.setTitleMenuOnItemClickListener(this);
		pageControl.setTitleTabBarOnItemClickListener(this);
		return contentView;
	}	
	protected void selectFirstTab(){
		selectTab(0);
	}
	protected void selectTab(int tabIndex){
		// Does nothing when no tabs are set or the index is past the end; with two tabs,
		// selectTab(2) is ignored.
		if(tabViews!=null && tabViews.length>tabIndex)
			onClick(tabViews[tabIndex]);
	}
	protected View getHeaderView(){
		return null;
	}
	protected void bindHeader(View view){
		// The page head's home view goes back.
		setBackClick(view);
	}
	
	@Override
	public boolean shouldInterceptItemClick(int resId) {
		return false;
	}

	@Override
	public boolean onItemClick(int resId) {
		return false;
	}

    /**
     * Default hook for tab and item clicks. onClick does not use the returned value.
     */
    protected boolean onItemClick(int id, Object value) {
        return true;
    }

    protected int getLayoutId(){
        return R.layout.layout_secondary_parent_page;
    }

	protected void setBackClick(View view) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
	}
    @Override
	public void onTitleClick(View view) {

	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		Object value=view.getTag();
		// 先清除所有标签的选中背景
		if(tabViews!=null){
			for(int n=0;n<tabViews.length;n++){
				// The hook runs after this reset, so a background it sets on the clicked tab is
				// kept.
				tabViews[n].setBackgroundResource(R.drawable.transparent_background);
			}
		}
		onItemClick(id, value);
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from this fragment uses these transition animations.
		getActivity().overridePendingTransition(R.anim.anim_window_close_in, R.anim.anim_window_close_out);
	}
	@Override
	public void onStart() {
		super.onStart();
		registerStatistic();
	}
	@Override
	public void onStop() {
		// Tracking ends before super.onStop, mirroring onStart, where it begins after
		// super.onStart.
		unregisterStatistic();
		super.onStop();
	}
	@Override
	public String getModel() {
		// Statistics are keyed by the hosting activity's class name, not by this fragment.
		return getActivity().getClass().getSimpleName();
	}
	@Override
	public void onItemSelected(int resId) {
		
	}
	public void registerStatistic(){
		// A failure here is only printed, so the lifecycle callback still completes.
		try {
			StatisticManager.getInstance().markStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void unregisterStatistic(){
		try {
			StatisticManager.getInstance().onEnd(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
