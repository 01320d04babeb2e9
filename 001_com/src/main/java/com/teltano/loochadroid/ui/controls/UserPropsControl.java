/*
 * Lists the user's props in a pull-to-refresh list queried from URI_USER_PROPS, with the chosen
 * props type code as a selection argument. The header is a UserTabHeaderControl. Its tab clicks
 * come back through onTabSelected, which maps tab 1, 2 or 3 to type code 12, 13 or 14, rebuilds
 * the selection arguments, clears the list and refreshes. More rows load only by pulling from the
 * end, because auto load is off.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterUserProps;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class UserPropsControl extends AbstractControlPullToRefresh implements UserTabHeaderControl.TabSelectedListener {

	/**
	 * Holds the props type code sent in the query, not a tab number. It starts at 12, the code
	 * FREE_TAB maps to.
	 */
	private int tabIndex = 12;
	private UserTabHeaderControl tabHeader;
	private AdapterUserProps adapter;
	
	public UserPropsControl(Context context) {
		super(context);
	}

	public UserPropsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String getResString(int id) {
		return getContext().getString(id);
	}
	
	/**
	 * Does nothing until getHeadView has built the header.
	 */
	public void setTab(int tab){
		if(tabHeader!=null)
			tabHeader.selectTab(tab);
	}
	
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		// ColorDrawable(0) is fully transparent, so pressed rows show no selector highlight.
		this.getListView().setSelector(new ColorDrawable(0));
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_space_content_control_pull_to_refresh;
	}

	@Override
	protected int getListViewId() {
		return R.id.id_loocha_space_list;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3480;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_USER_PROPS;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3481;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_USER_PROPS_UPDATE;
	}

	@Override
	public View getHeadView() {
		// The header is built once, in a fixed order. The class type is set before initViews
		// because getInflateLayout depends on it. The texts and tab count are set after initViews,
		// since they use the views it looks up. The listener is set before setSelected(3); that
		// call selects the special tab, runs changePropsType(14) and starts the first query for
		// type 14.
		if (tabHeader == null) {
			tabHeader = new UserTabHeaderControl(getContext());
			tabHeader.setClassType(UserTabHeaderControl.USER_HONORARY);
			tabHeader.initViews(getContext());
			tabHeader.setTabTexts(getResString(R.string.normal_props), getResString(R.string.special_props), getResString(R.string.activity_props));
			tabHeader.setTabCount(UserTabHeaderControl.DISPLAY_SPECIAL_TAB);
			tabHeader.setSelectedListener(this);
			tabHeader.setSelected(UserTabHeaderControl.DISPLAY_SPECIAL_TAB);
		}
		return tabHeader;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// The type code is appended after the base arguments. Type 21 also appends 23, so the
		// query receives two type values.
		selectionArgs.add(String.valueOf(tabIndex));
		if(tabIndex==21){
			selectionArgs.add(String.valueOf(23));
		}
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new AdapterUserProps(getContext());
		}
		return adapter;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	/**
	 * Returns false when the type is already current, which skips the refetch and tells the header
	 * not to move its indicator. Otherwise the args are rebuilt before the list is cleared and
	 * refreshed, so the new query uses the new type.
	 */
	private boolean changePropsType(int tab) {
		if (tabIndex == tab) {
			return false;
		}
		tabIndex = tab;
		resetSelectionArgs();
		clearContent();
		requestRefresh();
		return true;
	}

	@Override
	public boolean onTabSelected(int tab) {
		boolean preformSelected = false;
		// each tab queries its own props type
		switch (tab) {
		case UserTabHeaderControl.FREE_TAB:
			preformSelected = changePropsType(12);
			break;
		case UserTabHeaderControl.NORMAL_TAB:
			preformSelected = changePropsType(13);
			break;
		case UserTabHeaderControl.SPECIAL_TAB:
			preformSelected = changePropsType(14);
			break;
		}
		return preformSelected;
	}
}
