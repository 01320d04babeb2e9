/*
 * Refreshes notices when handled. A background task requests notices from the server without
 * touching the intent, and its result code picks the follow-up. On success the processor's notices
 * are written to the writable database, the held notice is cleared and notice type 2 is disabled
 * in MessageNoticeManager. On a network failure a toast is shown using the application context.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.vr.R;

import java.net.ConnectException;

public class SyncNoticeHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		// All feedback comes from the task's onSyncResult, so handle returns without waiting.
		new SyncNoticeTask().execute(2, new Integer[0]);
	}


	private static class SyncNoticeTask extends LoochaAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// The varargs array is cast to Integer[], and syncNotices does not read its
			// parameters.
			return syncNotices((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSyncResult((Integer) result);
		}

		/**
		 * Returns 0 once requestNotices(false) returns, and -1 when it throws one of the three
		 * network exceptions. Any other exception is not caught here.
		 */
		protected Integer syncNotices(Integer... params) {
			try {
				NoticeProcessor.getInstance().requestNotices(false);
				return 0;
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}
			return -1;
		}

		/**
		 * A result of 0 runs the database update, the clear and the disable in that order, and any
		 * exception is printed without a toast. A result of -1 shows network_error_try_later, and
		 * any other value shows operation_fail.
		 */
		protected void onSyncResult(Integer result) {
			if (result == 0) {
				try {
					SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
					NoticeProcessor.getInstance().updateDatabase(db);
					NoticeProcessor.getInstance().setNotice((Notice) null);
					MessageNoticeManager.getInstance().disableTypes(new int[]{2});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (result == -1) {
				ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.operation_fail, Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
			}
		}
	}
}
