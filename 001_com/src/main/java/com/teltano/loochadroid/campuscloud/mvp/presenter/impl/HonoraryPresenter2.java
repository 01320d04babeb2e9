/*
 * Lets a user use a honorary title picked from a list, and buy a commodity, each through a
 * background loader. The loader reports back to this presenter. showHonoraryDialog stores the
 * title id as the dialog's tag, and onClick reads that tag back to call useHonorary. The presenter
 * keeps one progress dialog, one confirm dialog and one inflated title view, and reuses each on
 * every call. Each result handler destroys its loader, hides the progress dialog and shows a
 * toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.mvp.view.ListLoadingView;

import java.net.ConnectException;

public abstract class HonoraryPresenter2<V extends ListLoadingView> extends ListDataPresenter<V> implements DialogInterface.OnClickListener{

	/**
	 * Created on first use and reused after that. hideProgress does nothing while it is still
	 * null.
	 */
	private CustomProgressDialog progressDialog;
	private CustomDialog dialog;
	private View honoraryView;
	
	protected void showProgress(int strId){
		// If the context is missing or finishing, no dialog is created or shown, but the loader is
		// still started by the caller.
		if(getContext()!=null&&!getContext().isFinishing()){
			if(progressDialog==null){
				progressDialog = new CustomProgressDialog(getContext());
			}
			progressDialog.setMessageRes(strId);
			progressDialog.show();
		}
	}
	
	protected void hideProgress(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button is wired to this listener, so a click here means "use". A null
		// or non-String tag is ignored.
		if(dialog==this.dialog){
			Object tag = this.dialog.getTag();
			if(tag instanceof String){
				useHonorary(tag.toString());
			}			
		}		
	}
	
	protected void showHonoraryDialog(int type,String name,String id){
		View view = createHonoraryView(type, name);
		// The dialog is built once. Later calls only swap in the content view, which is the same
		// reused view object.
		if(dialog==null){
			dialog = new CustomDialog.Builder(getContext()).
					setCustomViewWithMargins(view).
					setPositiveButtonRes(R.string.honorary_title_use, this).
					setNegativeButtonRes(R.string.cancel, null).build();
		}else{
			dialog.setCustomContent(view);
		}
		// The id rides on the dialog so that onClick knows which title to use. Each call
		// overwrites the previous id.
		dialog.setTag((Object) id);
		dialog.show();
	}
	
	protected View createHonoraryView(int type,String name){
		// The layout is inflated once and then refilled on each call, so the views it returns are
		// shared.
		if(honoraryView==null){
			honoraryView = LayoutInflater.from(getContext()).inflate(R.layout.layout_honorary_view, null);
		}
		TextView honoraryName = (TextView)honoraryView.findViewById(R.id.id_honorary_name);
		TextView honoraryCondition = (TextView)honoraryView.findViewById(R.id.id_honorary_condition);
		honoraryName.setText("  "+name);
		// Type 2 gets the special colour, icon and condition text. Type 0 gets the free text. Any
		// other value, for example 1, falls through to the normal text with no icon.
		if(type==2){
			honoraryName.setTextColor(getContext().getResources().getColor(R.color.honorary_remind_name_special));
			honoraryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_honorary_special, 0, 0, 0);
			honoraryCondition.setText(R.string.special_h_t);
		}else{
			honoraryName.setTextColor(getContext().getResources().getColor(R.color.honorary_remind_name));
			honoraryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(type == 0){
				honoraryCondition.setText(R.string.free_h_t);
			}else{
				honoraryCondition.setText(R.string.normal_h_t);
			}
		}
		return honoraryView;
	}
	
	protected void useHonorary(String id){
		showProgress(R.string.update_honorary_title);
		Bundle bundle = new Bundle();
		// The key must match the one HonoraryUseLoader reads in performHonoraryUse.
		bundle.putString("message_id", id);
		restartLoader(R.id.id_honorary, bundle, new HonoraryUseLoader(getContext(),this));
	}
	
	protected void buyCommodity(CacheCommodity commodity){
		showProgress(R.string.buy_confirm_from_cloud);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cache_element", commodity);
		restartLoader(R.id.id_commodity_credit, bundle,new CommodityBuyLoader(getContext(),this));
	}
	
	/**
	 * doHTTPDataLoadingTask runs removeGoods off the main thread. The untyped onLoadFinished casts
	 * the result to EntityWrapper and forwards it to the typed overload, which calls super and
	 * then hands the result to the presenter if it is still attached.
	 */
	static class HonoraryUseLoader extends HTTPDataLoader{
		public HonoraryUseLoader(Context context,HonoraryPresenter2 presenter) {
			super(context,presenter);
		}

		public Boolean performHonoraryUse() throws ConnectException, HttpException, HttpRequestStatusException{
			String id = getBundleArgs().getString("message_id");
			return ProcessorFactory.getProcessor(GoodsItemProcessor.class).removeGoods(id);
		}
		
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			if(getPresenter()!=null){
				((HonoraryPresenter2)getPresenter()).onHonoraryUsed(loader, data);
			}
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return performHonoraryUse();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			this.onLoadFinished(loader, (EntityWrapper)data);
		}
		
	}
	
	static class CommodityBuyLoader extends HTTPDataLoader{
		public CommodityBuyLoader(Context context,HonoraryPresenter2 presenter) {
			super(context,presenter);
		}

		/**
		 * Filled in by purchaseCommodity during the load, so the finished callback can pass the
		 * same commodity back to the presenter.
		 */
		private CacheCommodity commodity;
		
		public Boolean purchaseCommodity() throws ConnectException, HttpException, HttpRequestStatusException{
			commodity = (CacheCommodity) getBundleArgs().getSerializable("cache_element");
			// The key "cache_element" matches the one buyCommodity puts into the bundle.
			return ProcessorFactory.getProcessor(CommodityProcessor.class).saveCommodity(commodity.id, commodity.getCredit());
		}
		
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			if(getPresenter()!=null){
				((HonoraryPresenter2)getPresenter()).onCommodityBought(loader, data, commodity);
			}
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return purchaseCommodity();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			this.onLoadFinished(loader, (EntityWrapper)data);
		}
		
	}
	
	private void onHonoraryUsed(Loader<EntityWrapper<Boolean>> loader,EntityWrapper<Boolean> data){
		// Destroying the loader stops a retained result from being delivered again, for example
		// when the screen comes back.
		destroyLoader(loader.getId());
		hideProgress();
		// A null entity counts as a failure.
		if(Boolean.TRUE.equals(data.getEntity())){
			ToastUtil.show(getContext(), R.string.honorary_use_title_success, 0, 1);
		}else{
			ToastUtil.show(getContext(), R.string.update_honorary_title_fail, 0, 1);
		}
	}
	
	protected void onCommodityBought(Loader<EntityWrapper<Boolean>> loader,EntityWrapper<Boolean> data,CacheCommodity commodity){
		destroyLoader(loader.getId());
		hideProgress();
		// The status string is parsed to an int. For example, "96" becomes 96 and shows the
		// credit-not-enough toast. A code not handled here shows no toast at all, although the
		// progress dialog is already hidden.
		int statusCode = ConvertUtil.stringToInt(data.getStatusCode());
		// Server status codes: 96 not enough credit, 254 honorary missing, 255 already owned
		if(statusCode==0){
			// Only status 0 with a true entity counts as a successful purchase and reaches the
			// onCommodityPurchased hook.
			if(data.getEntity().booleanValue()){
				onCommodityPurchased(commodity);
			}else{
				ToastUtil.show(getContext(), R.string.buy_commodity_fail, 0, 1);
			}
		}else if(statusCode == 96){
			ToastUtil.showToast(getContext(), R.string.credit_not_enough, 0);
		}else if(statusCode == 254){
			ToastUtil.showToast(getContext(), R.string.buy_honorary_not_exsit, 0);
		}else if(statusCode == 255){
			ToastUtil.showToast(getContext(), R.string.buy_honorary_aleady_have, 0);
		}
	}
	

	/**
	 * An empty hook that subclasses override to react to a successful purchase, for example by
	 * refreshing their list.
	 */
	protected void onCommodityPurchased(CacheCommodity commodity){
		
	}
}
