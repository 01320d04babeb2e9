/*
 * Runs the logout screen, which shows the stored user id, a password that is masked or shown
 * according to a saved eye state, a remember-password checkbox, a reset-password link and a logout
 * button. Logout calls GDLoginOutUtils.DoLoginOut on GDMainUiActivity's executor. Then LoaSameStep
 * unbinds the service, rewrites PID, ischeck and iszdlj in the "GDSDKCDCLogs" preferences and
 * finishes. Reset password opens a browser page built from the stored WLAN user and AC IPs. If
 * either IP is missing, it first checks with the server, which may show an error alert through
 * m_Handler instead.
 */
package com.zalvilio.xjhui;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.loginUtils.GDDefaultUtils;
import com.zalvilio.xjhui.loginUtils.GDLoginOutUtils;
import com.zalvilio.xjhui.loginUtils.GDLoginParams;
import com.zalvilio.xjhui.noactivity.GDAuthCode;
import com.zalvilio.xjhui.noactivity.GDAuthCore;
import com.example.portalgd_gd_lib.R;

@SuppressLint("NewApi")
public class GDLoginOutActivity extends Activity implements View.OnClickListener {

	private ImageView me_loginout_back_iv;
	private TextView me_loginout_user_et;
	private TextView me_loginout_pwd_et;
	private ImageView me_loginout_eye_iv;
	private CheckBox me_login_out_checkbox;
	private TextView me_loginout_resetpwd;
	private Button me_loginout_button;
	/**
	 * Always equals the checkbox state. LoaSameStep reads it to decide whether PID is kept or
	 * cleared.
	 */
	private boolean islogin_check;
	/**
	 * Opened in initdata and reused by the eye click and LoaSameStep, so initdata must run before
	 * any click is handled.
	 */
	SharedPreferences m_SP;
	private ProgressDialog progressDialog;
	/**
	 * Static reference to the live instance. onDestroy clears it only if it still points at this
	 * one, so a newer instance is not wiped by an older one closing.
	 */
	public static Context mContext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_login_out);
		mContext=this;
		
		me_loginout_back_iv = (ImageView) findViewById(R.id.me_loginout_back_iv);
		initback();
		me_loginout_user_et = (TextView) findViewById(R.id.me_loginout_user_et);
		me_loginout_pwd_et = (TextView) findViewById(R.id.me_loginout_pwd_et);
		me_loginout_eye_iv = (ImageView) findViewById(R.id.me_loginout_eye_iv);
		me_login_out_checkbox = (CheckBox) findViewById(R.id.me_login_out_checkbox);
		me_loginout_resetpwd = (TextView) findViewById(R.id.me_loginout_resetpwd);
		me_loginout_button = (Button) findViewById(R.id.me_loginout_button);
		// initdata sets the checkbox before initonclick attaches its listener, so restoring the
		// saved state does not go through the listener.
		initdata();
		initonclick();
	}

	private void initdata() {
		m_SP = getSharedPreferences("GDSDKCDCLogs", MODE_PRIVATE);
		String user_name = m_SP.getString("UID", null);
		// An empty result means no portal password is stored, and the code then falls back to the
		// PID preference.
		xjhui_password = m_SP.getString("portal_user_password", "");
		me_loginout_user_et.setText(user_name);
		islogin_check=m_SP.getBoolean("ischeck", false);//默认false
		me_login_out_checkbox.setChecked(islogin_check);
			// LOAeyeischeck true means the password is shown in plain text. False, the default,
			// shows the dot mask.
			if(m_SP.getBoolean("LOAeyeischeck", false)){//眼睛状态
				me_loginout_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_unvisible_eye);
				if("".equals(xjhui_password)){
					me_loginout_pwd_et.setText(GDPreferencesUtils.getString(GDLoginOutActivity.this, "PID", ""));
				}else{
					me_loginout_pwd_et.setText(xjhui_password);
				}
				
			}else{
				me_loginout_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_visible_eey);
				// onClick detects the masked state by looking for a run of eight of these dots, so
				// the mask must stay at least that long.
				me_loginout_pwd_et.setText("···············");
			}
	}

	private void initonclick() {
		me_loginout_eye_iv.setOnClickListener(this);
		me_loginout_resetpwd.setOnClickListener(this);
		me_loginout_button.setOnClickListener(this);
	
		me_login_out_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					islogin_check=isChecked;
				}else{
					islogin_check=isChecked;
				}
			}
		});
		
	}

	/**
	 * Set once in initdata and read by the eye click and LoaSameStep.
	 */
	String xjhui_password;
	private void initback() {
		me_loginout_back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GDLoginOutActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.me_loginout_eye_iv){//点击眼睛
			if(me_loginout_pwd_et.getText().toString().contains("········")){
				me_loginout_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_unvisible_eye);
				if("".equals(xjhui_password)){
					me_loginout_pwd_et.setText(GDPreferencesUtils.getString(GDLoginOutActivity.this, "PID", ""));
				}else{
					me_loginout_pwd_et.setText(xjhui_password);
				}
				// commit writes synchronously, so the eye state is saved before the next screen
				// reads it.
				m_SP.edit().putBoolean("LOAeyeischeck", true).commit();
			}else{
				me_loginout_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_visible_eey);
				me_loginout_pwd_et.setText("···············");
				m_SP.edit().putBoolean("LOAeyeischeck", false).commit();
			}
		}
		if(v.getId()==R.id.me_loginout_resetpwd){//忘记密码
			toUpdatePwd(GDLoginOutActivity.this, m_Handler);
		}
		if(v.getId()==R.id.me_loginout_button){//退出
			loginoutAction();
		}
		
	}

	//退出登录
	private void loginoutAction() {
		// The loading dialog is shown on the UI thread, the network logout runs in the background,
		// and the result comes back as a boxed Integer to onPostExecute.
		AsyncTask<Object, Object, Object> task=new AsyncTask<Object, Object, Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading();//loading
			}
			@Override
			protected Object doInBackground(Object... params) {
				String ticket = GDPreferencesUtils.getString(GDLoginOutActivity.this, GDConstant.TICKET, "");
				Logger.write("GDSDKCDCLogs", "GDLoginOutActivity  loginoutAction");
				int ticketGeneq = GDLoginOutUtils.DoLoginOut(1, ticket,GDLoginOutActivity.this);
				// A first result of 200 or 13 triggers exactly one repeat with the same ticket,
				// and the second result is what gets returned. For example, 13 then 0 leads to a
				// plain LoaSameStep.
				if(ticketGeneq == 200||ticketGeneq == 13){
					ticketGeneq = GDLoginOutUtils.DoLoginOut(1, ticket,GDLoginOutActivity.this);
				}
				return ticketGeneq;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				hideLoading();//请求完成hideloading
				int ticketGeneq = Integer.parseInt(result.toString());
				// Whatever the code, every branch ends in LoaSameStep, so the screen always
				// closes. A result of 14 first removes the stored login data. Any code other than
				// 0 or 14 resets SID to "0" and preTimeMillis to 0.
				if(ticketGeneq == 0){
					LoaSameStep();
				}else if(ticketGeneq == 14){
					GDLoginOutUtils.logoutRemoveSPdata(GDLoginOutActivity.this);
					LoaSameStep();
				}else{
					GDPreferencesUtils.putString(GDLoginOutActivity.this, "SID", "0");//清空SID
					GDPreferencesUtils.putLong(GDLoginOutActivity.this, "preTimeMillis", (long)0);//清空preTimeMillis
					LoaSameStep();
				}
			}
		};
		// On API 9 and above the task uses GDMainUiActivity's shared executor, and older devices
		// fall back to execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
			task.executeOnExecutor(GDMainUiActivity.executorService);  
		    } else {  
		    	task.execute();  
		    }
	}

	protected void LoaSameStep() {
		Toast.makeText(GDLoginOutActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
		//解绑数据连通服务
		GDMainUiActivity.unBindService();
		//退出后保存SP
		SharedPreferences.Editor sp_edit = getSharedPreferences("GDSDKCDCLogs", MODE_PRIVATE).edit();
		// When the box is checked, PID is either rewritten with its current value (if there is no
		// portal password) or replaced by the portal password. When it is unchecked, PID is
		// cleared.
		if(islogin_check){
			if("".equals(xjhui_password)){
				sp_edit.putString("PID", GDPreferencesUtils.getString(GDLoginOutActivity.this, "PID", ""));
			}else{
				sp_edit.putString("PID", xjhui_password);
			}
		}else{
			sp_edit.putString("PID", "");
		}
		sp_edit.putBoolean("ischeck", islogin_check);//登录输入框是否勾选记住密码
		// iszdlj is always set to false on logout.
		sp_edit.putBoolean("iszdlj", false);
		// The commit runs before finish so the next login screen reads the new values.
		sp_edit.commit();
		GDLoginOutActivity.this.finish();
	}
	

	private void alert(String msg) {
		Shows.alert(GDLoginOutActivity.this, "天翼校园客户端", msg);
	}
	
	/**
	 * 重置密码界面(连接AC时:更新密码的URL)
	 */
	public void toUpdatePwd(final Context context , final Handler handler){
		
		// Both IPs must be non-null for the URL to be built directly. If either is null, the code
		// checks with the server first.
		String _wlanuserIp = GDPreferencesUtils.getString(context, GDConstant.WLANUSERIP, null);
		String _wlanAcIp = GDPreferencesUtils.getString(context, GDConstant.WLANACIP, null);
		//没有连接AC,去服务器判断是否可以重置密码
		if(_wlanuserIp == null || _wlanAcIp == null){
			AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loading();
				}
				
				@Override
				protected Object doInBackground(Object... params) {
					//判断是否在线，不在线则重新获取可用的服务地址
					boolean m_isOnLine = GDAuthCore.isOnLine("LOAudpwd",GDLoginOutActivity.this);
					// When the device is not online, a usable service address is fetched before
					// the reset check runs.
					if (!m_isOnLine) {// 如果并没有在线，
						GDLoginParams.getUseFulurl(GDLoginOutActivity.this);
					}
					//判断密码状态，是否允许重置密码
					return GDDefaultUtils.isWlanUserIpMissing(GDLoginOutActivity.this);
				}
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					hideLoading();
					String result1 = result+"";
					// The Boolean result is compared through its string form. True shows the
					// description for code 201 in an alert. False re-reads both IPs, because the
					// background calls may have stored them, and opens the page only if both are
					// now present; otherwise nothing is shown.
					if(result1.equals("true")){
						//设置回调信息
						sendMsg(GDAuthCode.getErrorDesc(201));
					}else{
						String _wlanuserIp = GDPreferencesUtils.getString(context, GDConstant.WLANUSERIP, null);
						String _wlanAcIp = GDPreferencesUtils.getString(context, GDConstant.WLANACIP, null);
						if(_wlanuserIp!=null && _wlanAcIp!=null){
							//组装URL
							String pwdUrl = "http://pwdreset.example:10001/dc/password.jsp?wlanuserip=%S&wlanacip=%S";
							// Java's %S upper-cases each argument as it is inserted into the URL.
							String updatePwdUrl = String.format(pwdUrl, _wlanuserIp,_wlanAcIp );
							Logger.write("GDSDKCDCLogs"," updatePwdUrl : "+updatePwdUrl);
							Intent intent =  new Intent();
							// A VIEW intent with an http URI hands the page to whichever app
							// handles web links.
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(updatePwdUrl);
							intent.setData(content_url);
							context.startActivity(intent);
						}
					}
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
				task.executeOnExecutor(GDMainUiActivity.executorService);  
	        } else {  
	        	task.execute();  
	        }
        }else{
	        	//组装URL
				String pwdUrl = "http://pwdreset.example:10001/dc/password.jsp?wlanuserip=%S&wlanacip=%S";
				String updatePwdUrl = String.format(pwdUrl, _wlanuserIp,_wlanAcIp );
				// The leading "0" in this log line marks the direct path, where both IPs were
				// already stored.
				Logger.write("GDSDKCDCLogs","0 updatePwdUrl : "+updatePwdUrl);
				Intent intent =  new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(updatePwdUrl);
				intent.setData(content_url);
				context.startActivity(intent);
        }
	}

	protected void hideLoading() {
		// The dialog is dismissed but kept, so loading can show it again.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	protected void loading() {
		// The dialog is created lazily once and reused. It cannot be dismissed by touching outside
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("通讯中，请稍后.");
		}
		progressDialog.show();
	}
	private void sendMsg(String msg) {
		// Posting through m_Handler makes the alert run on the main thread, where the handler was
		// created, even when sendMsg is called from a task callback.
		Message m = new Message();
		m.what = GDConstant.Handler_ShowMessage;
		m.obj = msg;
		m_Handler.sendMessage(m);
	}
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GDConstant.Handler_ShowMessage) {
				// Any exception from building the alert, such as a null msg.obj, is printed
				// instead of being thrown.
				try {
					alert(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

}
