/*
 * Lets the user change their login mobile number. Requesting a code validates the new number,
 * starts the button's countdown and runs RegisterCodeTask in the background. Submitting validates
 * phone, code and password in that order, stores them in fields, and passes them to the
 * presenter's modifyPassword. The submit button is enabled only while all three inputs are
 * non-empty.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ModifyMobilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PasswordModifyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IdleLoadingView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.VerifyCodeListener;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

/**
 * 修改登录手机号界面:<br/>
 * 输入合法的<b>手机号码</b>后,点击获取验证码<br/>
 * 返回的验证码会在1秒后自动填充到验证码框中<br/>
 * 点击提交,<b>参数:</b>包括密码,验证码,手机号
 */
public class ActModifyMobile extends ActSlidingBase<ModifyMobilePresenter<IdleLoadingView>> implements TextWatcher, View.OnClickListener,IdleLoadingView, VerifyCodeListener, IdentifyCodeButton.CountingFinishListener {
	private EditText passwordEdit;
	private EditText phoneEdit;
	private IdentifyCodeButton codeButton;
	View tipView;
	protected Button registerButton;
	EditText codeEdit;
	private String phoneNumber;
	private String verifyCode;

	private String password;

	@Override
	public void showTip(final String code) {
		if (TextUtils.isEmpty(code)) {
			tipView.postDelayed(new Runnable() {
				@Override
				public void run() {
					tipView.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(0, 0, -30, 0);
					animation.setDuration(1500);
					animation.setInterpolator(new BounceInterpolator());
					tipView.startAnimation(animation);
				}
			}, 1000);
		} else {
			tipView.postDelayed(new Runnable() {
				@Override
				public void run() {
					codeEdit.setText(code);
				}
			}, 1000);
		}
	}

	@Override
	public String getPageName() {
		return "P_8_4";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_modify_mobile);
		tipView = findViewById(R.id.id_tip);
		passwordEdit = (EditText) findViewById(R.id.id_campus_register_pwd);
		phoneEdit = (EditText) findViewById(R.id.id_campus_phone);
		codeEdit = (EditText) findViewById(R.id.id_campus_validate_code);
		codeButton = (IdentifyCodeButton) findViewById(R.id.get_validate_code);
		registerButton = (Button) findViewById(R.id.id_campus_register);
		codeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		codeButton.setCountingFinishListener(this);
		passwordEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		setTitleResource(R.string.modify_login_mobile);
		setPresenter(new PasswordModifyPresenter());
	}

	@Override
	public void onClick(View v) {
		// The network check comes first for both buttons. When offline, no statistics event is
		// recorded and no validation runs.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastHelper.showTextToast(this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			return;
		}
		if (v.getId() == R.id.get_validate_code) {
			StatisticsAgentUtil.onEvent(ActModifyMobile.this, "E_8_4_1");
			if (checkPhone()) {
				fetchVerifyCode(phoneNumber, this);
			}
		} else if (v.getId() == R.id.id_campus_register) {
			StatisticsAgentUtil.onEvent(ActModifyMobile.this, "E_8_4_2");
			if (checkForm()) {
				submitRegister();
			}
		}
	}

	/**
	 * @return true if phone is ok
	 */
	private boolean checkPhone() {
		boolean ok = false;
		// The trimmed number is stored in phoneNumber as a side effect. It must be 11 digits,
		// start with 1 and have a second digit from 3 to 9: "13812345678" passes and "12812345678"
		// fails. The user's current number is rejected.
		phoneNumber = phoneEdit.getText().toString().trim();
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			if (phoneNumber.matches("^[1][3-9]\\d{9}$")) {
				if (LoochaCookie.getUserMobile().equals(phoneNumber)) {
					ToastHelper.showTextToastWithDuration(this, getString(R.string.input_legal_account_duplicate), Toast.LENGTH_SHORT, 1);
				} else {
					// legal
					ok = true;
				}
			} else {
				ToastHelper.showTextToastWithDuration(this, getString(R.string.input_legal_account), Toast.LENGTH_SHORT, 1);
			}
		} else {
			ToastHelper.showTextToastWithDuration(this, getString(R.string.prompt_phonenumber_input), Toast.LENGTH_SHORT, 1);
		}
		return ok;
	}

	/**
	 * get verify code asynchronously
	 * 
	 * @param listener
	 */
	private void fetchVerifyCode(String mobile, VerifyCodeListener listener) {
		// The countdown starts before the request is sent. Failure statuses that call
		// resetPasswordField cancel it.
		codeButton.startCountdown(60, 1, 0, 0L, 1000L, getString(R.string.hint_get_identify_short));
		new RegisterCodeTask(listener).execute(2, new String[]{mobile});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String pwd = passwordEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}
	}

	/**
	 * This clears the password and stops the code countdown so the button can be pressed again.
	 */
	void resetPasswordField() {
		passwordEdit.setText("");
		codeButton.cancelCountdown();
	}

	@Override
	public void onCountingFinished() {
		// When the countdown ends, submit is disabled only if the code field is still blank after
		// trimming.
		codeEdit.post(new Runnable() {
			@Override
			public void run() {
				if (codeEdit != null && codeEdit.getText().toString().trim().length() == 0) {
					setRegisterEnabled(false);
				}
			}
		});
	}

	void setRegisterEnabled(boolean enabled) {
		registerButton.setEnabled(enabled);
	}

	/**
	 * @return true if all fields are valid
	 */
	protected boolean checkForm() {
		// Each check shows its own toast and stops at the first failure. On success, phoneNumber,
		// verifyCode and password are filled for submitRegister.
		boolean ok = false;
		if (checkPhone()) {
			verifyCode = codeEdit.getText().toString().trim();
			if (verifyCode == null || "".equals(verifyCode)) {
				ToastHelper.showTextToastWithDuration(this, getString(R.string.prompt_validate_code_input), Toast.LENGTH_SHORT, 1);
			} else {
				if(checkPassword()){
					ok=true;
				}
			}
		}
		return ok;
	}
	protected boolean checkPassword(){
		boolean ok=true;
		password = passwordEdit.getText().toString().trim();
		// The password must match the shared pattern in BroadcastActions as well as being
		// non-empty.
		if (password == null || "".equals(password) || !password.matches(BroadcastActions.passwordPattern)) {
			ToastHelper.showTextToastWithDuration(this, getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
			ok=false;
		}
		return ok;
	}
	/**
	 * This relies on the fields set by a successful checkForm, so it must run after it.
	 */
	public void submitRegister() {
		getPresenter().modifyPassword(password,verifyCode,phoneNumber);
	}

	// ------------------------------------------------------------------------------
  	// inner task
  	// ------------------------------------------------------------------------------
  	class RegisterCodeTask extends AsyncTasks.LoochaAsyncTask {

		private VerifyCodeListener listener;

  		public RegisterCodeTask(VerifyCodeListener listener) {
			this.listener = listener;
  		}

  		@Override
  		protected Object doInBackground(Object... request) {
  			return requestVerifyCode((String[]) request);
  		}

  		@Override
  		protected void onPostExecute(Object result) {
  			showResultMessage((String) result);
  		}

  		protected String requestVerifyCode(String... params) {
  			// The status is "0" whenever the request returns, even if code is null or showTip is
  			// not called. It is "-1" for connection and HTTP exceptions and the server's status
  			// code for status exceptions.
  			String status = null;
  			try {
  				String phone =  params[0];
				VerifyCode code = ProcessorFactory.getProcessor(AccountProcessor.class).getVerifyCode(4,phone);
  				if (code != null) {
  					// Because of ||, cityId is parsed only when code is empty. For cities 57 to 69
  					// inclusive, showTip then gets an empty code and shows the tip view.
  					if(!TextUtils.isEmpty(code.code) || (Integer.valueOf(code.cityId)>=57 && Integer.valueOf(code.cityId)<=69)){
						if (listener != null) {
							listener.showTip(code.code);
						}
					}
  				}
  				status = String.valueOf(0);
  			} catch (ConnectException e) {
  				e.printStackTrace();
  				status = String.valueOf(-1);
  			} catch (HttpException e) {
  				e.printStackTrace();
  				status = String.valueOf(-1);
  			} catch (HttpRequestStatusException e) {
  				e.printStackTrace();
  				status = e.getStatusCode();
  			}
  			return status;
  		}

  		protected void showResultMessage(String result) {
  			super.onPostExecute(result);
  			try {
  				// A null or non-numeric status throws NumberFormatException and falls to the
  				// generic failure toast.
  				int res = Integer.parseInt(result);
  				// Statuses not listed show nothing. 0 focuses the code field, and 2002 leaves the
  				// countdown running, while the other listed errors reset it.
  				switch (res) {
  				case 0:
					codeEdit.requestFocus();
  					ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.get_validate_code_success, Toast.LENGTH_SHORT, 1);
  					break;
				// 逻辑错误
  				case 6:
  					ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.prompt_phonenumber_input_format, Toast.LENGTH_SHORT, 1);
					resetPasswordField();
  					break;
				case 470:
					ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.bind_has_bind_mobile, Toast.LENGTH_SHORT, 1);
					resetPasswordField();
  					break;
				case 469:
					ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.user_bind_mobile_has_been_account, Toast.LENGTH_SHORT, 1);
					resetPasswordField();
  					break;
  				// connection error
				case -1:
  					ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
					resetPasswordField();
  					break;
  				case 2002:
  					ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.dont_get_code_too_often, Toast.LENGTH_SHORT, 1);
					break;
				case 2000:
					ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.register_textview_occupied, Toast.LENGTH_SHORT, 1);
					resetPasswordField();
					break;
				}
  			} catch (NumberFormatException e) {
  				e.printStackTrace();
  				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.get_validate_code_fail, Toast.LENGTH_SHORT, 1);
  			}
  		}
	}
}
