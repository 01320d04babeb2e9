/*
 * Drives the store order detail screen: it loads one order over HTTP, routes taps on its controls
 * to chat, refund, dialer, clipboard and store pages, and tells its caller whether a refund
 * happened. initUIData reads the order id from the launching intent, keeps it in orderId and
 * starts OrderDetailLoader with it; the loader fetches the order through GiftService and hands the
 * result to onOrderLoaded. A refund is started with request code 19; when that returns RESULT_OK,
 * onActivityResult refreshes the view and sets shouldReturnResult, which onBackPressed turns into
 * a RESULT_OK reply carrying the order id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.OrderDetailOfStorePresenter;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActRefundStore;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class OrderDetailPresenter extends BasePresenter2<OrderView> implements OrderDetailOfStorePresenter<OrderView> {

	/**
	 * Set in initUIData; the refund extra and the back-press result both read it, so initUIData
	 * must have run first.
	 */
	private String orderId;
	/**
	 * True after a successful refund until the next back press; decides which result the caller
	 * receives.
	 */
	private boolean shouldReturnResult = false;

	@Override
	public void initUIData() {
		super.initUIData();
		orderId=getContext().getIntent().getStringExtra("order_id");
		Bundle args = new Bundle();
		// The key "infoId" must match what loadOrder reads.
		args.putString("infoId",orderId);
		initLoader(R.id.id_query, args, new OrderDetailLoader(getContext(),this));

	}
	
	@Override
	public void onViewClick(View view) {
		int id = view.getId(); 
		// Each branch takes its data from the clicked view's tag, so the view layer must tag each
		// control with the matching type: UserEntity, Order or String.
		if (id == R.id.id_contact_service_man){
			UserEntity user=(UserEntity)view.getTag();
			if (user!=null){
				Intent it = new Intent();
				it.setClass(getContext(), ActPersonalChat.class);
				// The chat screen gets the user as a CacheUser built from the entity's id, name
				// and avatar.
				it.putExtra("cache_user",new CacheUser(user.id,user.name,user.avatar));
				CampusActivityManager.launchIntent(getContext(), it);
			}
		}
		else if (id==R.id.id_refund_goods){
			Order order=(Order)view.getTag();
			// An order in state 7 shows the str_refuse_ongoing toast instead of opening the refund
			// screen.
			if (order.state == 7){
				ToastHelper.showToast(getContext(), R.string.str_refuse_ongoing,Toast.LENGTH_SHORT);
			}else{
				Intent it = new Intent(getContext(),ActRefundStore.class);
				it.putExtra("order_id",orderId);
				// Request code 19 is the value onActivityResult checks for.
				CampusActivityManager.launchIntentForResult(getContext(),it, 19);
			}
		}
		else if (id==R.id.id_contact_service_man2){
			UserEntity user=(UserEntity)view.getTag();
			if (user!=null){
				Intent it = new Intent();
				it.setClass(getContext(), ActPersonalChat.class);
				it.putExtra("cache_user",new CacheUser(user.id,user.name,user.avatar));
				CampusActivityManager.launchIntent(getContext(), it);
			}
		}
		else if (id==R.id.id_dial_phone){
			String phoneNumber=(String)view.getTag();
			if (!TextUtils.isEmpty(phoneNumber)){
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call; the tag is appended to "tel:".
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
				CampusActivityManager.launchIntent(getContext(), it);
			}
		}
		else if (id==R.id.id_copy_transaction_info){
			String copy=(String)view.getTag();
			ClipboardManager clipboard = (android.content.ClipboardManager)
				getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(copy);
			ToastHelper.showToast(getContext(), R.string.str_copy_clipboard_success, Toast.LENGTH_SHORT);
		}else if (id==R.id.id_message_content){
			String url=(String)view.getTag();
			if (!TextUtils.isEmpty(url)){
				Intent intent = new Intent(getContext(), ActShoppingStore.class);
				intent.putExtra("intent_url", url);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	}
		

	void onOrderLoaded(Loader<EntityWrapper<Order>> loader,EntityWrapper<Order> wrapper) {
		// The order is shown only when the wrapper exists, its status code is "0" and it holds an
		// entity; the loader is destroyed in every case, failures included.
		if (wrapper!=null&&TextUtils.equals(wrapper.getStatusCode(),"0")){
			if (wrapper.getEntity()!=null){
				getView().showOrder(wrapper.getEntity());
			}
		}
		destroyLoader(loader.getId());
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		if (requestCode==19){
			if (resultCode== Activity.RESULT_OK){
					// The view refreshes at once; the caller learns of the refund only at back
					// press.
					getView().refreshOrder();	
					shouldReturnResult=true;
			}
		}
	}
	

	@Override
	public boolean onBackPressed() {
		if (shouldReturnResult){
			// Cleared so the OK result is reported once; a later back press sends RESULT_CANCELED.
			shouldReturnResult=false;
			Intent it = new Intent();
			it.putExtra("order_id",orderId);
            getContext().setResult(Activity.RESULT_OK,it);
        }else{
            getContext().setResult(Activity.RESULT_CANCELED);
        }
        // The result is set before delegating, so it is already in place when the base class
        // handles the back press.
        return super.onBackPressed();
    }
	
	/**
	 * Static loader that reaches its presenter only through getPresenter; its loading task
	 * declares connection, HTTP and request-status failures.
	 */
	static class OrderDetailLoader extends HTTPDataLoader{

		public OrderDetailLoader(Context context, OrderDetailPresenter orderDetailPresenter) {
			super(context, orderDetailPresenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,HttpException, HttpRequestStatusException {
			return loadOrder();
		}
		
		public Order loadOrder() throws ConnectException,HttpException, HttpRequestStatusException{
			String orderId = getBundleArgs().getString("infoId");
			Order order = ProcessorFactory.getProcessor(GiftService.class).getOrder(orderId);
			return order;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// The base handling runs first, then the presenter receives the same loader and
			// wrapper.
			super.onLoadFinished(loader, wrapper);
			((OrderDetailPresenter)getPresenter()).onOrderLoaded(loader, wrapper);
		}

	}
	
}
