/*
 * A grid that grows to its content's height, showing gifts of type 23 for one owner, with
 * preloading turned off. It queries the same URI with the same token as CommdityControlGift. Its
 * arguments are the owner, the type and the page size. It overrides neither the update token nor
 * the update URI, and it hands activity results and cache conditions to its single-item gift
 * adapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGiftSingle;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CommditySpecialGiftControl extends AbstractGridControlExpandHeight{
	
	private AdapterCommodityGiftSingle adapter;
	/**
	 * Gift type id, sent as the second selection argument after the owner.
	 */
	private int giftTypeId = 23;

	public CommditySpecialGiftControl(Context context) {
		super(context);
	}

	public CommditySpecialGiftControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the adapter if needed, so the condition is kept even before any load.
	 */
	public void setCacheCondition(CacheCondition cacheCondition) {
		((AdapterCommodityGiftSingle)getLoadContentAdapter()).setCacheCondition(cacheCondition);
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
			adapter = new AdapterCommodityGiftSingle(getContext());
		}
		return adapter;
	}
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    // ownerId comes from the base class; the order is owner, type, then page size.
	    selectionArgs.add(ownerId);
	    selectionArgs.add(String.valueOf(giftTypeId));
	    selectionArgs.add(String.valueOf(getQueryLimit()));
	}
	
	@Override
	public int getAsyncQueryToken() {
		// Same token and URI as the gift list, CommdityControlGift.
		return 3464;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.COMMODITY_GIFT_URI;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results before the adapter exists are ignored.
		if (adapter != null) {
			adapter.handleResult(requestCode, resultCode, data);
		}
	}
}
