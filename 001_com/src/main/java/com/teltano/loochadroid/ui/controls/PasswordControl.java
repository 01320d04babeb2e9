/*
 * Resets an account password from a phone number, an SMS verification code and a new password
 * entered twice. The get-code button starts a countdown and runs ValidateCodeTask, which asks
 * AccountProcessor for a code and, in some cases, reports it through onValidateCodeReceived. That
 * call either fills in the code field or reveals a tip view. The submit button runs validateForm,
 * which copies the inputs into the phone, validateCode and password fields, and then
 * ResetPasswordTask sends them. Both tasks reduce the outcome to a status string ("0" for success,
 * "-1" for a connection failure, a server code from HttpRequestStatusException, or null), which
 * onPostExecute turns into a toast; on success the account is marked logged out and the host
 * activity finishes with RESULT_OK.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

import java.net.ConnectException;

public class PasswordControl extends RCRelativeLayout implements ValidateCodeListener {

	private EditText phoneInput;

	EditText validateCodeInput;
	private IdentifyCodeButton getCodeButton;
	private EditText passwordInput;
	private EditText confirmInput;
	private Button submitButton;

    View tipView;

	String phone;
	String validateCode;
	String password;

	private CustomProgressDialog progressDialog;

    @Override
    public void onValidateCodeReceived(final String code) {
        // The work is posted through tipView with a 1000 ms delay, so it runs on the view's
        // thread. An empty code reveals the tip, while a non-empty one is typed into the code
        // field.
        if(TextUtils.isEmpty(code)){
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(View.VISIBLE);
                    // Slides the tip from 30 px above its place down to it over 1.5 s with a
                    // bounce.
                    final TranslateAnimation mAnimation = new TranslateAnimation(0, 0, -30, 0);
                    mAnimation.setDuration(1500);
                    mAnimation.setInterpolator(new BounceInterpolator());
                    tipView.startAnimation(mAnimation);
                }
            }, 1000);
        }else {
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    validateCodeInput.setText(code);
                }
            }, 1000);
        }
    }


    /**
     * Takes no params; it reads the phone, password and validateCode fields that validateForm
     * filled in just before.
     */
    private class ResetPasswordTask extends
			AsyncLoadTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception that is neither HttpRequestStatusException nor ConnectException leaves
			// this null. parseInt(null) then throws NumberFormatException in onPostExecute, which
			// shows the generic rest_fail toast.
			String statusCode = null;
			try {
				AccountProcessor.getInstance().resetPassword(phone, password,
						validateCode);
				statusCode = String.valueOf(0);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					statusCode = ((HttpRequestStatusException) e).getStatusCode();
				} else if (e instanceof ConnectException) {
					statusCode = String.valueOf(-1);
				}
			}
			return statusCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getProgressDialog().dismiss();
			try {
				// Maps status to a message: 2003 gives err_validate_code, 2004 gives
				// err_validate_code_expire, 2005 gives prompt_pwd_input, 2001 gives
				// user_unexist_failed, and -1 gives the network error.
				switch (Integer.parseInt(result)) {
				case 2003:// 验证码错误
					ApplicationUtil.showToast(getContext().getString(
							R.string.err_validate_code), Toast.LENGTH_SHORT, 1);
					break;
				case 2004:
					ApplicationUtil.showToast(getContext().getString(
							R.string.err_validate_code_expire),
							Toast.LENGTH_SHORT, 1);
					break;
				case -1:
					ApplicationUtil.showToast(getContext().getString(
							com.xinli.portalclient.R.string.network_error_try_later));
					break;
				case 2005:
					ApplicationUtil.showToast(getContext().getString(
							R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
					break;
				case 2001:
					ApplicationUtil.showToast(AppContext.getInstance().getString(
							R.string.user_unexist_failed), Toast.LENGTH_SHORT,
							1);
					break;
				// Only status 0 goes on to onResetSuccess.
				case 0:
					ApplicationUtil.showToast(getContext().getString(R.string.rest_success),
							Toast.LENGTH_SHORT, 1);
					onResetSuccess();
					break;
				// Any other numeric status, for example 500, shows rest_fail.
				default:
					ApplicationUtil.showToast(getContext().getString(R.string.rest_fail),
							Toast.LENGTH_SHORT, 1);
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ApplicationUtil.showToast(getContext().getString(R.string.rest_fail),
						Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * Requests a verification code for the phone passed as params[0] and hands any result to the
	 * listener.
	 */
	private class ValidateCodeTask extends
			AsyncLoadTask<String, Void, String> {
		private ValidateCodeListener listener;

		public ValidateCodeTask(ValidateCodeListener listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			String statusCode;
			try {
				String phone = params[0];
				VerifyCode verifyCode = AccountProcessor.getInstance().requestVerifyCode(
						1, phone);
				// The listener fires when the server sent a non-empty code, or when cityId parses
				// to a number from 57 to 69 inclusive. In that second case the code is empty and
				// the tip shows instead. cityId is parsed only when the code is empty; a
				// non-numeric value throws, which is caught below, giving a null status.
				if (verifyCode != null
						&& (!TextUtils.isEmpty(verifyCode.code) || (Integer
								.valueOf(verifyCode.cityId) >= 57 && Integer
								.valueOf(verifyCode.cityId) <= 69))
						&& listener != null) {
					listener.onValidateCodeReceived(verifyCode.code);
				}
				// Returns "0" whenever the request returned without an exception, even if the
				// listener was not called.
				statusCode = String.valueOf(0);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					statusCode = ((HttpRequestStatusException) e).getStatusCode();
				} else if (e instanceof ConnectException) {
					statusCode = String.valueOf(-1);
				} else {
					statusCode = null;
				}
			}
			return statusCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Unlisted numeric codes, for example 2003, show no toast. A null status shows
				// get_validate_code_fail.
				switch (Integer.parseInt(result)) {
				case 0:
					ApplicationUtil.showToast(getContext().getString(
							R.string.get_validate_code_success),
							Toast.LENGTH_SHORT, 1);
					break;
				case 2002:
					ApplicationUtil.showToast(getContext().getString(
							R.string.dont_get_code_too_often),
							Toast.LENGTH_SHORT, 1);
					break;
				case 2001:
					ApplicationUtil.showToast(getContext().getString(
							R.string.user_unexist_failed), Toast.LENGTH_SHORT,
							1);
					// For 2001 and 6, clearInputs also cancels the countdown, so the button can be
					// used again at once.
					clearInputs();
					break;
				case 6:
					ApplicationUtil.showToast(getContext().getString(
							R.string.prompt_phonenumber_input_format),
							Toast.LENGTH_SHORT, 1);
					clearInputs();
					break;
				case -1:
					ApplicationUtil.showToast(getContext().getString(
							com.xinli.portalclient.R.string.network_error_try_later));
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ApplicationUtil.showToast(getContext().getString(
						R.string.get_validate_code_fail), Toast.LENGTH_SHORT, 1);
			}
		}
	}

	public PasswordControl(Context context) {
		super(context);
        initViews(context);
	}

	public PasswordControl(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context);
	}

	public PasswordControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initViews(context);
	}

	@Override
	public void initViews(Context context) {
        super.initViews(context);
        tipView = findViewById(R.id.id_tip);
		phoneInput = (EditText) findViewById(R.id.id_campus_phone);
		validateCodeInput = (EditText) findViewById(R.id.id_campus_validate_code);
		getCodeButton = (IdentifyCodeButton) findViewById(R.id.get_validate_code);
		passwordInput = (EditText) findViewById(R.id.id_campus_register_pwd);
		confirmInput = (EditText) findViewById(R.id.id_campus_confirm_pwd);
		submitButton = (Button) findViewById(R.id.id_campus_register);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForm()) {
					submitReset();
				}
			}
		});
		getCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // When offline, only a toast shows; no countdown starts and no request is sent.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtil.showToast(getContext(), getContext().getString(com.xinli.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                } else {
                    // A request goes out only for a non-empty phone, but focus moves to the code
                    // field either way.
                    if (validatePhone()) {
                        requestValidateCode(phone, PasswordControl.this);
                    }
                    validateCodeInput.requestFocus();
                }
			}
		});
	}

	boolean validateForm() {
		// Checks run in this order: phone, code, password pattern, confirmation present,
		// confirmation equal. The first failure shows its toast and returns false.
		boolean formValidated = false;
		if (validatePhone()) {
			validateCode = validateCodeInput.getText().toString().trim();
			if (validateCode == null || "".equals(validateCode)) {
				ApplicationUtil.showToast(
						PasswordControl.this.getContext().getString(
								R.string.prompt_validate_code_input),
						Toast.LENGTH_SHORT, 1);
			} else {
				password = passwordInput.getText().toString().trim();
				String confirmPwd = confirmInput.getText().toString().trim();
				// The password must be non-empty and fully match BroadcastActions.passwordPattern.
				if (password == null || "".equals(password)
						|| !password.matches(BroadcastActions.passwordPattern)) {
					ApplicationUtil.showToast(getContext().getString(R.string.prompt_pwd_input),
							Toast.LENGTH_SHORT, 1);
				} else if (confirmPwd == null || "".equals(confirmPwd)) {
					ApplicationUtil.showToast(
							getContext().getString(R.string.prompt_pwd_confirm),
							Toast.LENGTH_SHORT, 1);
				} else if (confirmPwd == null || !confirmPwd.equals(password)) {
					ApplicationUtil.showToast(getContext().getString(R.string.prompt_pwd_notsame),
							Toast.LENGTH_SHORT, 1);
					// On a mismatch only the confirmation field is cleared, so the user retypes
					// just that field.
					confirmInput.setText("");
				} else {
					formValidated = true;
				}
			}
		}
		return formValidated;
	}

	boolean validatePhone() {
		// Stores the trimmed phone in the field that both tasks read; the only check is that it is
		// non-empty.
		phone = phoneInput.getText().toString().trim();
		if (phone == null || "".equals(phone)) {
			ApplicationUtil.showToast(getContext().getString(R.string.prompt_phonenumber_input),
					Toast.LENGTH_SHORT, 1);
		} else {
			return true;
		}
		return false;
	}

	void requestValidateCode(String phone, ValidateCodeListener listener) {
		// The countdown starts before the request is sent, so it runs even when the request fails,
		// unless clearInputs cancels it.
		getCodeButton.startCountdown(60, 1, 0, 0L, 1000L,
				PasswordControl.this.getContext().getString(R.string.hint_get_identify));
		new ValidateCodeTask(listener).execute(2, new String[] { phone });
	}

	CustomProgressDialog getProgressDialog() {
		// Spinner dialog created on first use and reused across resets.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getContext().getString(R.string.send_rest_info));
		}
		return progressDialog;
	}

	private ResetPasswordTask resetTask;

	void submitReset() {
		// A new task starts only when none exists or the last one has finished, so repeated taps
		// during a reset send nothing.
		if (resetTask == null
				|| resetTask.getStatus() == AsyncLoadTask.Status.FINISHED) {
			resetTask = new ResetPasswordTask();
			resetTask.execute(2, new String[0]);
		}
	}

	void onResetSuccess() {
		AccountManager.setLoggedIn(false);
		// setResult and finish are posted to the submit button's message queue rather than called
		// directly from onPostExecute.
		submitButton.post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				Activity activity = ((Activity) PasswordControl.this
						.getContext());
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_reset_body;
	}

	void clearInputs() {
		// Clears only the password field, leaving phone and code, and stops the countdown.
		passwordInput.setText("");
		getCodeButton.cancelCountdown();
	}
}
