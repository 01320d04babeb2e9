/*
 * Base for secondary pages whose content is built by an embedded fragment. SecondaryFragment asks
 * the host activity for buildContentView, which inflates the page, attaches the header from
 * createPageHeader and selects the first tab. Subclasses supply tabViews and react in
 * onTabSelected, while onClick highlights the tapped tab and clears the others.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.teltano.loochadroid.college.ActMain;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActSecondaryParentActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	protected PageContentControl pageControl;
	protected View[] tabViews;
	
	@Override
	protected Fragment createFragment() {
		return new SecondaryFragment();
	}
	/**
	 * Called from the fragment's onCreateView, so tabViews must be set by then, for example in an
	 * overridden inflatePageView, or no tab is selected.
	 */
	protected View buildContentView(){
		View pageView = inflatePageView();
		selectFirstTab();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return pageView;
	}
	
	protected View inflatePageView(){
		View pageView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
		// The layout from getLayoutResId is expected to contain a PageContentControl with this id
		// for the cast and setHeadView.
		pageControl = (PageContentControl)pageView.findViewById(R.id.id_campus_secondary_page_control);
		pageControl.setHeadView(createPageHeader());
		View pageHeader = LayoutInflater.from(this).inflate(R.layout.main_scrollview_transparent_page, null);
		pageHeader.setBackgroundColor(Color.TRANSPARENT);
		return pageView;
	}
	
	protected int getLayoutResId(){
		return R.layout.layout_secondary_parent_page;
	}
	
	protected void selectFirstTab(){
		// Selects by simulating a click, so the first tab gets the same highlight and
		// onTabSelected call as a tap.
		if(tabViews!=null && tabViews.length >0)
			onClick(tabViews[0]);
	}
	
	protected View createPageHeader(){
		return null;
	}
	
	protected boolean onTabSelected(int id,Object tag){
		return true;
	}
	
	private void returnToMain(){
		Intent intent = new Intent(this, ActMain.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		// With no earlier activity to return to, this opens the main screen and finishes instead
		// of leaving the app.
		if (CampusActivityManager.hasPreviousActivity())
			super.onBackPressed();
		else
			returnToMain();
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		Object tag = v.getTag();
		// Resets every tab's background before highlighting the tapped view; the return value of
		// onTabSelected is ignored here.
		if(tabViews != null)
			for(int i=0;i<tabViews.length;i++)
				tabViews[i].setBackgroundResource(R.drawable.transparent_background);
		v.setBackgroundResource(R.drawable.ic_page_head_icon_selected);
		onTabSelected(id,tag);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public static class SecondaryFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The cast expects the host to be an ActSecondaryParentActivity.
			return ((ActSecondaryParentActivity) getActivity()).buildContentView();
		}
	}
}
