/*
 * Toggles a campus notice setting and shows the related local rows. The base presenter runs the
 * local query described by the getters below and fetches notice pages from the cloud. Both toggles
 * send a flag through a SelectTypeSaveLoader, and its result comes back in onSelectTypeSaved. The
 * progress dialog shown by open or close stays up until that callback dismisses it.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClearablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorLoadView;
import com.teltano.loochadroid.campuscloud.task.SelectTypeSaveLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class CampusCleanPresenter extends BasePresenter3<CursorLoadView> implements ToggleablePresenter<CursorLoadView>, ClearablePresenter<CursorLoadView> {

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
		// The type value 3 here is also used by the cloud sync and by both toggles.
		return new String[] { String.valueOf(3) };
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showCursor(cursor, true);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException,HttpRequestStatusException {
		NoticeProcessor processor = NoticeProcessor.getInstance();
		// Fetches the page the base presenter is currently on, for notice type "3".
		return processor.syncNoticesFromCloud(getPageIndex(), "3");
	}
	
	@Override
	public void open() {
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle bundle = new Bundle();
		bundle.putInt("select_type", 3);
		bundle.putBoolean("flag", true);
		// restartLoader, not initLoader, so a repeated toggle starts a new save with the new
		// bundle instead of reusing a loader that still holds the earlier flag.
		restartLoader(R.id.id_clean, bundle, new SelectTypeSaveLoader(getContext(), this));
	}

	@Override
	public void close() {
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle bundle = new Bundle();
		bundle.putInt("select_type", 3);
		bundle.putBoolean("flag", false);
		restartLoader(R.id.id_clean, bundle, new SelectTypeSaveLoader(getContext(), this));
	}

	@Override
	public void onSelectTypeSaved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
		// The loader is dropped first so the next toggle under the same id starts fresh. Status
		// "0" counts as success, any other status shows the network-error toast, and a null result
		// shows the failure toast.
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		if (result != null) {
			if (TextUtils.equals(result.getStatusCode(), "0")) {
				ToastHelper.showToastWithDuration(getContext(), R.string.operation_success, Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			}
		} else {
			ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
		}
	}
}
