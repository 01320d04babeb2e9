/*
 * A grid that grows to its content's height, showing recommended props through a single-item prop
 * adapter, with preloading turned off. It uses its own layout and grid id instead of the base
 * defaults. It requests a fixed count of 6, and its query and update each have a token and URI of
 * their own.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityPropSingle;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CommdityRecommendPropsControl extends AbstractGridControlExpandHeight{
	protected AdapterCommodityPropSingle adapter;
	public CommdityRecommendPropsControl(Context context) {
		super(context);
	}

	public CommdityRecommendPropsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		// The cast needs the grid's parent to be a RelativeLayout; only the left and right margins
		// become the content padding.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
				.getLayoutParams();
		int padding = context.getResources().getDimensionPixelSize(R.dimen.full_screen_content_padding);
		params.setMargins(padding, params.topMargin, padding, params.bottomMargin);
	}
	@Override
	public int getGridViewId() {
		return R.id.id_loocha_base_grid_props;
	}
	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_content_grid_control_expand_height_props;
	}
	

	@Override
	public int getAsyncQueryToken() {
		return 3468;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.RECOMMEND_PROPS_URI;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3469;
	}

	@Override
	protected Uri getAsyncUpdateUri(){
		return ProviderUris.RECOMMEND_PROPS_UPDATE_URI;
	}
	
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    // A fixed 6 is the only argument added, rather than the page size.
	    selectionArgs.add(String.valueOf(6));
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityPropSingle(getContext());
		}
		return adapter;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}
	
}
