/*
 * Validates a user id and a password pair and, when both pass, calls doSubmit, which does nothing
 * here, so an overriding class supplies the actual request. The id field accepts at most 12
 * characters through LengthInputFilter. finishWithAccount places userName and password in the host
 * activity's result intent, finishes the activity and asks ConnectionService to reconnect.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LengthInputFilter;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;

/**
 * 注册控制器. <br>
 * 主要提供： 注册咯.
 */
public class RegisterControl extends AbstractAsyncControl {
	protected EditText idInput;
	private EditText passwordInput;
	private EditText confirmInput;
	protected Button submitButton;
	private String userName;
	private String password;
	private CustomProgressDialog progressDialog;
	protected Handler handler = new Handler();

	public RegisterControl(Context context) {
		super(context);
	}

	public RegisterControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews(Context context) {
        super.initViews(context);
		idInput = (EditText) findViewById(R.id.id_campus_register_id);
		passwordInput = (EditText) findViewById(R.id.id_campus_register_pwd);
		confirmInput = (EditText) findViewById(R.id.id_campus_confirm_pwd);
		submitButton = (Button) findViewById(R.id.id_campus_register);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClicked();
			}
		});
		idInput.setFilters(new InputFilter[] { new LengthInputFilter(12) });
	}

	protected boolean checkInput() {
		// Reads and logs the trimmed id; an empty id stops validation before the passwords are
		// checked.
		userName = idInput.getText().toString().trim();
		Logger.log("Register", new Object[] { "user name is ", userName });
		if (userName == null || "".equals(userName)) {
			ApplicationUtil.showToast(this.getContext().getString(R.string.prompt_id_input),
					Toast.LENGTH_SHORT, 1);
			return false;
		}
		return checkPasswords();
	}

	protected boolean checkPasswords() {
		password = passwordInput.getText().toString().trim();
		// The confirmation defaults to the password, so in a layout without a confirmation field
		// the equality check always passes.
		String confirmPwd = password;
		if(confirmInput!=null)
			confirmPwd = confirmInput.getText().toString().trim();
		// The first failing rule shows its toast and returns false; a mismatch also clears the
		// confirmation field.
		if (password == null || "".equals(password)
				|| !password.matches(BroadcastActions.passwordPattern)) {
			ApplicationUtil.showToast(this.getContext().getString(R.string.prompt_pwd_input),
					Toast.LENGTH_SHORT, 1);
			return false;
		} else if (confirmPwd == null || "".equals(confirmPwd)) {
			ApplicationUtil.showToast(
					this.getContext().getString(R.string.prompt_pwd_confirm),
					Toast.LENGTH_SHORT, 1);
			return false;
		} else if (confirmPwd != null && confirmPwd.equals(password)) {
			return true;
		} else {
			ApplicationUtil.showToast(
					this.getContext().getString(R.string.prompt_pwd_notsame),
					Toast.LENGTH_SHORT, 1);
			confirmInput.setText("");
			return false;
		}
	}

	protected void showProgress(String string) {
		// The dialog is created once and reused; each call replaces its message before showing it.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
		}
		progressDialog.setMessage(string);
		progressDialog.show();
	}

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void onSubmitClicked() {
		// doSubmit runs only after checkInput has filled userName and password from the fields.
		if (checkInput()) {
			doSubmit();
		}
	}

	/**
	 * Empty here; overriding it provides what happens after a valid submit.
	 */
	public void doSubmit() {
	}

	@Override
	public int getInflateLayout() {
		// Returns 0 here.
		return 0;
	}

	protected void finishWithAccount(final String userName,
			final String password, String registerPlatform, int userType) {
		// The caller reads the "userName" and "password" extras from this RESULT_OK intent;
		// registerPlatform and userType are not placed in it.
		final Intent data = new Intent();
		data.putExtra("userName", userName);
		data.putExtra("password", password);
		((Activity) RegisterControl.this.getContext()).setResult(
				Activity.RESULT_OK, data);
		((Activity) RegisterControl.this.getContext()).finish();
		// The reconnect request is made after finish() has been called on the activity.
		ConnectionService.getInstance().reconnect();
	}

	public void setUserName(String userName) {
		// A value set here is overwritten by the id field on the next checkInput.
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword(){
		return password;
	}

	public String getUserName(){
		return userName;
	}
}
