/*
 * Lists cached space messages page by page and deletes the ones the user picks. The list path runs
 * through ListDataPresenter: doNetDataLoadingTask fetches the page named by getPageIndex, and
 * onNetDataLoadFinished passes the entities to the view with a flag that separates the first page
 * from later ones. The removal path starts in showNames, which turns the selected string ids into
 * an IdList and ships it in a Bundle to a loader that calls deleteByIds. It ends in
 * onRemoveFinished, which toasts the result and asks the view for more messages.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NameListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;
import java.util.List;

public class RemoveCollectionsPresenter extends ListDataPresenter
		<SpaceMessageListView> implements NameListPresenter<SpaceMessageListView> {

	@Override
	public Object doNetDataLoadingTask()throws ConnectException, HttpException, HttpRequestStatusException{
		return loadMessages();
	}

	public List<CacheSpaceMessage> loadMessages()throws ConnectException, HttpException, HttpRequestStatusException {
		// The page index is a string, and the value "0" is treated as the first page.
		return ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class).listCacheSpaceMessages(this.getPageIndex());
	}
	
	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> data) {
		super.onNetDataLoadFinished(data);
		// A null wrapper or a status other than "0" leaves the view unchanged.
		if (data != null && TextUtils.equals(data.getStatusCode(),"0")) {
			List<CacheSpaceMessage> temp = (List<CacheSpaceMessage>) data.getEntity();
			// The view receives false for page "0" and true for any other page. For example, page
			// "2" gives true.
			this.getView().showSpaceMessages(temp,TextUtils.equals(this.getPageIndex(),"0")?false:true);
		}
	}
	
	@Override
	public void showNames(List<String> namelist) {
		// A null or empty selection only shows a prompt, and no request is sent.
		if (namelist == null || namelist.isEmpty()) {
			ToastCompat.makeToast(getContext(),getContext().getString(R.string.str_select_gonna_remove), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.LOW).show();
		} else {
			IdList idList = new IdList();
			for (String id : namelist) {
				// Each id goes through ConvertUtil.stringToLong, and duplicates in the selection
				// stay as separate entries.
				idList.ids.add(ConvertUtil.stringToLong(id));
			}
			Bundle data = new Bundle();
			// The IdList travels as a Serializable and is cast back in doRemove under the same
			// "id_list" key.
			data.putSerializable("id_list", idList);
			restartLoader(R.id.id_remove_collections, data, new RemoveCollectionsLoader(this.getContext(), this));
		}
	}
	
	static class RemoveCollectionsLoader extends HTTPDataLoader{
		public RemoveCollectionsLoader(Context context,RemoveCollectionsPresenter adapter) {
			super(context,adapter);
		}
		@Override
		public Object doHTTPDataLoadingTask()throws ConnectException, HttpException, HttpRequestStatusException{
			return doRemove();
		}
		public Void doRemove()throws ConnectException, HttpException, HttpRequestStatusException{
			IdList idList = (IdList)this.getBundleArgs().getSerializable("id_list");
			// The processor's result is not kept and the loader returns null. onRemoveFinished
			// judges the outcome only by the status code of the wrapper it receives.
			ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class).deleteByIds(idList);
			return null;
		}
		
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			((RemoveCollectionsPresenter)this.getPresenter()).onRemoveFinished(loader, data);
		}
	}
	
	private void onRemoveFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
		// The loader is destroyed first, and a null wrapper then ends the method with no toast.
		this.destroyLoader(loader.getId());
		if(data != null){
			if(TextUtils.equals(data.getStatusCode(),"0")){
				ToastCompat.makeToast(getContext(), getContext().getString(R.string.str_remove_collections_success), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.LOW).show();
				// On success the view reloads through showMoreMessages.
				this.getView().showMoreMessages();
			}else{
				ToastCompat.makeToast(getContext(), getContext().getString(R.string.operation_fail), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.LOW).show();
			}
		}
	}
}
