/*
 * Shows two campus settings as view states and changes them on the server through a loader.
 * initUIData copies the alert setting directly to setPullEnabled and the inverse of the shake
 * setting to setPullRefreshing; setProgress starts SettingToggleLoader with the requested state,
 * and the result comes back to onVoidLoaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.Presenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PullRefreshView;
import com.teltano.loochadroid.campuscloud.task.SettingToggleLoader;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class CampusSettingPresenter3 extends BasePresenter2<PullRefreshView> implements LoadResultPresenter<PullRefreshView>, Presenter<PullRefreshView> {

	@Override
	public void initUIData() {
		super.initUIData();
		getView().setPullEnabled(CampusSettings.isBuzzingAlertEnabled());
		getView().setPullRefreshing(!CampusSettings.isBuzzingShakeEnabled());
	}

	@Override
	public void setProgress(boolean checkState, int implSetting) {
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle bundle = new Bundle();
		// The requested checkbox state and the setting number travel to the loader in this bundle.
		bundle.putBoolean("checkbox_state", checkState);
		bundle.putInt("impl_setting", implSetting);
		restartLoader(R.id.id_change_state, bundle, new SettingToggleLoader(getContext(), this));
	}

	@Override
	public void onVoidLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity, int settingType, boolean checkboxState) {
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		// The view changes only on status "0": setting 1 drives setPullEnabled, setting 8 drives
		// setPullRefreshing, and any other setting type changes nothing.
		if (TextUtils.equals(entity.getStatusCode(), "0")) {
			if (settingType == 1) {
				getView().setPullEnabled(checkboxState);
			} else if (settingType == 8) {
				getView().setPullRefreshing(checkboxState);
			}
		}
	}
}
