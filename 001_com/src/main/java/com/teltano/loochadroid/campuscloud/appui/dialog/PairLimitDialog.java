/*
 * A `BaseCloseDialog` with its own message text and its own request. Instead of the base class's
 * cloud post it calls `BlockListProcessor.updateBlock`, and it tags its callbacks with code 1 so a
 * shared `Callback` can tell the two dialogs apart.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.net.ConnectException;

public class PairLimitDialog extends BaseCloseDialog { 

	private static final String TAG5 = PairLimitDialog.class.getSimpleName(); 

	public PairLimitDialog(Context context, Callback callback, Object param) {
		super(context, callback, param);
	}

	@Override
	protected void createDialog() {
		super.createDialog();
		// Runs inside the superclass constructor, after the base dialog is built, replacing the
		// message the base class set.
		dialog.setMessageRes(R.string.your_current_accost_is_closed_need_open);
	}

	@Override
	protected void submitDisable() {
		// Same progress-then-callback flow as the base task, but with a different request.
		new PairLimitTask().execute();
	}

	@Override
	public void show() {
		dialog.show();
	}

	@Override
	protected int getResultCode() {
		return 1 ;
	}

	class PairLimitTask extends AsyncTask<Boolean, Integer, Integer>{

		@Override
		protected Integer doInBackground(Boolean... params) {
			return disablePairLimit(params) ;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			showResult(integer);
		}

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
		}

		protected Integer disablePairLimit(Boolean... params){
			// Stays -2 for `HttpRequestStatusException` and other `HttpException`s. It becomes 0
			// on success and -1 only for a `ConnectException`.
			Integer result = -2 ;
			try {
				ProcessorFactory.getProcessor(BlockListProcessor.class).updateBlock("0", String.valueOf(2), 1);
				result = 0 ;
			} catch (ConnectException e) {
				e.printStackTrace();
				result = -1 ;
			}catch (HttpRequestStatusException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Mirrors the base task's `showResult`: dismiss the shared progress dialog, then report
		 * with tag 1 and the constructor's `param`.
		 */
		protected void showResult(Integer state){
			getProgressDialog().dismiss();
			if (listener != null && listener.get() != null) {
				listener.get().onResult(getResultCode(), state, param);
			}
		}



	}

}
