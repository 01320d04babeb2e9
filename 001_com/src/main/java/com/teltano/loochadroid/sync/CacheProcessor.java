/*
 * Base class for per-entity upload handlers. Each subclass names its entity class and implements
 * upload, whose int result is 0 on success, -1 on an unknown error and nonzero on failure. The
 * default uploadItems resets the once-per-run toast flag and returns -1. The default failure hook
 * records the entity as a fail job. Fail-job storage acts only when the entity is a FailJob and
 * the subclass turns usesFailJob on. handleResponse can forward server errors and shows a single
 * toast when the status is "23".
 */
package com.teltano.loochadroid.sync;

import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.FailJob;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.List;

public abstract class CacheProcessor<E> {
	public abstract Class<Object> getEntityClass();

	/**
	 * 0：成功，-1：未知错误，非0：失败
	 * */
	public abstract int upload(E e, List<MContent> contents, Object object) throws Exception;

	/**
	 * Resetting toastShown lets showErrorOnce show its toast again during this pass; a subclass
	 * that overrides this method must reset it itself.
	 */
	public Object uploadItems(E e, List<MContent> contents) throws Exception {
		toastShown = false;
		return -1;
	}

	/**
	 * Always returns false after trying to store e as a fail job; the result, cache item id and
	 * has_more arguments are not used here.
	 */
	public boolean onUploadFailed(E e, Object object, int uploadResult, long cache_item_id, boolean has_more) {
		saveFailJob(e);
		return false;
	}

	public void onStart(int initStatus) {
	}

	public boolean isRetryable() {
		return false;
	}

	/**
	 * Shared by every call on this instance; in this class only uploadItems clears it, so at most
	 * one toast appears between resets.
	 */
	public boolean toastShown = false;

	protected void showErrorOnce(int res) {
		if (!toastShown) {
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(res),
					Toast.LENGTH_SHORT, 1);
			toastShown = true;
		}
	}

	protected boolean usesFailJob() {
		return false;
	}

	protected void saveFailJob(Object e) {
		if (e instanceof FailJob && usesFailJob()) {
			FailJobProcessor failJobProcessor = ProcessorFactory.getProcessor(FailJobProcessor.class);
			FailJob job = (FailJob) e;
			// The id returned by the store is kept on the job so that removeFailJob can later
			// delete that exact record.
			job.setFail_job_id(failJobProcessor.addFailJob(job));
		}
	}

	protected void removeFailJob(E e) {
		if (e instanceof FailJob && usesFailJob()) {
			FailJob job = (FailJob) e;
			long failJobId = job.getFail_job_id();
			FailJobProcessor failJobProcessor = ProcessorFactory.getProcessor(FailJobProcessor.class);
			failJobProcessor.removeFailJob(failJobId);
			// Zero marks the job as no longer stored.
			job.setFail_job_id(0);
		}
	}

	protected <T extends ServerEntityResponse> void handleResponse(T response, int responseCode, boolean throwException) {
		if (response != null) {
			// When throwException is false, the error status is not forwarded, but the status "23"
			// check below still runs.
			if (throwException && response instanceof BaseServerResponse)
				NewBaseProcessor.handleErrorStatus((BaseServerResponse) response, responseCode);
			String status = response.getStatus();
			if (String.valueOf(23).equals(status)) {
				showErrorOnce(R.string.share_accept_error_gag);
				return;
			}
		}
	}

}
