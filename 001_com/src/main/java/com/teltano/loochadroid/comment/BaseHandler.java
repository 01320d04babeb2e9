/*
 * Abstract base for typed handlers. A subclass names its entity class, writes an entity locally
 * and pushes it to the server.
 */
package com.teltano.loochadroid.comment;

import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.utils.SystemUtil;

public abstract class BaseHandler<E> {
	public abstract Class<E> getEntityClass();

	public abstract void saveLocal(E data) throws Exception;

	public abstract void syncToCloud(E data) throws Exception;

	/**
	 * By default a failed entity is never retried, whatever the count or time.
	 */
	public boolean shouldRetry(E data, int retryCount, long failedTime) {
		return false;
	}

	/**
	 * Shows a short network-error toast and returns true.
	 */
	public boolean onNetworkError(E data) {
		SystemUtil.scheduleToast(LoochaApplication.getInstance().getString(
				R.string.network_error_try_later), 0, Toast.LENGTH_SHORT);
		return true;
	}
}
