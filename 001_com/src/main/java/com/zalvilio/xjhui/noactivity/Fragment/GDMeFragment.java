/*
 * Shows the user's "me" screen, where the account shown, the login or logout target and password
 * changes depend on stored network and login state. Each create and resume runs changepage, which
 * fills the account text from shared preferences and sets the static islogin flag. initphonenum
 * may then start one background check that can only clear that text and flag. The password change
 * opens a browser URL built from the stored client and AC IPs; if either is missing, it first runs
 * a background lookup behind a progress dialog and reports failure through m_Handler. The context
 * and text view are static so the static methods can reach them, which means onCreate must run
 * before changepage or initphonenum.
 */
package com.zalvilio.xjhui.noactivity.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.GDCheckNetActivity;
import com.zalvilio.xjhui.GDHlepGuideActivity;
import com.zalvilio.xjhui.GDLoginActivity;
import com.zalvilio.xjhui.GDLoginOutActivity;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.loginUtils.GDDefaultUtils;
import com.zalvilio.xjhui.loginUtils.GDLoginParams;
import com.zalvilio.xjhui.loginUtils.GDWifiDefaultUtils;
import com.zalvilio.xjhui.noactivity.GDAuthCode;
import com.zalvilio.xjhui.noactivity.GDAuthCore;
import com.example.portalgd_gd_lib.R;

public class GDMeFragment extends Activity implements View.OnClickListener {
	/**
	 * Created on the main thread, so alerts posted by sendMsg from any callback are shown there;
	 * messages with other what codes are passed to the base class only.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GDConstant.Handler_ShowMessage) {
				alert(msg.obj.toString());
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * True from the end of onCreate until onDestroy; public so other classes can test whether this
	 * screen is alive.
	 */
	public static boolean isMeOpen = false;
	/**
	 * Set in onCreate and read by the static methods, so those methods rely on an instance having
	 * been created first.
	 */
	private static Context context;
	private static TextView me_loginnum_tv;
	/**
	 * Written by changepage and by the background check's onPostExecute, and read by onClick to
	 * choose between the logout and login screens.
	 */
	static boolean islogin = false;
	private LinearLayout me_loginnum_ll, me_resetpwd_ll, me_hlepguide_ll;

	private ProgressDialog progressDialog;
	private ImageView me_back_iv;
	/**
	 * Sets islogin to true only when the network type is 4, the stored SID differs from OFFLINE
	 * and a non-empty WIFISSID is stored; every other path clears the text and sets false. For
	 * example, type 4, SID "123" and SSID "abc" shows the stored UID, while any other network type
	 * shows nothing.
	 */
	protected static void changepage() {
		if (GDMyTools.getNetWorkType(context) == 4) {

			SharedPreferences sp = context.getSharedPreferences("GDSDKCDCLogs",
					Activity.MODE_PRIVATE);
			// A missing SID reads as "0", so only an exact OFFLINE value takes this branch.
			if (sp.getString("SID", "0").equals(GDConstant.OFFLINE)) {
				me_loginnum_tv.setText("");
				islogin = false;
			} else {
				
				// A session SID without a stored SSID still counts as logged out.
				if(GDPreferencesUtils.getString(context, GDConstant.WIFISSID, "").equals("")){
					Logger.write("GDSDKCDCLogs", "333"+"哒");
					me_loginnum_tv.setText("");
					islogin = false;
				}else{
					String username = sp.getString("UID", null);
					me_loginnum_tv.setText("" + username);
					islogin = true;
				}
			}
		} else {
			me_loginnum_tv.setText("");
			islogin = false;
		}
	}



	@Override
	public void onResume() {
		// Runs before super.onResume so the status is refreshed each time the user comes back, for
		// example from the login or logout screen.
		initphonenum();
		super.onResume();

	}

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_me);
		// Must be assigned before changepage below, which reads the static context.
		context = this;

		me_loginnum_tv = (TextView) findViewById(R.id.me_loginnum_tv);
		me_loginnum_ll = (LinearLayout) findViewById(R.id.me_loginnum_ll);
		me_resetpwd_ll = (LinearLayout) findViewById(R.id.me_resetpwd_ll);
		me_hlepguide_ll = (LinearLayout) findViewById(R.id.me_hlepguide_ll);
		me_back_iv = (ImageView) findViewById(R.id.me_back_iv);
		me_loginnum_ll.setOnClickListener(this);
		me_resetpwd_ll.setOnClickListener(this);
		me_hlepguide_ll.setOnClickListener(this);
		me_back_iv.setOnClickListener(this);

		changepage();

		isMeOpen = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isMeOpen = false;
	}

	/**
	 * Non-null while a check is running; initphonenum skips starting another, and both
	 * onPostExecute and onCancelled reset it so later resumes can check again.
	 */
	private static AsyncTask<Object, Object, Object> check_Task = null;

	public static void initphonenum() {
		changepage();// 处理连接加载状态
		try {
			// Exceptions are logged and swallowed so onResume still finishes.
			if (GDConstant.Version&& check_Task == null) {
				if (GDCheckNetActivity.isWIFIConnect(context)) {
				 dosomethingInFrgment();
				}
			}
		} catch (Exception e) {
			Logger.write("GDSDKCDCLogs",
					"MeFragment dosomethingInFrgment Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	}

	@SuppressLint("NewApi")
	private static void dosomethingInFrgment() {
		// The result starts true and only a false result changes the UI, so this check can log the
		// user out on screen but never mark them logged in.
		check_Task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				boolean bbb =true;
				
				boolean onok = GDAuthCore.isOnLine("MFdstif",context);
				Logger.write("GDSDKCDCLogs", "998 MeFragment onok : " +onok);

				// By its code, isOnLine returns true when the device is not on the school Wi-Fi.
				if(onok){
				
					if(GDMyTools.getNetWorkType(context) == 4){
						//Wifi网络
						if (GDWifiDefaultUtils.ishaveNet(context)) {
							if(!GDWifiDefaultUtils.ishaveSpAndSsid(context)){
								bbb=false;
							}
						}else{
							bbb=false;
						}

					}else{
						//非wifi网络
						bbb=false;
					}
					
				}else{
					// In this branch the result stays true, so the display is left as changepage
					// set it.
					boolean isschoolwifi = GDDefaultUtils.isschoolwifi(context);
					if(!isschoolwifi){
						GDLoginParams.getUseFulurl(context);
					}
				}


				return bbb;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The result is the Boolean returned above, so parsing its text gives back the
				// same value.
				boolean aaa = Boolean.parseBoolean(result.toString());
				Logger.write("GDSDKCDCLogs", "998 MeFragment bbb : " +aaa);
				if(!aaa){
					me_loginnum_tv.setText("");
					islogin = false;
				}
				check_Task = null;
			}

			@Override
			protected void onCancelled() {
				check_Task = null;
			}
		};
		// Runs on the shared GDMainUiActivity executor on newer releases and on AsyncTask's
		// default executor otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			check_Task.executeOnExecutor(GDMainUiActivity.executorService);
		} else {
			check_Task.execute();
		}

	}
	

	@Override
	public void onClick(View v) {

		// Separate if blocks; each view has its own id, so one click takes at most one branch.
		if (v.getId() == R.id.me_loginnum_ll) {
			if (islogin) {
				startActivity(new Intent(this, GDLoginOutActivity.class));
			} else {
				startActivity(new Intent(this, GDLoginActivity.class));
			}
		}
		if (v.getId() == R.id.me_resetpwd_ll) {
			Logger.xjhui_write("haha", "修改密码");
			toUpdatePwd(this, m_Handler);
		}
		if (v.getId() == R.id.me_hlepguide_ll) {
			startActivity(new Intent(this, GDHlepGuideActivity.class));
		}
		if (v.getId() == R.id.me_back_iv) {
			finish();
		}

	}


	private void alert(String message) {
		Shows.alert(this, "天翼校园客户端", message);

	}
	@SuppressLint("NewApi")
	public  void toUpdatePwd(Context context, Handler m_Handler) {

		String clientip = GDPreferencesUtils.getString(context,
				GDConstant.WLANUSERIP, null);
		String nasip = GDPreferencesUtils.getString(context,
				GDConstant.WLANACIP, null);
		Logger.xjhui_write("haha", "clientip : "+clientip);
		Logger.xjhui_write("haha", "nasip : "+nasip);
		if (clientip != null && nasip != null) {
			String updatePwdUrl = String
					.format("http://auth.example:10001/dc/password.jsp?wlanuserip=%S&wlanacip=%S",
							clientip, nasip);
			Logger.write("GDSDKCDCLogs", "0 updatePwdUrl : " +updatePwdUrl);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(updatePwdUrl);
			intent.setData(uri);
			context.startActivity(intent);
		} else {
			AsyncTask<Object, Object, Object> noclientiptask = new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Shows the spinner on the UI thread before the background work; onPostExecute
					// hides it.
					loading();
				}

				@Override
				protected Object doInBackground(Object... params) {

					// Uses this activity rather than the context parameter for the online check.
					boolean onok = GDAuthCore.isOnLine("MFUDpwd",GDMeFragment.this);
					if (!onok) {
						GDLoginParams.getUseFulurl(context);
					}
					return GDDefaultUtils.isWlanUserIpMissing(context);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);

					hideLoading();
					// String concatenation turns a null result into "null", which falls into the
					// else branch.
					if (("" + result).equals("true")) {
						{
							String errorDesc = GDAuthCode
									.getErrorDesc(201);
							// Posts through m_Handler so the description of code 201 appears as an
							// alert.
							sendMsg(errorDesc);
						}

					} else {
						// Read again because the background step may have stored the IPs; if
						// either is still null, nothing opens and no message is shown.
						String clientip = GDPreferencesUtils.getString(
								context, GDConstant.WLANUSERIP, null);
						String nasip = GDPreferencesUtils.getString(context,
								GDConstant.WLANACIP, null);

						if (clientip != null && nasip != null) {
							String updatePwdUrl = String
									.format("http://auth.example:10001/dc/password.jsp?wlanuserip=%S&wlanacip=%S",
											clientip, nasip);
							Logger.write("GDSDKCDCLogs", " updatePwdUrl : " + updatePwdUrl);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(updatePwdUrl);
							intent.setData(uri);
							context.startActivity(intent);
						}

					}
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				noclientiptask.executeOnExecutor(GDMainUiActivity.executorService);
			} else {
				noclientiptask.execute();
			}
		}
	}
	private void sendMsg(String errorDesc) {
		Message msg = new Message();
		msg.what = GDConstant.Handler_ShowMessage;
		msg.obj = errorDesc;
		m_Handler.sendMessage(msg);
	}
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	protected void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Any exception thrown while showing the dialog is swallowed.
	 */
	private void showProgress() {
		try {

			loading();

		} catch (Exception e) {
		}

	}

	/**
	 * Creates one dialog lazily and reuses it on later calls; touches outside it do not close it.
	 */
	protected void loading() {
		{
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("通讯中，请稍后.");
			}
			progressDialog.show();
		}

	}




	
}
