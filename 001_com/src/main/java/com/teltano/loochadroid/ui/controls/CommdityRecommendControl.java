/*
 * The recommendation page: a list of gift commodities that cannot be pulled, below a header that
 * shows credit level data. initViews starts a ContentLoadTask for credit data. It also registers
 * an observer on the credit URI, so later changes start the task again, and asks for a server
 * update from page "0". When the task delivers a CreditManage, its fields are copied into a
 * CacheCondition. That condition goes to the adapter and, if built, the header. onDestroy
 * unregisters the observer, destroys the header and cancels the task.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGift;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.task.ContentLoadTask;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

public class CommdityRecommendControl extends AbstractControlPullToRefresh 
		implements ContentLoadTask.Listener{
	
	protected AdapterCommodityGift adapter;
	
	private CreditLevelMgrControl creditLevelControl;

	// Reloads the credit data whenever it changes in the provider.
	private ContentObserver changeObserver = new ContentObserver(new Handler()) {
		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshCredit();
		};
	};
	
	public CommdityRecommendControl(Context context) {
		super(context);
	}

	public CommdityRecommendControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		listView.setSelector(getContext()
				.getResources()
				.getDrawable(
						android.R.color.transparent));
		// Credit is loaded once now; the observer, with descendants enabled, then catches changes
		// to the credit URI and any URI below it.
		refreshCredit();
		context.getContentResolver().registerContentObserver(ProviderUris.CREDIT_MANAGE_URI, true, changeObserver);
		// Fetches from the server even though isRefreshOnInit returns false, which only turns off
		// the base's own init refresh.
		startUpdate("0");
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
	public void onResume() {
		super.onResume();
		if(creditLevelControl != null){
			creditLevelControl.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(creditLevelControl != null){
			creditLevelControl.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered first, so a provider change during teardown cannot start a new credit task
		// that would survive the cancel below.
		getContext().getContentResolver().unregisterContentObserver(changeObserver);
		super.onDestroy();
		if(creditLevelControl != null){
			creditLevelControl.onDestroy();
		}
		if(refreshTask != null){
			// The running task, if any, is cancelled with interruption, and the field is cleared.
			refreshTask.cancel(true);
		}
		refreshTask = null;
	}

	@Override
	public View getHeadView() {
		if(creditLevelControl == null){
			creditLevelControl = new CreditLevelMgrControl(
					getContext());
			creditLevelControl.setFragmentRef(this.getFragment());
			creditLevelControl.initViews(getContext());
		}
		return creditLevelControl;
	} 
	
	@Override
	public int getAsyncQueryToken() {
		return 3470;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.RECOMMEND_COMMODITY_URI;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3471;
	}

	@Override
	protected Uri getAsyncUpdateUri(){
		return ProviderUris.RECOMMEND_COMMODITY_UPDATE_URI;
	}
	
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
	    // The only argument added is a fixed 6, not the page size from getQueryLimit.
	    selectionArgs.add(String.valueOf(6));
	}
	
	/**
	 * The list uses the gift adapter, which is what onCreditManageLoaded feeds the cache condition
	 * to.
	 */
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if(adapter == null){
			adapter = new AdapterCommodityGift(getContext());
		}
		return adapter;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(creditLevelControl != null)
			creditLevelControl.onActivityResult(requestCode,resultCode,data);
		if (adapter != null) {
			adapter.handleResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected boolean isRefreshOnInit() {
		return false;
	}
	
	private ContentLoadTask refreshTask;
	/**
	 * A new task starts only when none exists or the last one finished; a change notified while a
	 * task runs is dropped, not queued.
	 */
	void refreshCredit() {
		if(refreshTask == null 
				|| refreshTask.getStatus() == AsyncLoadTask.Status.FINISHED){
			refreshTask = new ContentLoadTask(this);
			refreshTask.start(2, new Void[0]);
		}
	}
	
	@Override
	public void onCursorLoaded(Cursor cursor) {
		// The loaded flag is set only once the header exists, and before the base handles the
		// cursor.
		if(creditLevelControl != null){
			setDataLoaded(true);
		}
		super.onCursorLoaded(cursor);
	}

	@Override
	public void onCreditManageLoaded(CreditManage manage) {
		if(manage != null){
			CacheCondition cacheCondition = new CacheCondition();
			cacheCondition.level = manage.level;
			cacheCondition.add_credit_sum = manage.add_credit_sum;
			cacheCondition.buy_chest_sum = manage.chest_sum;
			cacheCondition.need_credit = manage.all_credit;
			cacheCondition.praise_rank = manage.best_praise_rank;
			cacheCondition.praise_sum = manage.praise_sum;
			cacheCondition.relation_sum = manage.relation_sum;
			adapter.setCacheCondition(cacheCondition);
			if(creditLevelControl != null){
				creditLevelControl.setCreditManage(manage);
				creditLevelControl.setCacheCondition(cacheCondition);
			}
		}
	}
}
