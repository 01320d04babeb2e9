/*
 * Decides where a new user goes before registering. With no mobile connection it opens the plain
 * register page at once. Otherwise it shows a progress dialog, starts UserVerifyLoader to fetch
 * verify info through AccountProcessor, and starts a one-second polling timeout on timeoutHandler.
 * The first of two events wins: a loader result calls onVerifyResult, or more than 5 s pass and
 * the register page opens. Whichever page opens, ActCampusRegisterAndLogin starts with a "type"
 * extra and the current activity finishes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DefaultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.DetailLoadingView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

public class FastRegisterPresenter extends BasePresenter2<DetailLoadingView> implements DefaultPresenter<DetailLoadingView> {

	/**
	 * Set when the verify query starts; each timeout tick measures elapsed time from it.
	 */
	private long startTime;
	/**
	 * Polls with message 4 once a second rather than posting a single 5 s delay. With one-second
	 * steps, the fallback fires at the first tick after 5000 ms, usually the fifth or sixth.
	 */
	private Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what  == 4){
				if(System.currentTimeMillis() - startTime > 5000) {
					// Stops the pending verify query before falling back to the register page.
					destroyLoader(R.id.id_query_fast_register);
					dismissInteractingProgressDialog();
					openRegisterPage();
				}else {
					// Under 5 s so far, so check again in one second.
					sendEmptyMessageDelayed(4,1000);
				}
			}
		}
	};



	@Override
	public void initUIData() {
		super.initUIData();
        // Without a mobile connection the verify query is skipped entirely.
        if(!NetworkUtils.isMobileConnected(getContext())){
			openRegisterPage();
		}else {
			showInteractingProgressDialog("", false);
			restartLoader(R.id.id_query_fast_register, null, new UserVerifyLoader(getContext(),this));
			// The timeout clock starts only once the loader has been started.
			startTime = System.currentTimeMillis();
			timeoutHandler.sendEmptyMessageDelayed(4, 1000);
		}
	}

	@Override
	public void onDestroy() {
		// Drops any pending tick so a destroyed presenter cannot open the register page.
		timeoutHandler.removeMessages(4);
		super.onDestroy();
	}

	/**
	 * Reached from UserVerifyLoader.onLoadFinished and dereferences data, so data must not be
	 * null. A present entity opens the page as type 6 and passes the entity as "cache_element". A
	 * null entity falls back to type 1.
	 */
	private void onVerifyResult(Loader<EntityWrapper<UserVerify>> loader,EntityWrapper<UserVerify> data){
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		// Cancels the timeout so it cannot open a second page after this result.
		timeoutHandler.removeMessages(4);
		if(data.getEntity() != null){
			Intent intent = new Intent(getContext(),ActCampusRegisterAndLogin.class);
			intent.putExtra("type",6);
			intent.putExtra("cache_element", data.getEntity());
			getContext().startActivity(intent);
			getContext().finish();
		}else {
			openRegisterPage();
		}
	}

	/**
	 * Opens the page as type 1 and finishes the current activity, so the caller leaves the back
	 * stack.
	 */
	private void openRegisterPage(){
		Intent intent = new Intent(getContext(),ActCampusRegisterAndLogin.class);
		intent.putExtra("type",1);
		getContext().startActivity(intent);
		getContext().finish();
	}

	/**
	 * fetching verify info
	 */
	static class UserVerifyLoader extends HTTPDataLoader<UserVerify, IPresenter>{

		/**
		 * Forwards only while a presenter is attached. The cast holds because the constructor
		 * accepts only a FastRegisterPresenter.
		 */
		@Override
		public void onLoadFinished(Loader<EntityWrapper<UserVerify>> loader, EntityWrapper<UserVerify> data) {
			super.onLoadFinished(loader, data);
			if(getPresenter() != null) {
			    FastRegisterPresenter presenter = (FastRegisterPresenter) getPresenter();
	            presenter.onVerifyResult(loader, data);
			}
		}

		public UserVerifyLoader(Context context, FastRegisterPresenter presenter) {
			super(context,presenter);
		}

		/**
		 * Runs inside doHTTPDataLoadingTask. Its exceptions propagate to HTTPDataLoader instead of
		 * being caught here.
		 */
		public UserVerify fetchUserVerify() throws ConnectException,
                HttpException, HttpRequestStatusException {
			AccountProcessor processor = ProcessorFactory.getProcessor(AccountProcessor.class);
			return processor.fetchUserVerify();
		}


		@Override
		public UserVerify doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchUserVerify();
		}
	}
}
