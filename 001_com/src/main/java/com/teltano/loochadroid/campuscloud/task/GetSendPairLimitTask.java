/*
 * Works out a random pair limit in the background behind a cancellable progress dialog, then opens
 * the pair-ball editor or shows a toast. onPreExecute shows the dialog. doInBackground runs
 * fetchPairLimit, which reads a "min,max" range from word message 2, picks a limit in that range
 * and stores it in CampusSettings.countZ. onPostExecute passes the result code (0 success, 2
 * connection failure, 1 anything else) to showPairResult. Any dismissal of the dialog, including
 * the one in showPairResult, asks for the task to be cancelled through onDismiss.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPairBallEditor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.WordMessage;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.Random;

public class GetSendPairLimitTask extends AsyncTasks.LoochaAsyncTask implements DialogInterface.OnDismissListener {
	/**
	 * Holds the latest result code. It is reset to 1 before each run and set from the result in
	 * showPairResult.
	 */
	private int status = 1;
	private int minLimit = 0;
	private int maxLimit = 100;
	/**
	 * Starts at 100 and changes only after a word message has been parsed.
	 */
	private int pairLimit = maxLimit;
	CustomProgressDialog progressDialog;
	/**
	 * Weak, so a pending task does not keep the context alive. Each use checks for null and skips
	 * the UI step if it is gone.
	 */
	private WeakReference<Context> contextRef;

	public GetSendPairLimitTask(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	protected void onPreExecute() {
		status = 1;
		Context context = contextRef.get();
		if(context != null) {
			// The dialog is built once per task instance and reused if onPreExecute runs again.
			if (progressDialog == null) {
				progressDialog = new CustomProgressDialog(context);
				progressDialog.setOnDismissListener(this);
				progressDialog.setCancelable(true);
				progressDialog.setMessageRes(R.string.str_process_now);
			}
			progressDialog.show();
		}
	}


	@Override
	protected Object doInBackground(Object[] objects) {
		return fetchPairLimit((String[])objects);
	}

	@Override
	protected void onPostExecute(Object result) {
		showPairResult((Integer)result);
	}


	protected Integer fetchPairLimit(String... params) {
		try {
			WordMessage bean =
					ProcessorFactory.getProcessor(SpaceMessageCache.class)
							.getWordMessage(2);
			if (bean != null) {
				// The message must hold at least two comma-separated values. Index 1 is read
				// without a length check.
				String []limits = bean.message.split(",");
				minLimit = ConvertUtil.stringToInt(limits[0]);
				maxLimit = ConvertUtil.stringToInt(limits[1]);
				// The upper bound is exclusive. For example "10,20" gives nextInt(10) + 10, which
				// is 10 to 19. Equal bounds pass 0 to nextInt, and nextInt throws on that.
				pairLimit = new Random().nextInt(maxLimit - minLimit) + minLimit;
				CampusSettings.countZ = pairLimit;
				return 0;
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			// Only a connection failure maps to 2, the network-error toast. HTTP errors and a null
			// message fall through to 1, the pair reminder toast.
			return 2;
		} catch (HttpRequestStatusException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return 1;
	}


	protected void showPairResult(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		status = result;
		switch (status) {
		case 0:
			// The context may have been collected by now. In that case success launches nothing.
			Context context = contextRef.get();
			if(context != null) {
				Intent intent = new Intent(context, ActPairBallEditor.class);
				intent.putExtra("space_type", String.valueOf(0));
				intent.putExtra("message_type", String.valueOf(14));
				intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
				intent.putExtra("send_selection", "selection_image");
				CampusActivityManager.launchIntent(context, intent);
			}
			break;
		case 2:
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			break;
		default:
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.pair_boll_remind),Toast.LENGTH_SHORT, 1);
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every dismissal, whether the user cancels the dialog or showPairResult closes
		// it.
		super.cancel(true);
	}
}
