/*
 * Opens a conversation by marking it disabled and handing it to UploadManager for deletion while a
 * spinner dialog is shown. The class is itself the upload listener, and its result callback closes
 * the spinner. When the conversation's top-up value is positive, ConversationAction handles the
 * same intent first. The progress dialog is built once per instance and reused.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class ConversationOpenAction implements UploadListener,IntentHandler {
	
	/**
	 * Bound to the main looper, so the dismiss posted from onResult runs on the UI thread whatever
	 * thread reports the result.
	 */
	private Handler handler =new Handler(Looper.getMainLooper());
	private Runnable dismissRunnable = new Runnable(){
		@Override
		public void run() {
			dismissProgress();		
		}
	};
	@Override
	public void handle(Intent i, Context context, Object adapter) {
		if(i.hasExtra("conversation")){
			CacheConversation cacheConversation = (CacheConversation) i.getSerializableExtra("conversation");
			if(cacheConversation.getTopUp()>0){
				new ConversationAction().handleIntent(i, context, adapter);				
			}
			
			// The flag is set on the object taken from the intent, which is then passed to
			// deleteContents.
			cacheConversation.disabled =true;
			List<Object> data = new ArrayList<Object>();	
			data.add(cacheConversation);
			this.showProgress(context,context.getResources().getString(R.string.loading_please_wait), ProgressDialog.STYLE_SPINNER, true);
			UploadManager.getInstance().deleteContents(data,this);
		}
	}
	@Override
	public void onProgress(int progress) {
		
	}

	@Override
	public void onResult(int code) {

		// Every result code, success or failure, only closes the spinner.
		handler.post(dismissRunnable);
	}

	private ProgressDialog progressDialog;

	private ProgressDialog createProgressDialog(Context context,int iStyle) {
		// Style, max and listener are applied only when the dialog is first built; later
		// showProgress calls change only cancelability and message.
		if (null == this.progressDialog) {
			this.progressDialog = AppDelegate.getInstance().createProgressDialog(context);
			this.progressDialog.setProgressStyle(iStyle);
			this.progressDialog.setMax(100);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		return this.progressDialog;
	}

	public void dismissProgress() {
		if (null != this.progressDialog)
			this.progressDialog.dismiss();
	}

	public void showProgress(Context context,String message, int iStyle, boolean cancelable) {
		ProgressDialog progress = createProgressDialog(context,iStyle);
		progress.setCancelable(cancelable);
		progress.setMessage(message);
		// Show is skipped when the dialog is already visible, so repeated calls just update the
		// message.
		if (!progress.isShowing())
			progress.show();
	}
}
