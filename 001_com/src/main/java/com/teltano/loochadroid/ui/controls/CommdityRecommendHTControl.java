/*
 * A grid that grows to its content's height, showing recommended honorary titles through a
 * single-item title adapter, with preloading turned off. The number requested is the limit field:
 * 6 unless setLimit changes it before the selection arguments are next reset. The change listener
 * reaches the adapter only when the adapter is first created, so it must be set before that.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitleSingle;
import com.teltano.loochadroid.ui.adapter.CommodityListItems;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CommdityRecommendHTControl extends AbstractGridControlExpandHeight{
	protected AdapterCommodityHonoraryTitle adapter;
	/**
	 * Handed to the adapter only in getLoadContentAdapter on first creation; a later
	 * setChangeHonoraryListener does not reach an existing adapter.
	 */
	private CommodityListItems.OnChangeHonoraryListener changeListener;
	public CommdityRecommendHTControl(Context context) {
		super(context);
	}

	public CommdityRecommendHTControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCacheCondition(CacheCondition cacheCondition) {
		((AdapterCommodityHonoraryTitle)getLoadContentAdapter()).setCacheCondition(cacheCondition);
	}
	
	public void setChangeHonoraryListener(CommodityListItems.OnChangeHonoraryListener changeListener) {
		this.changeListener = changeListener;
	}
	
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		// The cast needs the grid to sit in a RelativeLayout; only the side margins change to the
		// content padding, while top and bottom are kept.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
				.getLayoutParams();
		int padding = context.getResources().getDimensionPixelSize(R.dimen.full_screen_content_padding);
		params.setMargins(padding, params.topMargin, padding, params.bottomMargin);
	}

	@Override
	public int getAsyncQueryToken() {
		return 3466;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.RECOMMEND_HONORARY_TITLE_URI;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3467;
	}

	@Override
	protected Uri getAsyncUpdateUri(){
		return ProviderUris.RECOMMEND_HONORARY_TITLE_UPDATE_URI;
	}
	
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    // limit is read on each reset, so a new value from setLimit applies from the next reset
	    // on.
	    selectionArgs.add(String.valueOf(limit));
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityHonoraryTitleSingle(getContext());
			adapter.setListener(changeListener);
		}
		return adapter;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}
	/**
	 * Defaults to 6, matching the fixed count in the props recommendation grid.
	 */
	private int limit = 6;
	public void setLimit(int limit) {
		this.limit = limit;
	}
}
