/*
 * A pull-to-refresh list of props in category 12, whose header wraps a grid of special props.
 * getHeadView builds that header lazily; the header inflates its layout and finds the grid. From
 * then on, this control passes cache conditions and its resume, pause and destroy calls to that
 * grid. Each time the list is pulled up, the loading indicator is hidden right after the base
 * handling.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityProps;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CommdityControlProps extends AbstractControlPullToRefresh{
	protected AdapterCommodityProps adapter;
	/**
	 * Category id, sent as the first of this control's selection arguments.
	 */
	private int categoryId = 12;
	
	private CommdityTypeControlWithProps typeControl;
	
	public CommdityControlProps(Context context) {
		super(context);
	}

	public CommdityControlProps(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCacheCondition(CacheCondition cacheCondition) {
		((AdapterCommodityProps)getLoadContentAdapter()).setCacheCondition(cacheCondition);
		// The header and its grid are checked, so the condition reaches the grid only after
		// getHeadView has run.
		if (typeControl != null && typeControl.specialPropsControl != null) {
			typeControl.specialPropsControl.setCacheCondition(cacheCondition);
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Runs after the base pull handling, so any loading indicator it shows is hidden again
		// straight away.
		hideLoading();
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
	    // Order matters: category id first, then the page size.
	    selectionArgs.add(String.valueOf(categoryId));
	    selectionArgs.add(String.valueOf(getQueryLimit()));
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
		// Built once, so the grid inside the header, with its own loading, is created only a
		// single time.
		if(typeControl == null){
			typeControl = new CommdityTypeControlWithProps(
					getContext());
		}
		return typeControl;
	} 
	
	@Override
	public int getAsyncQueryToken() {
		return 3462;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.PROPS_URI;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3463;
	}

	@Override
	protected Uri getAsyncUpdateUri(){
		return ProviderUris.PROPS_UPDATE_URI;
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityProps(getContext());
		}
		return adapter;
	}

	@Override
	public void onResume() {
		// Reads typeControl without a check, so getHeadView must have run first; the grid resumes
		// before the list.
		if (typeControl.specialPropsControl != null) {
			typeControl.specialPropsControl.resume();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The grid is paused before the list, in the same order as onResume.
		if (typeControl.specialPropsControl != null) {
			typeControl.specialPropsControl.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The grid is destroyed before the list's own teardown.
		if (typeControl.specialPropsControl != null) {
			typeControl.specialPropsControl.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * List header holding the special props grid.
	 */
	private static class CommdityTypeControlWithProps extends LinearLayout {
		/**
		 * Set in setup and read by the outer control to pass on cache conditions and lifecycle
		 * calls.
		 */
		CommditySpecialPropsControl specialPropsControl;
	    public CommdityTypeControlWithProps(
	            Context context) {
	        super(context);
	        setup();
	    }

	    protected void setup() {
	        // Inflated straight into this layout; the cast requires the view with
	        // id_commdity_special_prop to be a CommditySpecialPropsControl, and initViews here
	        // makes the grid ready once the header exists.
	        LayoutInflater.from(this.getContext()).inflate(
	                getLayoutResource(), this, true);
	        this.setOrientation(LinearLayout.VERTICAL);
	        specialPropsControl = (CommditySpecialPropsControl) this.findViewById(R.id.id_commdity_special_prop);
	        specialPropsControl.initViews(getContext());
	    }

	    protected int getLayoutResource() {
	        return R.layout.layout_commdity_props_header;
	    }
	    
	}
}
