/*
 * Loads a paged list of bonus history records and opens the detail screen for one bonus.
 * ListDataPresenter drives the paging: doNetDataLoadingTask asks WalletService2 for the page at
 * the current page index, and onNetDataLoadFinished hands each successful page to the view.
 * Tapping a record calls showBonus, which starts a BonusLoader with the bonus id in its bundle.
 * When that loader finishes it calls back into onBonusDetailLoaded on the same presenter, which
 * launches ActRedPackageForGroupDetail with the fetched Bonus.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForGroupDetail;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BonusHistoryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.BonusHistoryView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.model.server.pay.BonusHistory;
import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class BonusHistoryPresenterImpl extends ListDataPresenter<BonusHistoryView> implements BonusHistoryPresenter<BonusHistoryView> {

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException,
            HttpRequestStatusException {
		// The page index from ListDataPresenter selects which page of history the service returns.
		return ProcessorFactory.getProcessor(WalletService2.class).getBonusHistoryList(getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> data) {
		super.onNetDataLoadFinished(data);
		// Only status "0" with a non-null entity reaches the view; any other result is left to the
		// superclass handling above.
		if("0".equals(data.getStatusCode()) && data.getEntity()!=null){
			// The second argument is true unless the page index equals the string "0", which tells
			// the view whether this is the first page or a later one.
			getView().showCursor((BonusHistorys) data.getEntity(), !"0".equals(getPageIndex()));
		}
	}

	@Override
	public void showBonus(BonusHistory bonusHistory) {
		Bundle bundle = new Bundle();
		// The key "bonus_id" must match the one BonusLoader.loadBonus reads back.
		bundle.putString("bonus_id", String.valueOf(bonusHistory.bonusId));
		// The loader id used here is the id that onBonusDetailLoaded later destroys.
		restartLoader(R.id.id_bouns_item_detail, bundle, new BonusLoader(getContext(), this));
	}

	/**
	 * Fetches a single Bonus by the id in its bundle args and reports the result back to the
	 * presenter that created it.
	 */
	static class BonusLoader extends HTTPDataLoader {

		public BonusLoader(Context context, BonusHistoryPresenterImpl presenter) {
			super(context, presenter);
		}

		public Bonus loadBonus() throws ConnectException, HttpException, HttpRequestStatusException {
			String bonusId = getBundleArgs().getString("bonus_id");
			return ProcessorFactory.getProcessor(WalletService2.class).getBonus( bonusId);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			// The cast holds because the constructor accepts only a BonusHistoryPresenterImpl.
			super.onLoadFinished(loader, data);
			((BonusHistoryPresenterImpl)getPresenter()).onBonusDetailLoaded(loader,data);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return loadBonus();
		}
	}

	private void onBonusDetailLoaded(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> wrapper) {
		// The loader is destroyed before the result is checked, so it is torn down on failure as
		// well as on success.
		destroyLoader(loader.getId());
		// A null wrapper, a status other than "0" or a null entity ends the call without opening
		// any screen.
		if(wrapper != null && TextUtils.equals(wrapper.getStatusCode(), "0")){
			Bonus bonus = wrapper.getEntity() ;
			if(bonus != null){
				Intent intent = new Intent(getContext(),ActRedPackageForGroupDetail.class);
				intent.putExtra("bonus",bonus);
				CampusActivityManager.launchIntent(getContext(),intent);
			}
		}
	}
}
