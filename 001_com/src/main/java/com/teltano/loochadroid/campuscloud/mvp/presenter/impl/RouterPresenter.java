/*
 * Handles a deep-link Uri from the launching Intent by routing on its path, then finishes the
 * activity. "/sunflowerPlan" opens the campaign home only when server switch bit 16 is set and the
 * logged-in user passes the carrier check; otherwise it shows a toast. "/push" opens the url in
 * query parameter "j", and any other path is passed to the external Router. "/outer" is the one
 * asynchronous case: it shows a progress dialog and starts RouterLoader with query parameter "q".
 * The loader's result comes back through onRouterResult, which opens the resolved url or falls
 * back to ActNewMain, then finishes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmptyViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RouterView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

public class RouterPresenter extends BasePresenter2<RouterView> implements EmptyViewPresenter<RouterView>{
	
	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		// With no Intent nothing happens and the activity stays open; with no Uri it finishes.
		if (null != intent) {
			Uri uri = intent.getData();
			if(uri != null){
				if(TextUtils.equals(uri.getPath(), "/sunflowerPlan")){
					if((ServerSetting.getServerSetting().switchValue & 16) > 0 
						&& LoochaCookie.isLoggedIn() 
						&& LoochaCookie.getLoginUser() != null 
						&& LoochaCookie.getLoginUser().isJiangsuTelecomCarrier()){
						// A logged-in campus admin who still needs profile completion is sent
						// there instead, and the early return skips the shared finish below.
						if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
							CampusActivityManager.openProfileCompletion();
							getContext().finish();
							return;
						}else {
							StatisticsAgentUtil.onEvent(this.getContext(), "E_16_1_9");
							Intent campaignIntent = new Intent(getContext(), ActSunflowerPlanHome.class);
							getContext().startActivity(campaignIntent);
						}
					}else {
						ToastCompat.makeToast(getContext(),getContext().getString(R.string.str_no_sunflowerplan_permission), Toast.LENGTH_SHORT,ToastCompat.ToastPriority.LOW).show();
					}
					// Reached after both the campaign launch and the permission toast.
					getContext().finish();
				}else if(TextUtils.equals(uri.getPath(), "/push")){
					String url = uri.getQueryParameter("j");
					// An empty or missing "j" just finishes.
					if (!TextUtils.isEmpty(url)) {
						LoochaNavigation.openUrl(getContext(),url);
					}
					getContext().finish();
				}else if(TextUtils.equals(uri.getPath(), "/outer")){
					String routerKey = uri.getQueryParameter("q");
					// The activity stays open until onRouterResult finishes it.
					showInteractingProgressDialog("",false);
					Bundle args = new Bundle();
					args.putString("router_key", routerKey);
					restartLoader(R.id.id_query_router, args, new RouterLoader(getContext(),this));
				}else{
					cn.sylenix.router.Router.route(getContext(),uri.toString());
					getContext().finish();
				}
			}else{
				getContext().finish();
			}
		}
	}
	
	/**
	 * Being a static nested class, it holds no implicit reference to the presenter and reaches it
	 * only through getPresenter().
	 */
	static class RouterLoader extends HTTPDataLoader<String, IPresenter> {

		public RouterLoader(Context context, RouterPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public String doHTTPDataLoadingTask() throws ConnectException, HttpException,	HttpRequestStatusException {
			return fetchRouterTarget();
		}
		
		public String fetchRouterTarget() throws ConnectException, HttpException,HttpRequestStatusException {
			Bundle args = getBundleArgs();
			// A missing "q" parameter gives a null key, which is passed on unchanged.
			String routerKey = args.getString("router_key");
			return ProcessorFactory.getProcessor(AccountProcessor.class).resolveRouter(routerKey);
		}
		
		@Override
		public void onLoadFinished(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
			super.onLoadFinished(loader, data);
			// When the presenter is gone, the result is dropped.
			if (getPresenter() != null) {
				((RouterPresenter) getPresenter()).onRouterResult(loader, data);
			}
		}
	}
	
	private void onRouterResult(Loader<EntityWrapper<String>> loader,EntityWrapper<String> data) {
		// Dismisses the progress dialog and destroys the loader before acting on the result.
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		if(data != null){
			String url = data.getEntity();
			if (!TextUtils.isEmpty(url) && getContext() != null) {
				// When openUrl returns false, ActNewMain is launched instead; a null result or an
				// empty url launches nothing.
				if(!LoochaNavigation.openUrl(getContext(),url)){
					Intent openIntent = new Intent(getContext(), ActNewMain.class);
					CampusActivityManager.launchIntent(getContext(),openIntent);
				}
			}
		}
		// The context is checked again because the activity may already be gone when the loader
		// delivers.
		if(getContext() != null){
			getContext().finish();
		}
	}

}
