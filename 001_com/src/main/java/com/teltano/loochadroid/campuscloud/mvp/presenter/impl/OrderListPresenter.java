/*
 * Presenter for a paged list of store orders, whose data comes from GiftService for the current
 * page index and is pushed to an OrdersView. Single-order actions (delete, confirm receipt, load
 * logistics) each put the order's "infoId" into a Bundle, start a nested HTTPDataLoader and show a
 * progress dialog. The loader's onLoadFinished calls back into a package-private handler here,
 * which destroys the loader, shows a toast and dismisses the dialog. A content observer on the
 * repay-for-another URI, registered in initUIData and removed in onDestroy, reloads the list when
 * that content changes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusMyOrderDetailOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActFillAddressStore;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActStorePayForAnother;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MyOrderOfStorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrdersView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.Orders;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

public class OrderListPresenter extends ListDataPresenter<OrdersView> implements MyOrderOfStorePresenter<OrdersView> {

	@Override
	public void initUIData() {
		super.initUIData();
		registerContentObserver(ContentUris2.repayForAnotherQueryUri);
	}

	@Override
	protected void onContentChange(Uri uri) {
		// Only a change to the registered repay-for-another URI reloads the list; other URIs are
		// ignored.
		if(uri == ContentUris2.repayForAnotherQueryUri){
			refreshData();
		}
	}
	@Override
	public void onDestroy() {
		unregisterAllContentObservers();
		super.onDestroy();
	}
	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.getProcessor(GiftService.class).getOrders(getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		super.onNetDataLoadFinished(entityWrapper);
		// Status "0" means success; on any other status or a null wrapper nothing beyond the base
		// class handling is done.
		if (entityWrapper != null &&TextUtils.equals(entityWrapper.getStatusCode(),String.valueOf(0))) {
			Orders entity = (Orders) entityWrapper.getEntity();
			if(entity != null) {
				// The second argument is true for every page except "0", so the view can tell the
				// first page from later ones.
				getView().showOrders(entity, !TextUtils.equals(getPageIndex(), "0"));
			}
			// An empty or missing result on page "0" gives status 0 and stops; any other success
			// gives status 4, e.g. page "2" with an empty list still calls showOrders(entity,
			// true) and then setOrderStatus(4).
			if(TextUtils.equals(getPageIndex(), "0") && (entity == null || entity.orders == null || entity.orders.isEmpty())) {
				getView().setOrderStatus(0);
				return;
			}
			getView().setOrderStatus(4);
		}
	}

	@Override
	public void showOrderDetail(String orderId) {
		Intent intent = new Intent(getContext(), ActCampusMyOrderDetailOfStore.class);
		intent.putExtra("order_id", orderId);
		// request code 19 is matched again in onActivityResult
		CampusActivityManager.launchIntentForResult(getContext(), intent, 19);
	}

	@Override
	public void deleteOrder(String infoId) {
		Bundle bundle = new Bundle();
		bundle.putString("infoId",infoId);
		// The "infoId" key must match the one the loader reads back through getBundleArgs.
		initLoader(R.id.id_delete_user, bundle, new DeleteOrderLoader(getContext(),this));
		showInteractingProgressDialog(R.string.music_loading);
	}

	@Override
	public void confirmReceipt(String infoId) {
		Bundle bundle = new Bundle();
		bundle.putString("infoId",infoId);
		initLoader(R.id.id_confirm_send_mood,bundle,new ConfirmReceiptLoader(getContext(),this));
		showInteractingProgressDialog(R.string.music_loading);
	}

	@Override
	public void startPayPage(int type, int payMode, String preOrderId) {
		Intent intent = null;
		if(type == 0) {
			intent =  new Intent(getContext(), ActStorePayForAnother.class);
		} else if(type == 1) {
			intent =  new Intent(getContext(), ActFillAddressStore.class);
		}
		intent.putExtra("preOrderId",preOrderId);
		if(payMode == 1) {
			intent.putExtra("payMyself",true);
		} else if(payMode == 2) {
			intent.putExtra("payMyself",false);
		}
		intent.putExtra("rechoose_flag",true);
		CampusActivityManager.launchIntent(getContext(),intent);
	}

	@Override
	public void showLogistics(String infoId) {
		Bundle bundle = new Bundle();
		bundle.putString("infoId",infoId);
		initLoader(R.id.id_show_logistics, bundle, new LogisticsLoader(getContext(), this));
		showInteractingProgressDialog(R.string.music_loading);
	}

	@Override
	public void openUserProfile(CacheUser user) {
		// A null user is ignored, and no screen is opened.
		if(user != null){
			Intent intent = new Intent(getContext(), ActSimpleProfile.class);
			intent.putExtra("cache_user",user);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	/**
	 * The constructor only accepts an OrderListPresenter, which is what the cast in onLoadFinished
	 * relies on.
	 */
	static class DeleteOrderLoader extends HTTPDataLoader<Void, IPresenter> {
		/**
		 * Set on the background load so that onLoadFinished can hand the same id to the
		 * presenter's handler.
		 */
		String infoId = null;
		public DeleteOrderLoader(Context context, OrderListPresenter presenter) {
			super(context, presenter);
		}

		public Void deleteOrderTask() throws ConnectException, HttpException, HttpRequestStatusException {
			// The id is read from the Bundle given to initLoader, so it is only available once
			// that Bundle is attached.
			infoId = getBundleArgs().getString("infoId");
			ProcessorFactory.getProcessor(GiftService.class).cancelOrder(infoId);
			return null;
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return deleteOrderTask();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			// The base handling runs first, and then the presenter gets the result together with
			// the id read during the load.
			super.onLoadFinished(loader, data);
			((OrderListPresenter)getPresenter()).onDeleteFinished(loader, data, infoId);
		}
	}

	static class ConfirmReceiptLoader extends HTTPDataLoader<Void, IPresenter> {

		/**
		 * Filled in by confirmReceiptTask so that the finish callback can report which order was
		 * confirmed.
		 */
		String infoId = null;

		public ConfirmReceiptLoader(Context context, OrderListPresenter presenter) {
			super(context, presenter);
		}

		public Void confirmReceiptTask() throws ConnectException, HttpException, HttpRequestStatusException {
			infoId = getBundleArgs().getString("infoId");
			// The confirm-receipt request is carried out by the service's deleteOrder call with
			// this id.
			ProcessorFactory.getProcessor(GiftService.class).deleteOrder(infoId);
			return null;
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return confirmReceiptTask();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			((OrderListPresenter)getPresenter()).onConfirmFinished(loader, data, infoId);
		}
	}

	static class LogisticsLoader extends HTTPDataLoader<String, IPresenter> {
		String infoId = null;
		public LogisticsLoader(Context context, OrderListPresenter presenter) {
			super(context, presenter);
		}

		public String loadLogistics() throws ConnectException, HttpException, HttpRequestStatusException {
			infoId = getBundleArgs().getString("infoId");
			// The returned string is not parsed here; onShopUrlLoaded passes it unchanged as the
			// "intent_url" extra.
			String shopUrl = ProcessorFactory.getProcessor(GiftService.class).getGiftCode(infoId);
			return shopUrl;
		}

		@Override
		public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadLogistics();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
			super.onLoadFinished(loader, data);
			((OrderListPresenter)getPresenter()).onShopUrlLoaded(loader, data);
		}
	}

	/**
	 * Every result handler destroys its loader and dismisses the progress dialog opened by the
	 * request method, on success and on failure alike.
	 */
	void onDeleteFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, String infoId) {
		destroyLoader(loader.getId());
		if (data != null && TextUtils.equals(data.getStatusCode(), "0")){
			ToastHelper.showToast(getContext(), R.string.top_ten_music_delete_success, Toast.LENGTH_SHORT);
			// Only on status "0" is the view told which order to update; a null wrapper or any
			// other code only shows the failure toast.
			getView().showOrderMessage(infoId);
		} else{
			ToastHelper.showToast(getContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
		}
		dismissInteractingProgressDialog();
	}

	void onConfirmFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, String infoId) {
		destroyLoader(loader.getId());
		// Three outcomes: "0" succeeds and updates the view, "91024" gets its own message, and
		// anything else, including null data, gets the generic failure toast.
		if (data != null && TextUtils.equals(data.getStatusCode(), "0")){
			ToastHelper.showToast(getContext(), R.string.str_order_comfirm_success, Toast.LENGTH_SHORT);
			getView().showOrderId(infoId);
		} else if(data != null && TextUtils.equals(data.getStatusCode(), "91024") ){
			ToastHelper.showToast(getContext(), R.string.str_store_no_send_goods, Toast.LENGTH_SHORT);
		}else{
			ToastHelper.showToast(getContext(), R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
		}
		dismissInteractingProgressDialog();
	}
	void onShopUrlLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
		destroyLoader(loader.getId());
		// The store page is opened only when the status is "0" and a non-null string came back;
		// otherwise the failure toast is shown.
		if (data != null && TextUtils.equals(data.getStatusCode(), "0") && data.getEntity() != null) {
			Intent intent = new Intent(getContext(), ActShoppingStore.class);
			intent.putExtra("intent_url", data.getEntity());
			CampusActivityManager.launchIntent(getContext(), intent);
		} else {
			ToastHelper.showToast(getContext(), R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
		}
		dismissInteractingProgressDialog();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code used by showOrderDetail and reacts only to RESULT_OK. The
		// returned "order_id" extra goes to the view's showPayUrl.
		if(requestCode == 19 && resultCode == Activity.RESULT_OK) {
			String orderId =data.getStringExtra("order_id");
			getView().showPayUrl(orderId);
		}
	}
}
