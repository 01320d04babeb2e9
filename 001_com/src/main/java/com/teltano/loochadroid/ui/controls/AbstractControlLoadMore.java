package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;

public abstract class AbstractControlLoadMore extends AbstractControl {

	public LinearLayout footView;
	private boolean noMoreData = false;
	public int lastVisibleItem;

	public AbstractControlLoadMore(Context context) {
		super(context);
	}

	public AbstractControlLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drops a footer left over from an earlier init, so showFootView can add it again.
	 */
	@Override
	public void initView(Context context) {
		super.initView(context);
		if (null != footView) {
			listView.removeFooterView(footView);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(isLoadMoreEnabled()){
			// Fires only once the last row is on screen, the list is not flinging, and an earlier
			// empty page has not set noMoreData. refreshFlag must parse as an integer or this
			// throws.
			if (lastVisibleItem >= contentAdapter.getCount() && scrollState != SCROLL_STATE_FLING && !noMoreData) {
				showFootView();
				startUpdate(String.valueOf(Integer.parseInt(refreshFlag) + 1));
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(isLoadMoreEnabled()){
			// For example, first 10 plus 8 visible gives 18, which reaches an 18-item adapter and
			// counts as the end.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
		}
	}

	@Override
	public void resetSelectionArgs() {
		// Cleared before the base reset so that only the fresh refreshFlag is recorded afterwards.
		selectionArgs.clear();
		super.resetSelectionArgs();
		selectionArgs.add(refreshFlag);
	}

	protected boolean showFootView() {
		// Returns false when a footer is already attached or a load is running, so it never stacks
		// a second footer or starts a second load.
		if (listView.getFooterViewsCount() > 0 || updating) {
			return false;
		}
		if (footView == null) {
			footView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_base_content_foot_view, null);
		}
		((ProgressBar) footView.findViewById(R.id.list_footer_progress)).setVisibility(VISIBLE);
		listView.addFooterView(footView);
		return true;
	}

	@Override
	public View getFootView() {
		if (footView == null) {
			footView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_base_content_foot_view, null);
		}
		((ProgressBar) footView.findViewById(R.id.list_footer_progress)).setVisibility(VISIBLE);
		return footView;
	}

	@Override
	public int getAsyncQueryToken() {
		return 0;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return null;
	}

	@Override
	protected void onUpdateDone(int result, boolean fromUpdate) {
		// Only a running load is finished here, and its footer is removed whatever the outcome.
		if (updating) {
			updating = false;
			if(listView.getFooterViewsCount() > 0){
				listView.removeFooterView(footView);
			}
			if ("0".equals(refreshFlag) || result > 0) {
				noMoreData = false;
			}
			if (result != 0 || !fromUpdate) {
				if (result < 0 && fromUpdate) {
					// 网络错误
					if(shouldShowErrorToast()){
						Toast.makeText(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// 加载成功，判断是否已经没有可加载数据
				if(isNoDataToastEnabled()){
					if ("0".equals(refreshFlag)) {
						if(!hasNewerData()){
							Toast.makeText(getContext(), R.string.str_campus_activities_special_no_newer_data, Toast.LENGTH_SHORT).show();
						}
					} else {
						// Load-more stays off until a first page or new rows arrive.
						noMoreData = true;
						Toast.makeText(getContext(), R.string.str_campus_activities_special_no_data, Toast.LENGTH_SHORT).show();
					}
				}
			}
			// The page advances after every finished load, including failed ones.
			refreshFlag = String.valueOf(Integer.parseInt(refreshFlag) + 1);
		}
		// Only update results reach the base class. Query results stop here.
		if(fromUpdate){
			super.onUpdateDone(result, fromUpdate);
		}
	}

	protected boolean isLoadMoreEnabled(){
		return true;
	}
	protected boolean isNoDataToastEnabled(){
		return true;
	}
	/**
	 * Whether an empty first page may still be followed by newer rows; when not, the
	 * no-newer-data toast shows.
	 */
	protected boolean hasNewerData(){
		return false;
	}

}
