/*
 * Shows special gifts in a horizontal list, loaded and updated through the gift-special provider
 * URIs. It uses an adapter that changes only the item layout of AdapterCommodityGiftSingle. The
 * cache condition, activity results and the request flag are all passed to that adapter. Results
 * and the flag are dropped until the adapter exists.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGiftSingle;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class GiftsSpecialControl extends AbstractHorizontalListControl {

	public GiftsSpecialControl(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public GiftsSpecialControl(Context context) {
		super(context);
	}


	/**
	 * Differs from its parent only by the item layout it passes in.
	 */
	private static class AdapterCommodityGiftSpecial extends AdapterCommodityGiftSingle {

		public AdapterCommodityGiftSpecial(Context context) {
			super(context, R.layout.layout_commodity_gift_item_special);
		}
	}

	/**
	 * Goes through getLoadContentAdapter so the adapter is created if needed, and the cast holds
	 * because adapter2 is only ever assigned an AdapterCommodityGiftSpecial.
	 */
	public void setCacheCondition(CacheCondition cacheCondition){
		((AdapterCommodityGiftSpecial)getLoadContentAdapter()).setCacheCondition(cacheCondition);
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter2 == null) {
			adapter2 = new AdapterCommodityGiftSpecial(getContext());
		}
		return adapter2;
	}

	/**
	 * Kept in this class's own field, separate from any inherited adapter, and created lazily in
	 * getLoadContentAdapter.
	 */
	private AdapterCommodityGiftSingle adapter2;
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// Arguments are positional and follow whatever the superclass adds: refreshFlag, an empty
		// string, the refresh flag as "true" or "false", then "1".
		selectionArgs.add(refreshFlag);
		selectionArgs.add("");
		selectionArgs.add(String.valueOf(isRefreshPending()));
		selectionArgs.add("1");
	}

	@Override
	public int getAsyncQueryToken() {
		return 3464;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.GIFT_SPECIAL_QUERY_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3465;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.GIFT_SPECIAL_UPDATE_URI;
	}

	/**
	 * Ignored until the adapter has been created; setRequestCommodity below follows the same rule.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(adapter2 != null){
			adapter2.handleResult(requestCode, resultCode, data);
		}
	}
	
	public void setRequestCommodity(boolean bool) {
		if(adapter2 != null){
			adapter2.setRequestCommodity(bool);
		}
	}
}
