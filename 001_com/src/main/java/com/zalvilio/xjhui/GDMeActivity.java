/*
 * Provides the "me" menu, where each row opens another screen. The login-account row chooses
 * between the logged-out and login screens using the static islogin flag. The static mContext and
 * mTvLoginAccount let updateState be called statically while an instance exists. onResume calls it
 * too. updateState marks the client logged in only when the network type is 4, the network is a
 * portal network and the stored SID is not "0". In every other case showLogoutView clears the
 * account text and resets islogin.
 */
package com.zalvilio.xjhui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.GDPreferencesUtils;
import com.example.portalgd_gd_lib.R;

public class GDMeActivity extends Activity implements View.OnClickListener {
	private ImageView mIvBack;
	private LinearLayout meLlLoginAccount;
	/**
	 * Static so the static updateState and showLogoutView can write it; cleared again in
	 * onDestroy.
	 */
	private static TextView mTvLoginAccount;
	private LinearLayout mLlLoginSetting;
	private LinearLayout mLlModifyPassword;
	private LinearLayout mLlHelpGuide;
	private LinearLayout mLlPreventBrokenNetwork;
	private LinearLayout mLlFeedback;
	/**
	 * true from onCreate until onDestroy of an instance.
	 */
	public static boolean isOpen = false;
	public static Context mContext;
	/**
	 * Changed only by updateState and showLogoutView, so it reflects the last state check, not a
	 * live value.
	 */
	private static boolean islogin = false;//判断客户端是否登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_me);
		isOpen = true;
		mContext = GDMeActivity.this;
		mIvBack = (ImageView) findViewById(R.id.me_back_iv);
		meLlLoginAccount = (LinearLayout) findViewById(R.id.ll_me_login_account);
		mTvLoginAccount = (TextView) findViewById(R.id.tv_me_login_account);
		mLlLoginSetting = (LinearLayout) findViewById(R.id.ll_me_login_setting);
		mLlModifyPassword = (LinearLayout) findViewById(R.id.ll_me_modify_password);
		mLlHelpGuide = (LinearLayout) findViewById(R.id.ll_me_help_guide);
		mLlPreventBrokenNetwork = (LinearLayout) findViewById(R.id.ll_me_prevent_broken);
		mLlFeedback = (LinearLayout) findViewById(R.id.ll_me_feedback);

		mIvBack.setOnClickListener(this);
		meLlLoginAccount.setOnClickListener(this);
		mLlLoginSetting.setOnClickListener(this);
		mLlModifyPassword.setOnClickListener(this);
		mLlHelpGuide.setOnClickListener(this);
		mLlPreventBrokenNetwork.setOnClickListener(this);
		mLlFeedback.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		updateState();
	}
	
	@Override
	protected void onDestroy() {
		isOpen = false;
		// Clears the statics only if they still point at this instance, so a newer instance that
		// registered first keeps its references.
		if (mContext == this) {
			mContext = null;
			mTvLoginAccount = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The ids are distinct, so at most one of these independent checks matches a click.
		if (v.getId() == R.id.me_back_iv) {
			finish();
		}

		if (v.getId() == R.id.ll_me_login_account) {
			if(islogin){//如果客户端显示登录，则跳转到已登录界面
				startActivity(new Intent(GDMeActivity.this, GDLoginOutActivity.class));
			}else{//否则跳转到登录界面
				startActivity(new Intent(GDMeActivity.this, GDLoginActivity.class));				
			}
		}
		if (v.getId() == R.id.ll_me_login_setting) {
			startActivity(new Intent(GDMeActivity.this, GDLoginSettingActivity.class));
		}
		if (v.getId() == R.id.ll_me_modify_password) {
			startActivity(new Intent(GDMeActivity.this, GDModifyPasswordActivity.class));
		}
		if (v.getId() == R.id.ll_me_help_guide) {
			startActivity(new Intent(GDMeActivity.this, GDHlepGuideActivity.class));
		}
		if (v.getId() == R.id.ll_me_prevent_broken) {
			startActivity(new Intent(GDMeActivity.this, GDPreventBrokenNetworkActivity.class));
		}

		if (v.getId() == R.id.ll_me_feedback) {
			startActivity(new Intent(GDMeActivity.this, GDFeedbackAndAdviceActivity.class));		
		}		
	
	}
	
	/**
	 * 更新登录状态。
	 */
	public static void updateState(){
		// With no open instance, islogin keeps its previous value.
		if (mContext == null) {
			return;
		}
		if(GDMyTools.getNetWorkType(mContext)==4){// wifi状态
			if (GDPreferencesUtils.getBoolean(mContext, "isPortalNetwork")) {//如果是portal网络
				//SID表示客户端登录状态，为0表示未登录
				if(GDPreferencesUtils.getString(mContext, "SID", "0").equals("0")){
					showLogoutView();					
				}else{
					// Shows the stored UID as the account name. mTvLoginAccount is set whenever
					// mContext is, since onCreate assigns both.
					mTvLoginAccount.setText(GDPreferencesUtils.getString(mContext, "UID", ""));
					islogin = true;
				}
			} else {//如果是非portal
				showLogoutView();
			}

		}else{//非wifi
			showLogoutView();
		}
	}
	
	public static void showLogoutView(){
		// Guarded because this public static method can run after onDestroy has cleared the view.
		if (mTvLoginAccount != null) {
			mTvLoginAccount.setText("");
		}
		islogin = false;
	}
}
