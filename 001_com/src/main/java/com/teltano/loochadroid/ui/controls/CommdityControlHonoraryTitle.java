/*
 * A pull-to-refresh list of honorary titles, filtered by a normal or special type chosen in a
 * header selector. The control registers itself as the selector's listener. onTypeSelected maps
 * NORMAL to 1 and SPECIAL to 2, and selectType resets tokens and reruns the local query only when
 * the type really changes. The selected type and the page size are the selection arguments for
 * each query. The adapter is created lazily, and nothing loads at init because isRefreshOnInit
 * returns false.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CommdityControlHonoraryTitle extends AbstractControlPullToRefresh
	implements CommdityTypeSelectedControl.OnSelectedListener{
	protected AdapterCommodityHonoraryTitle adapter;
	
	private CommdityTypeSelectedControl typeSelector;
	/**
	 * Type code sent as the first selection argument: 1 for normal, 2 for special; starts as
	 * normal.
	 */
	private int selectedType = 1;
	
	public CommdityControlHonoraryTitle(Context context) {
		super(context);
	}

	public CommdityControlHonoraryTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	public void initViews(Context context) {
		super.initViews(context);
		// initViews runs as the layout is inflated, before the base keeps the list in listView
		getListView().setSelector(getContext()
				.getResources()
				.getDrawable(
						android.R.color.transparent));
	}
	
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    // Order matters: the type code first, then the page size.
	    selectionArgs.add(String.valueOf(selectedType));
	    selectionArgs.add(String.valueOf(getQueryLimit()));
	}

	@Override
	public View getHeadView() {
		// Built once, with this control as its listener and the two label strings set before it is
		// returned.
		if(typeSelector == null){
			typeSelector = new CommdityTypeSelectedControl(getContext());
			typeSelector.setOnSelectedListener(this);
			typeSelector.setNormalDesc(R.string.normal_h_t);
			typeSelector.setSpecialDesc(R.string.special_h_t);
		}		
		return typeSelector;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3460;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.HONORARY_TITLE_URI;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3461;
	}

	@Override
	protected Uri getAsyncUpdateUri(){
		return ProviderUris.HONORARY_TITLE_UPDATE_URI;
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityHonoraryTitle(getContext());
		}
		return adapter;
	}

	@Override
	protected boolean isRefreshOnInit() {
		return false;
	}
	@Override
	public boolean onTypeSelected(CommdityTypeSelectedControl.SelectedType selectedType) {
		if(selectedType == CommdityTypeSelectedControl.SelectedType.NORMAL){
			return selectType(1);
		}else if(selectedType == CommdityTypeSelectedControl.SelectedType.SPECIAL){
			return selectType(2);
		}
		return false;
	}
	/**
	 * Example: with type 1, choosing SPECIAL stores 2, resets tokens and queries, returning true;
	 * choosing SPECIAL again finds 2 already set and returns false. Unlike the gift list, no
	 * content is cleared and no server update starts here.
	 */
	private boolean selectType(int itemType) {
		if(this.selectedType == itemType)
			return false;
		this.selectedType = itemType;
		resetTokens();
		startQuery();
		return true;
	}
}
