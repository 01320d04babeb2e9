/*
 * Lists notices from the group invitation URI, loads more from NoticeProcessor page by page, and
 * lets the user switch a select-type setting on or off. enable and disable both start a
 * SelectTypeSaveLoader under one loader id behind a progress dialog. onSelectTypeSaved closes the
 * dialog and shows a toast for the outcome. On destroy the notices held by the view are handed to
 * UploadManager before the base class tears down.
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
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClearablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleablePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeListView;
import com.teltano.loochadroid.campuscloud.task.SelectTypeSaveLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NoticeListPresenter<V extends NoticeListView> extends BasePresenter3<V> implements
		ToggleablePresenter2<V>,ClearablePresenter<V> {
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
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showCursor(cursor, true);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// The server call for the current page index passes the type "2".
		return NoticeProcessor.getInstance().loadNotices(getPageIndex(), "2");
	}

	@Override
	public void enable() {
		// enable and disable differ only in the "flag" value; they share loader id and dialog, so
		// a second toggle replaces a pending one.
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle args = new Bundle();
		args.putInt("select_type", 2);
		args.putBoolean("flag", true);
		restartLoader(R.id.id_clean, args, new SelectTypeSaveLoader(getContext(), this));
	}

	@Override
	public void disable() {
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle args = new Bundle();
		args.putInt("select_type", 2);
		args.putBoolean("flag", false);
		restartLoader(R.id.id_clean, args, new SelectTypeSaveLoader(getContext(), this));
	}

	@Override
	public void onSelectTypeSaved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
		destroyLoader(loader.getId());
		// The progress dialog opened by enable or disable is closed here whatever the result.
		dismissInteractingProgressDialog();
		if (data != null) {
			// Status "0" shows success, any other status a network error, and a null result a
			// failure message.
			if (TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
				ToastHelper.showToastWithDuration(getContext(), R.string.operation_success,
						Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper
						.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			}
		} else {
			ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
		}
	}

	private void persistNotices() {
		List<CacheNotice> notices = getView().getNotices();
		// Nothing is sent when the view returns null or an empty list.
		if (notices != null && !notices.isEmpty()) {
			List<Object> list = new ArrayList<Object>();
			list.addAll(notices);
			UploadManager.getInstance().sendContents(list);
		}
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy, while getView still supplies the notices.
		this.persistNotices();
		super.onDestroy();
	}

}
