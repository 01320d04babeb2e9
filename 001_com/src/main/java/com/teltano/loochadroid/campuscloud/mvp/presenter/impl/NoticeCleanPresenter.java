/*
 * Presents a notice list limited to type 2. The local query reads BaseUris.groupsInvitedUri with
 * the argument "2", and network pages come from loadNotices with the current page index and "2".
 * The two clean actions start CleanNoticeTask under R.id.id_clean with select_type 2 and a true or
 * false flag, and onCleanLoadFinished reports the outcome. On destroy, the notices still displayed
 * are handed to UploadManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NoticeCleanable;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NoticeListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeListView;
import com.teltano.loochadroid.campuscloud.task.CleanNoticeTask;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.provider.processor.CampusDataProcessor;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NoticeCleanPresenter<V extends NoticeListView> extends BasePresenter3<V>
		implements NoticeListPresenter<V>, NoticeCleanable<V> {

	@Override
	public Uri getLocalDBQueryUri() {
		return BaseUris.groupsInvitedUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return null;
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[] { String.valueOf(2) };
	}

	@Override
	public void onLocalDBQueryFinished(Cursor c) {
		getView().showCursor(
				c,
				true);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException,
			HttpException, HttpRequestStatusException {
		return CampusDataProcessor.getInstance().loadNotices(
				getPageIndex(),
				"2");
	}

	@Override
	public void cleanWithFlagOn() {
		// The progress dialog stays up until onCleanLoadFinished dismisses it.
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle bundle = new Bundle();
		bundle.putInt(
				"select_type",
				2);
		bundle.putBoolean(
				"flag",
				true);
		restartLoader(
				R.id.id_clean,
				bundle,
				new CleanNoticeTask(
						getContext(),
						this));
	}

	/**
	 * Same as cleanWithFlagOn except that the flag passed to CleanNoticeTask is false.
	 */
	@Override
	public void cleanWithFlagOff() {
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle bundle = new Bundle();
		bundle.putInt(
				"select_type",
				2);
		bundle.putBoolean(
				"flag",
				false);
		restartLoader(
				R.id.id_clean,
				bundle,
				new CleanNoticeTask(
						getContext(),
						this));
	}

	/**
	 * Receives the CleanNoticeTask result. Status "0" posts a success message, any other status
	 * posts a try-later network message, and a null wrapper posts a failure message. The loader
	 * and the progress dialog are released first in every case.
	 */
	@Override
	public void onCleanLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		if (entityWrapper != null) {
			if (TextUtils.equals(
					entityWrapper.getStatusCode(),
					"0")) {
				BroadcastScheduler.sendDelayedResourceWithExtra(getContext(),
						R.string.operation_success, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
			} else {
				BroadcastScheduler.sendDelayedResource(getContext(),R.string.network_error_try_later,Toast.LENGTH_SHORT);
			}
		} else {
			BroadcastScheduler.sendDelayedResourceWithExtra(getContext(),
					R.string.operation_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
		}
	}

	private void cacheNoticeList() {
		// Displayed notices are copied into a List<Object> before being submitted to
		// UploadManager. A null or empty list submits nothing.
		List<CacheNotice> cacheNotices = ((V) getView()).getDisplayedNotices();
		if (cacheNotices != null && !cacheNotices.isEmpty()) {
			List<Object> objects = new ArrayList<Object>();
			objects.addAll(cacheNotices);
			UploadManager.getInstance().sendContents(objects, null);
		}
	}

	@Override
	public void onDestroy() {
		// The displayed notices are collected before the base class teardown runs.
		cacheNoticeList();
		super.onDestroy();
	}

}
