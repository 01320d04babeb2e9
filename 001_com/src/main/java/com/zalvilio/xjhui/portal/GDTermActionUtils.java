/*
 * Sends logout requests for the stored user on background tasks, then updates saved preferences on
 * the main thread according to the returned code. Each method reads "ticket" and "UID" from
 * preferences and passes them to GDTermUtils.doTerm with a reason. If the first call returns 200
 * or 13, the call is repeated once. Each method then handles the final code differently: it may
 * save a timestamp, clear stored login data, broadcast a state change or unbind the service. The
 * static field lets only one click-triggered task run at a time.
 */
package com.zalvilio.xjhui.portal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.zalvilio.msgs.Shows;
import com.zalvilio.util.GDHelper;
import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.GDLoginOutActivity;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;

@SuppressLint("NewApi")
public class GDTermActionUtils {
	/**
	 * Non-null while a click-triggered task is in flight; reset to null in onPostExecute and
	 * onCancelled so a later click can start a new task.
	 */
	private static AsyncTask<Object,Object,Object> ClickTerm_Task = null;
	
	/**
	 * Stores the current wall-clock milliseconds under key "sCTT"; in this class it is called only
	 * after result code 0 or 14.
	 */
	public static void saveCurrentTermTime(Context context){
		GDPreferencesUtils.putLong(context, "sCTT", System.currentTimeMillis());
	}
	
	/**
	 * Always uses reason 1, then blocks the calling thread in get() until the background work has
	 * finished.
	 */
	public static void FirstTermAction(final Context context){
		AsyncTask<Object,Object,Object> FistLogin_Task = new AsyncTask<Object,Object,Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				String Ticket = GDPreferencesUtils.getString(context, "ticket", "");
				String UserID = GDPreferencesUtils.getString(context, "UID", "");
			
				GDLogger.write("GDSDKCDCLogs", "FirstTermAction 登录前先调用下线接口 reason : 1");
				// A result of 200 or 13 triggers exactly one repeat with the same arguments, and
				// the second result is final: 200 then 0 yields 0, while 200 then 200 yields 200.
				int resultcode = GDTermUtils.doTerm(context, 1, UserID, Ticket);
				if(resultcode == 200 || resultcode == 13){
					resultcode = GDTermUtils.doTerm(context, 1, UserID, Ticket);
				}
				return resultcode;
			}
					
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The result is the Integer returned by doInBackground, so toString plus parseInt
				// recovers the code.
				int resultcode = Integer.parseInt(result.toString());
				
				GDLogger.write("GDSDKCDCLogs", "FirstTermAction 调用下线接口，返回码是 ： " + resultcode);
				// Only codes 0 and 14 save the time and clear the flag; any other code changes
				// nothing here.
				if(resultcode == 0 || resultcode == 14){
					saveCurrentTermTime(context);
					GDEveryThingsUtils.ClearisDoTerm(context);
				}
			}
		};
		// On newer SDKs the task runs on the executor shared through GDMainUiActivity instead of
		// the default one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			FistLogin_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
		}else{
			FistLogin_Task.execute();
		}
		try {
			FistLogin_Task.get();
		} catch (InterruptedException e) {
			// Restores the interrupt status so code further up can still see it.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			GDLogger.write("GDSDKCDCLogs", e, "FirstTermAction Exception");
		}
	}
	
	/**
	 * A call made while a task is already running only shows the loading text again and starts
	 * nothing new. fromwhere picks the follow-up: 1 broadcasts a state change, 2 finishes the
	 * logout activity.
	 */
	public static void ClickTermAction(final Context context,final GDHelper helper, final int fromwhere,final boolean iscandozdcl){
		if(ClickTerm_Task != null){
			helper.showLoading("通讯中，请稍后...");
		}else{
			/**
			 * 点击下线按钮task
			 */
			ClickTerm_Task = new AsyncTask<Object,Object,Object>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					helper.showLoading("通讯中，请稍后...");
				}
				
				@Override
				protected Object doInBackground(Object... params) {
					String Ticket = GDPreferencesUtils.getString(context, "ticket", "");
					GDLogger.write("GDSDKCDCLogs", "ClickTermAction 用户手动点击下线按钮，fromwhere : " + fromwhere);
					GDLogger.write("GDSDKCDCLogs", "fromwhere == 1，来自主界面的下线按钮");
					GDLogger.write("GDSDKCDCLogs", "fromwhere == 2，来自退出账号的下线按钮");
					String UserID = GDPreferencesUtils.getString(context, "UID", "");				
					int resultcode = GDTermUtils.doTerm(context, 1, UserID, Ticket);
					if(resultcode == 200 || resultcode == 13){
						resultcode = GDTermUtils.doTerm(context, 1, UserID, Ticket);
					}
					return resultcode;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					helper.hideLoading();
					int resultcode = Integer.parseInt(result.toString());
					GDLogger.write("GDSDKCDCLogs", "ClickTermAction resultcode : " + resultcode);
					
					// Code 0 saves the time. Code 14 saves the time and removes stored login data.
					// Any other code resets SID to "0" and preTimeMillis to 0.
					if(resultcode == 0){
						saveCurrentTermTime(context);
					}else if(resultcode == 14){
						saveCurrentTermTime(context);
						GDEveryThingsUtils.logoutRemoveSPdata(context);
					}
					else{
						GDPreferencesUtils.putString(context, "SID", "0");
			    		GDPreferencesUtils.putLong(context, "preTimeMillis", 0);
					}
					
					// The toast, the flag reset and the service unbind run whatever the result
					// code was.
					Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
					GDPreferencesUtils.putBoolean(context, "iscandozdcl", false);
					//调用解绑服务
					GDMainUiActivity.unBindService();
			
					// Cleared at this point so the next ClickTermAction call builds a fresh task.
					ClickTerm_Task = null;
					if(fromwhere == 1){
						Shows.setBroadcasts(context, "com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "STATE_CHANGED");
					}
					if(fromwhere == 2){
						((Activity)GDLoginOutActivity.mContext).finish();
					}
				}
				
				@Override
				protected void onCancelled() {
					helper.hideLoading();
					ClickTerm_Task = null;
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				ClickTerm_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
			}else{
				ClickTerm_Task.execute();
			}
		}
	}
	
	/**
	 * Runs without waiting, and the caller's reason goes to both doTerm calls. Every reason except
	 * 2 broadcasts a state change, and reasons 2, 5 and 7 unbind the service. For example, reason
	 * 5 does both, while reason 2 only unbinds.
	 */
	public static void doTermAction(final Context context,final int reason){
		AsyncTask<Object,Object,Object> Clickterm_Task = new AsyncTask<Object,Object,Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				String Ticket = GDPreferencesUtils.getString(context, "ticket", "");
				GDLogger.write("GDSDKCDCLogs", "doTermAction reason : " + reason);
				String UserID = GDPreferencesUtils.getString(context, "UID", "");
				int resultcode = GDTermUtils.doTerm(context, reason, UserID, Ticket);
				if(resultcode == 200 || resultcode == 13){
					resultcode = GDTermUtils.doTerm(context, reason, UserID, Ticket);
				}
				return resultcode;
			}
					
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				int resultcode = Integer.parseInt(result.toString());
				GDLogger.write("GDSDKCDCLogs", "doTermAction resultcode : " + resultcode);
				
				if(resultcode == 0){
					saveCurrentTermTime(context);
				}else if(resultcode == 14){
					saveCurrentTermTime(context);
					GDEveryThingsUtils.logoutRemoveSPdata(context);
				}else{
					GDPreferencesUtils.putString(context, "SID", "0");
	    		GDPreferencesUtils.putLong(context, "preTimeMillis", 0);
				}
				
				if(reason != 2){
					Shows.setBroadcasts(context, "com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "STATE_CHANGED");
				}
				
				if(reason == 2 || reason == 5 || reason == 7){
					//调用解绑服务
					GDMainUiActivity.unBindService();
				}
			}
		};
		// Unlike the other methods, this one has no SDK check and always uses the shared executor.
		Clickterm_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
	}
	
	/**
	 * Always uses reason 1 and does no broadcast, unbind or time save. Code 0 changes nothing, 14
	 * removes stored login data, and any other code resets SID and preTimeMillis.
	 */
	public static void doPortalDestroyAction(final Context context){
		AsyncTask<Object,Object,Object> FistLogin_Task = new AsyncTask<Object,Object,Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				String Ticket = GDPreferencesUtils.getString(context, "ticket", "");
				String UserID = GDPreferencesUtils.getString(context, "UID", "");

				int resultcode = GDTermUtils.doTerm(context, 1, UserID, Ticket);
				if(resultcode == 200 || resultcode == 13){
					resultcode = GDTermUtils.doTerm(context, 1, UserID, Ticket);
				}
				return resultcode;
			}
					
			@Override
			protected void onPostExecute(Object result) {
				int resultCode = Integer.parseInt(result.toString());
				GDLogger.write("GDSDKCDCLogs", "doPortalDestroyAction resultCode : " + resultCode);
				if(resultCode != 0){
					if(resultCode == 14){
						GDEveryThingsUtils.logoutRemoveSPdata(context);
					}else{
			    		GDPreferencesUtils.putString(context, "SID", "0");
			    		GDPreferencesUtils.putLong(context, "preTimeMillis", 0);
					}
				}
			}
		};
		FistLogin_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
	}
}
