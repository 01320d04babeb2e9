package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.util.ToastHelper;

public class SpaceMessageDetailPresenter extends SpaceMessageDetailPresenter2 {

	boolean isAdBanner = false;

	@Override
	public void initUIData() {
		Intent intent = ((FragmentActivity) getContext()).getIntent();
		// Ids given as extras take precedence; the cached element only fills in ids that are
		// missing.
		if (intent != null) {
			messageId = intent.getStringExtra("message_id");
			ownerId = intent.getStringExtra("owner_id");
			cacheData = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
			isAdBanner = intent.getBooleanExtra("is_ad_banner", false);
			if (cacheData != null) {
				CacheSpaceMessage spaceMessage = (CacheSpaceMessage) cacheData;
				if (TextUtils.isEmpty(messageId)) {
					messageId = spaceMessage.getMessage_id();
				}
				if (TextUtils.isEmpty(ownerId)) {
					ownerId = spaceMessage.getOwner_id();
				}
				((SpaceBaseView) getView()).showSpaceBase(cacheData, true);
			}
		}
		// Without a message id there is nothing to load, so the screen closes.
		if (TextUtils.isEmpty(messageId)) {
			((FragmentActivity) getContext()).finish();
			return;
		}
		loadDetail();
	}

	// 拒绝缓存数据
	@Override
	public boolean shouldSaveToDb() {
		return false;
	}

	@Override
	protected void onDetailLoaded(Loader<EntityWrapper<SpaceMessage>> loader, EntityWrapper<SpaceMessage> data) {
		destroyLoader(loader.getId());
		// Success needs HTTP 200, status code "0" and an entity. Otherwise a toast is shown,
		// unless the response already raised its own alert.
		if (data.getHttpCode() == 200 && TextUtils.equals(String.valueOf(0), data.getStatusCode()) && data.getEntity() != null) {
			cacheData = new CacheSpaceMessage(false);
			((CacheSpaceMessage) cacheData).parserElement(data.getEntity());
			((SpaceBaseView) getView()).showSpaceBase(cacheData, false);
		} else if (!data.handleAlert) {
			if (isAdBanner) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_get_ad_banner_detail_failure, Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_get_banner_detail_failure, Toast.LENGTH_SHORT, 1);
			}
		}
	}
}
