/*
 * A RelativeLayout form that binds a phone number through AccountProcessor.bindMobile: the user
 * asks for a verification code, enters it with a password, and submits. initViews must run first,
 * because it inflates the layout, sets the view fields and attaches the click listeners. onClick
 * checks the network and then either starts GetValidateCodeTask, which may pass a code back
 * through onValidateCodeReceived, or runs checkInput and then BindMobileTask. The check methods
 * fill the phone, password and code fields on the UI thread, and BindMobileTask reads them in the
 * background. A successful bind saves the number, starts BindMobileSync and notifies the parent
 * tab and bindCallback.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.BindMobileSync;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class BindAccountControl extends RelativeLayout implements View.OnClickListener , ValidateCodeListener {
	protected Button registerButton;
	private CheckBox userGroupCheckBox;
	private EditText phoneInput;
	EditText validateCodeInput;
	private EditText passwordInput;
	private IdentifyCodeButton validateCodeButton;
	/**
	 * Held weakly, so this control does not keep the tab reachable. get() may return null, which
	 * is why it is checked before refreshBindState.
	 */
	WeakReference<TabBindControl> parentTab;
	private CustomProgressDialog progressDialog;
	View tipView;
	private View bindPhoneGroup;
	/**
	 * Set by checkPhoneNumber. Together with password and validateCode, which checkInput sets, it
	 * is what BindMobileTask sends and what saveMobile stores on success.
	 */
	String phoneNumber;
	String password;
	String validateCode;
	/**
	 * The last bind request; startBind reads its status so that only one runs at a time.
	 */
	private BindMobileTask bindTask;
	BindCallback bindCallback;

	@Override
	public void onValidateCodeReceived(final String code) {
		// GetValidateCodeTask.doInBackground calls this off the UI thread, so both branches post
		// their view work to tipView rather than touching views directly, and each waits 1000 ms
		// first.
		if (TextUtils.isEmpty(code)) {
			// 没有拿到验证码时显示提示
			tipView.postDelayed(new Runnable() {
				@Override
				public void run() {
					tipView.setVisibility(VISIBLE);
					// Slides the tip 30 px down into place with a bounce over 1.5 s.
					TranslateAnimation translateAnimation = new TranslateAnimation(0F, 0F, -30F, 0F);
					translateAnimation.setDuration(1500);
					translateAnimation.setInterpolator(new BounceInterpolator());
					tipView.startAnimation(translateAnimation);
				};
			}, 1000);
		} else { // 验证码自动填入
			tipView.postDelayed(new Runnable() {
				@Override
				public void run() {
					validateCodeInput.setText(code);
				}
			}, 1000);
		}
	}

	public interface BindCallback {
		public void onBindSuccess();
	}

	public BindAccountControl(Context context) {
		super(context);
	}

	public BindAccountControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentView(TabBindControl view) {
		parentTab = new WeakReference<TabBindControl>(view);
	}

	public void initViews() {
		// Attaches the inflated layout to this view. The constructors inflate nothing, so this
		// must run before any click, setBindImgViewVisibility call or task result.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_register_new_body, this, true);
		tipView  = findViewById(R.id.id_tip);
		passwordInput = (EditText) findViewById(R.id.id_campus_register_pwd);
		registerButton = (Button) findViewById(R.id.id_campus_register);
		// The register layout is reused for binding: the user-group box, the bind-phone group and
		// two register-only views are hidden, and the button is given the bind title.
		userGroupCheckBox = (CheckBox) findViewById(R.id.id_show_comment_user_group);
		userGroupCheckBox.setVisibility(View.GONE);
		phoneInput = (EditText) findViewById(R.id.id_campus_phone);
		validateCodeInput = (EditText) findViewById(R.id.id_campus_validate_code);
		validateCodeButton = (IdentifyCodeButton) findViewById(R.id.get_validate_code);
		bindPhoneGroup = findViewById(R.id.id_bind_phone_number_group);
		bindPhoneGroup.setVisibility(View.GONE);
		findViewById(R.id.id_campus_register_id).setVisibility(View.GONE);
		findViewById(R.id.id_campus_count_registed).setVisibility(View.GONE);
		registerButton.setText(R.string.bind_mobile);
		registerButton.setOnClickListener(this);
		validateCodeButton.setOnClickListener(this);
	}

	public void setBindCallback(BindCallback callback) {
		bindCallback = callback;
	}

	public void setBindImgViewVisibility(int visibility) {
		bindPhoneGroup.setVisibility(visibility);
	}

	/**
	 * Reads and trims the phone field into phoneNumber. Only emptiness is checked here; a bad
	 * format comes back from the server as status 6.
	 */
	private boolean checkPhoneNumber() {
		boolean isPass = true;
		phoneNumber = phoneInput.getText().toString().trim();
		if (phoneNumber == null || "".equals(phoneNumber)) {
			isPass = false;
			ToastUtil.show(getContext(), getResources().getString(R.string.prompt_phonenumber_input), 0, 1);
		}
		return isPass;
	}

	public void startBind() {
		// A new request starts only when none exists or the last one has FINISHED, so taps while a
		// bind is running are ignored.
		if (bindTask == null || bindTask.getStatus() == com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask.Status.FINISHED) {
			bindTask = new BindMobileTask();
			bindTask.execute(2, new String[0]);
		}
	}

	// 获取验证码
	private void requestValidateCode(String phoneNumber, ValidateCodeListener listener) {
		// The countdown starts before the request is sent. The 2000, 6, 469 and 470 results stop
		// it through resetValidateCode.
		validateCodeButton.startCountdown(60, 1, 0, 0L,
				1000L, getContext().getString(R.string.hint_get_identify_short));
		GetValidateCodeTask getValidateCodeTask = new GetValidateCodeTask(listener);
		getValidateCodeTask.execute(2, phoneNumber);
	}

	/**
	 * 获取验证码异步任务
	 */
	private class GetValidateCodeTask extends AsyncLoadTask<String, Void, String> {

		private ValidateCodeListener listener;

		public GetValidateCodeTask(ValidateCodeListener listener) {
			this.listener = listener;
		}

		@Override

		protected String doInBackground(String... params) {
			String message = null;
			try {
				// params[0] is the id sent to getVerifyCode.
				String id = params[0];
				VerifyCode verifyCode = AccountProcessor.getInstance().getVerifyCode(2, id);
				// The listener is called when a code came back, or when cityId parses to a value
				// from 57 to 69 even though the code is empty; the empty code makes
				// onValidateCodeReceived show the tip. For example, an empty code with cityId "60"
				// shows the tip. With cityId "abc", Integer.valueOf throws, message stays null,
				// and onPostExecute shows get_validate_code_fail.
				if (verifyCode != null && (!TextUtils.isEmpty(verifyCode.code)
						|| Integer.valueOf(verifyCode.cityId).intValue() >= 57
						&& Integer.valueOf(verifyCode.cityId).intValue() <= 69)) {
					if (listener != null) {
						listener.onValidateCodeReceived(verifyCode.code);
					}
				}
				// Any call that returns counts as 0, even when the listener was not called.
				message = String.valueOf(0);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other exception leaves message null.
				if (e instanceof HttpRequestStatusException) {
					message = ((HttpRequestStatusException) e).getStatusCode();
				} else if (e instanceof ConnectException) {
					message = String.valueOf(-1);
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or non-numeric result throws NumberFormatException and ends in the fail
				// toast below. A number without a case, such as 2003, shows nothing, because this
				// switch has no default.
				switch (Integer.parseInt(result)) {
					case -1:
						ToastUtil.show(AppContext.getInstance(), com.xinli.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
						break;
					case 0:
						ToastUtil.show(AppContext.getInstance(),
								R.string.get_validate_code_success, 0, 1);
						break;
					case 2000:
						ToastUtil.show(AppContext.getInstance(),
								com.teltano.loochadroid.R.string.register_textview_occupied, 0, 1);
						resetValidateCode();
						break;

					case 2002:
						ToastUtil.show(AppContext.getInstance(),
								R.string.dont_get_code_too_often, 0, 1);
						break;
					case 6:
						ToastUtil.show(AppContext.getInstance(),
								R.string.prompt_phonenumber_input_format, 0, 1);
						resetValidateCode();
						break;
					case 469:
					    ToastUtil.show(AppContext.getInstance(),R.string.user_bind_mobile_has_been_account,0,1);
						resetValidateCode();
						break;
					case 470:
						ToastUtil.show(AppContext.getInstance(),R.string.bind_has_bind_mobile,0,1);
						resetValidateCode();
						break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtil.show(AppContext.getInstance(),
						R.string.get_validate_code_fail, 0, 1);

			}
		}
	}

	/**
	 * Creates the dialog once and reuses it on later calls.
	 */
	protected void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Used after the 2000, 6, 469 and 470 code results: it empties the password field and stops
	 * the countdown started in requestValidateCode.
	 */
	void resetValidateCode() {
		passwordInput.setText("");
		validateCodeButton.cancelCountdown();
	}

	@Override
	public void onClick(View v) {
		// Both buttons need a connection. Without one, only the toast appears and no field check
		// runs.
		if (!NetworkUtils.isNetworkConnected(getContext())) {
			ToastUtil.show(getContext(),
					getContext().getString(com.xinli.portalclient.R.string.network_error_try_later),
					Toast.LENGTH_SHORT);
			return;
		}
		if (v.getId() == R.id.get_validate_code) {
			if (checkPhoneNumber()) {
				requestValidateCode(phoneNumber, this);
			}
		} else if (v.getId() == R.id.id_campus_register) {
			if (checkInput()) {
				startBind();
			}
		}

	}

	/**
	 * Also fills validateCode and password, which BindMobileTask reads, so it must succeed before
	 * startBind. The code is checked before the password, so at most one toast appears. The
	 * password must match BroadcastActions.passwordPattern.
	 */
	protected boolean checkInput() {
		boolean result = false;
		boolean isPass = true;
		if (checkPhoneNumber()) {
			validateCode = validateCodeInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			if (validateCode == null || "".equals(validateCode)) {
				isPass = false;
				ToastUtil.show(getContext(),
						getResources().getString(R.string.prompt_validate_code_input), 0, 1);
			} else {
				// An empty password and one that fails the pattern share the same prompt.
				if (password == null || "".equals(password) || (!password.matches(BroadcastActions.passwordPattern))) {
					isPass = false;
					ToastUtil.show(getContext(),
							getResources().getString(R.string.prompt_pwd_input), 0, 1);
				}
			}
			if (isPass) {
				result = true;
			}
		}
		return result;
	}

	private class BindMobileTask extends AsyncLoadTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. hideProgress at the start of
			// onPostExecute closes the dialog for every result.
			showProgress(getContext().getString(R.string.send_bind_mobile_info));
		}

		@Override
		protected String doInBackground(String... params) {
			String message = null;
			try {
				// Reads the fields checkInput set. A request that returns is success (0). A failure
				// gives the server code, -1 without connection, or null for any other error, which
				// ends in the bind_mobile_failed toast.
				AccountProcessor.getInstance().bindMobile(phoneNumber, password, validateCode);
				message = String.valueOf(0);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					message = ((HttpRequestStatusException) e).getStatusCode();
				} else if (e instanceof ConnectException) {
					message = String.valueOf(-1);
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgress();
			try {
				// Uses the same mapping as for codes, plus the bind-specific results 2003, 2004
				// and 2005. Unlike GetValidateCodeTask, this switch has a default, so every
				// unlisted number, and a null result through the catch, shows bind_mobile_failed.
				switch (Integer.parseInt(result)) {
					case -1:
						ToastUtil.show(AppContext.getInstance(), com.xinli.portalclient.R.string.network_error_try_later, 0);
						break;
					case 0:
						ToastUtil.show(AppContext.getInstance(), R.string.bind_mobile_success, Toast.LENGTH_SHORT, 1);
						// Only this case stores the number and starts BindMobileSync, and both
						// happen before the tab and the callback are told.
						AccountManager.saveMobile(phoneNumber);
						new BindMobileSync().start();
						if (parentTab != null && parentTab.get() != null) {
							parentTab.get().refreshBindState();
						}
						if (bindCallback != null) {
							bindCallback.onBindSuccess();
						}
						break;
					case 2000:
						ToastUtil.show(AppContext.getInstance(), R.string.bind_mobile_occupied, Toast.LENGTH_SHORT, 1);
						break;
					case 2003:
						ToastUtil.show(AppContext.getInstance(), R.string.err_validate_code, Toast.LENGTH_SHORT, 1);
						break;
					case 2004:
						ToastUtil.show(AppContext.getInstance(), R.string.err_validate_code_expire, Toast.LENGTH_SHORT, 1);
						break;
					case 2005:
						ToastUtil.show(AppContext.getInstance(), R.string.prompt_pwd_input, Toast.LENGTH_SHORT, 1);
						break;
					case 6:
						ToastUtil.show(AppContext.getInstance(), R.string.prompt_phonenumber_input_format,
								Toast.LENGTH_SHORT, 1);
						break;
					case 469:
						ToastUtil.show(AppContext.getInstance(), R.string.user_bind_mobile_has_been_account,Toast.LENGTH_SHORT,1);
						break;
					case 470:
						ToastUtil.show(AppContext.getInstance(), R.string.bind_has_bind_mobile,Toast.LENGTH_SHORT,1);
						break;
					default:
						ToastUtil.show(AppContext.getInstance(), R.string.bind_mobile_failed, Toast.LENGTH_SHORT, 1);
						break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtil.show(AppContext.getInstance(), R.string.bind_mobile_failed, Toast.LENGTH_SHORT, 1);
			}
		}
	}
}
