/*
 * Refreshes notice data from the server off the main thread and reports the outcome with a toast.
 * refresh calls NoticeProcessor.refreshData and turns the result into an Integer code. showResult
 * maps that code to a success, network-error or failure message.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;

public class RefreshDataAction extends Object implements
		IntentHandler {
	public RefreshDataAction() {
		super();
	}

	@Override
	public void handle(Intent intent, Context context, Object extra) {
		// The intent, context and extra are not used; every call starts a new task.
		new RefreshDataTask().execute(2, new Void[0]);

	}

	/**
	 * The class is static, so the task holds no reference to the caller, and toasts use the
	 * application instance.
	 */
	private static class RefreshDataTask extends AsyncTasks.LoochaAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return refresh((Void[])params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showResult((Integer)o);
		}

		// 0 on success, -1 on network error, otherwise the server status code
		protected Integer refresh(Void... params) {
			try {
				NoticeProcessor.getInstance().refreshData(true);
				return 0;
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
				return ConvertUtil.stringToInt(e.getStatusCode());
			}
			return -1;
		}

		protected void showResult(Integer result) {
			if(result.intValue() == 0){
				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.operation_success,0,1);
			}else if(result.intValue() == -1){
				ToastHelper.showToast(LoochaApplication.getInstance(),com.teltano.loochadroid.vr.R.string.network_error_try_later,0);
			}else{
				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.operation_fail,0,1);
			}
		}

	}

}
