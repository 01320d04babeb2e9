/*
 * A pull-to-refresh list of gift commodities, filtered by a category, a page size and a gift type
 * keyword, with a header of gift type tabs. Choosing a tab calls applyKeyword, which clears the
 * list and starts both a local query and a server update from page "0". The adapter is created
 * lazily and shared by setCacheCondition, setRequestCommodity and onActivityResult. The header
 * gets lifecycle calls, cache conditions and results only after getHeadView has built it. Nothing
 * loads on its own at init, because isRefreshOnInit returns false.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGift;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.StringUtils;

public class CommdityControlGift extends AbstractControlPullToRefresh{
	protected AdapterCommodityGift adapter;
	/**
	 * Category id, sent as the first of this control's selection arguments.
	 */
	private int categoryId = 22;
	/**
	 * Stays null until a tab is chosen, so queries before any selection carry a null keyword as
	 * their third argument.
	 */
	private String filterKeyword = null;
	private GiftTypesControl typesControl;
	
	/**
	 * Returns applyKeyword's result, so choosing an empty keyword or the one already applied
	 * yields false and starts no reload.
	 */
	private GiftTypesControl.OnTabItemSelectedListener  typeListener = new GiftTypesControl.OnTabItemSelectedListener() {
		@Override
		public boolean onItemSelected(int position, Object item) {
			return applyKeyword(item.toString());
		}
	};
	
	public CommdityControlGift(Context context) {
		super(context);
	}

	public CommdityControlGift(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Goes through getLoadContentAdapter so the adapter exists even if nothing loaded yet; the
	 * header gets the condition only if getHeadView already built it.
	 */
	public void setCacheCondition(CacheCondition cacheCondition) {
		((AdapterCommodityGift)getLoadContentAdapter()).setCacheCondition(cacheCondition);
		if(typesControl != null){
			typesControl.setCacheCondition(cacheCondition);
		}
	}
	
	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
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
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    selectionArgs.add(String.valueOf(categoryId));
	    selectionArgs.add(String.valueOf(getQueryLimit()));
	    selectionArgs.add(filterKeyword);
	}
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		// initViews runs as the layout is inflated, before the base keeps the list in listView
		getListView().setSelector(getContext()
				.getResources()
				.getDrawable(
						android.R.color.transparent));
	}

	@Override
	public View getHeadView() {
		// Built once and reused, so the listener is attached only a single time and later
		// lifecycle calls reach the same header.
		if (typesControl == null) {
			typesControl = new GiftTypesControl(getContext());
			typesControl.initViews(getContext());
			typesControl.setOnTabListItemSelectedListener(typeListener);
		}
		return typesControl;
	} 
	
	@Override
	public int getAsyncQueryToken() {
		return 3464;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.COMMODITY_GIFT_URI;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3465;
	}

	@Override
	protected Uri getAsyncUpdateUri(){
		return ProviderUris.COMMODITY_GIFT_UPDATE_URI;
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityGift(getContext());
		}
		return adapter;
	}

	@Override
	protected boolean isRefreshOnInit() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (typesControl != null) {
			typesControl.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (typesControl != null) {
			typesControl.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (typesControl != null) {
			typesControl.destroy();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either part may not exist yet; each gets the result only if already created.
		if (adapter != null)
			adapter.handleResult(requestCode, resultCode, data);
		if (typesControl != null)
			typesControl.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void resetTokens() {
		// Set before the base reset so the reset runs with the flag already on: the next cursor
		// then asks for a refresh.
		firstRequest = true;
		super.resetTokens();
	}
	
	/**
	 * Reaches only the adapter and header that exist at call time; ones created later keep their
	 * own default.
	 */
	protected void setRequestCommodity(boolean b) {
		if(adapter != null)
			adapter.setRequestCommodity(b);
		if(typesControl != null)
			typesControl.setRequestCommodity(b);
	}
	
	/**
	 * Switches the list to the given gift type and reloads it from the first page.
	 */
	public boolean applyKeyword(String keyword){
		// Example: applying the same tab twice runs the full reload the first time, while the
		// second call matches filterKeyword and returns false with the list untouched.
		if(StringUtils.isEmpty(keyword) 
				|| keyword.equals(filterKeyword)){
			return false;
		}
		// The keyword is stored before the query starts, because resetSelectionArgs reads it when
		// building the new arguments.
		this.filterKeyword = keyword;
		// Both flags are set before clearing and querying, so the reload that follows is treated
		// as a first, automatic request.
		this.setmFirstRequest(true);
		this.setFromAutomaticRequest(true);
		clearContent();
		// Requests from page "0" after clearing, so old rows never mix with the new type's
		// results; the new type's query shows its rows and picks up the refreshed ones.
		startQuery();
		startUpdate("0");
		return true;
	}
}
