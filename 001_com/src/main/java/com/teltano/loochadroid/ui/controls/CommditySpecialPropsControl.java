/*
 * A grid that grows to its content's height, showing props of type 13 for one owner, with
 * preloading turned off. It queries the same URI with the same token as CommdityControlProps.
 * Inside that list's header it is the special props grid: it is found by id there and receives
 * cache conditions and lifecycle calls from it. Its arguments are the owner, the type and the page
 * size.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityPropSingle;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CommditySpecialPropsControl extends AbstractGridControlExpandHeight{
	
	private AdapterCommodityPropSingle adapter;
	/**
	 * Prop type id, sent as the second selection argument after the owner.
	 */
	private int propType = 13;

	public CommditySpecialPropsControl(Context context) {
		super(context);
	}

	public CommditySpecialPropsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the adapter if needed, so the condition set by the props list is kept before any
	 * load.
	 */
	public void setCacheCondition(CacheCondition cacheCondition) {
		((AdapterCommodityPropSingle)getLoadContentAdapter()).setCacheCondition(cacheCondition);
	}
	
	

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		// The cast needs the grid's parent to be a RelativeLayout; only the side margins become
		// the content padding.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
				.getLayoutParams();
		int padding = context.getResources().getDimensionPixelSize(R.dimen.full_screen_content_padding);
		params.setMargins(padding, params.topMargin, padding, params.bottomMargin);
	}



	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityPropSingle(getContext());
		}
		return adapter;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    // ownerId comes from the base class; the order is owner, prop type, then page size.
	    selectionArgs.add(ownerId);
	    selectionArgs.add(String.valueOf(propType));
	    selectionArgs.add(String.valueOf(getQueryLimit()));
	}
	
	@Override
	public int getAsyncQueryToken() {
		// Same token and URI as the props list, CommdityControlProps.
		return 3462;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.PROPS_URI;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}

}
