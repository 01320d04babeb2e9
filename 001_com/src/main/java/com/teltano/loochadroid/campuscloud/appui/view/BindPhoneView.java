/*
 * Form for attaching a phone number to an account, with phone, verification code and password
 * fields, a button that requests a code and a submit button. Requesting a code checks only the
 * phone, then hands it to the presenter through setStatus. Submitting checks all three fields in
 * turn, disables submit and passes the trimmed values plus isForBind to uploadFlagged. The
 * overrides reset, setValidateCode, setButtonEnable and release let the owner start the code
 * button countdown, fill in a received code, re-enable submit, and clear the password while
 * stopping the countdown.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.ToastHelper;

public class BindPhoneView extends AccountBaseView<TypedPresenter, CacheStudent> implements View.OnFocusChangeListener{

	EditText phoneInput;
	EditText codeInput;
	EditText pwdInput;
	IdentifyCodeButton codeButton;

	/**
	 * Passed unchanged to uploadFlagged on submit, so it stays false unless setIsForBind runs
	 * before the user submits.
	 */
	boolean isForBind = false;

	public BindPhoneView(Context context, TypedPresenter presenter) {
		super(context, presenter);

	}

	@Override
	public void initView(Context context) {

		// Inflates into this view itself, so the findViewById calls below search the children just
		// added.
		LayoutInflater.from(context).inflate(R.layout.layout_bind_phone_number, this);
		phoneInput = ((EditText) findViewById(R.id.id_register_phone));
		codeInput = (EditText) findViewById(R.id.id_validate_code);
		pwdInput = (EditText) findViewById(R.id.id_register_pwd);
		codeButton = (IdentifyCodeButton) findViewById(R.id.id_get_validate_code);

		// One listener serves all three fields, and onFocusChange switches on the view id to pick
		// each field's icon pair.
		phoneInput.setOnFocusChangeListener(this);
		codeInput.setOnFocusChangeListener(this);
		pwdInput.setOnFocusChangeListener(this);
		// Both buttons route to onClick in this class, and any other id falls through to the
		// AccountBaseView handler.
		codeButton.setOnClickListener(this);
		findViewById(R.id.id_bind_submit).setOnClickListener(this);
	}

	public void setIsForBind(boolean isForBind){
		this.isForBind = isForBind;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_get_validate_code){
			String phone = phoneInput.getText().toString().trim();
			if(validatePhone(phone)){
				// When the countdown ends, this restores the button label through runOnUiThread,
				// so the text change happens on the UI thread whichever thread fires the callback.
				// The cast requires the view's context to be an Activity.
				codeButton.setCountingFinishListener(new IdentifyCodeButton.CountingFinishListener() {
					@Override
					public void onCountingFinished() {
						((Activity) BindPhoneView.this.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								codeButton.setText(R.string.hint_get_identify);
							}
						});
					}
				});
				// Only the trimmed phone is sent here, and the countdown is not started by this
				// click; reset is what starts it.
				getPresenter().setStatus(phone, 2);
				codeInput.requestFocus();
			}
		}else if(v.getId() == R.id.id_bind_submit){
			if(validateForm()){
				String phoneNumber = phoneInput.getText().toString().trim();
				String pwd = pwdInput.getText().toString().trim();
				String code = codeInput.getText().toString().trim();
				// Submit is disabled before the upload so repeated taps cannot send the form
				// twice, and setButtonEnable(true) must be called to allow another try.
				setButtonEnable(false);
				getPresenter().uploadFlagged(phoneNumber,pwd,code,isForBind);
			}

		}else{
			super.onClick(v);
		}
	}

	@Override
	public void setButtonEnable(boolean isEnable){
		findViewById(R.id.id_bind_submit).setEnabled(isEnable);
	}

	@Override
	public void reset() {

		// Starts the code button countdown with the short hint text as its label, and release
		// cancels it.
		codeButton.startCountdown(60, 1, 0, 0L, 1000L, getContext().getString(R.string.hint_get_identify_short));
	}

	@Override
	public void release(){
		// Only the password is wiped; the phone and code fields keep their text.
		pwdInput.setText("");
		codeButton.cancelCountdown();
	}

	@Override
	public void setValidateCode(String code){
		codeInput.setText(code);
	}

	/**
	 * Shows at most one toast: the input prompt for empty text, otherwise the legal-account
	 * message when the pattern fails. The pattern needs exactly 11 digits, a leading 1 and then 3
	 * to 9, so "13912345678" passes while "12912345678" or a 10-digit number fails.
	 */
	private boolean validatePhone(String number){
		boolean result = false;
		if (TextUtils.isEmpty(number)) {
			ToastHelper.showTextToastWithDuration(this.getContext(), this.getResources().getString(R.string.prompt_phonenumber_input), Toast.LENGTH_SHORT, 1);
		} else if (!number.matches("^[1][3-9]\\d{9}$")) {
			ToastHelper.showTextToastWithDuration(this.getContext(), this.getContext().getString(R.string.input_legal_account), Toast.LENGTH_SHORT, 1);
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * Checks phone, then code, then password, and stops at the first failure so only one toast
	 * appears. The code is only checked for being non-empty.
	 */
	private boolean validateForm(){
		boolean result = false;
		String number = phoneInput.getText().toString().trim();
		if(validatePhone(number)){
			String code = codeInput.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				ToastHelper.showTextToastWithDuration(this.getContext(), this.getResources().getString(R.string.prompt_validate_code_input), Toast.LENGTH_SHORT, 1);
			}else{
				// The code variable is reused for the password, which must be non-empty and match
				// BroadcastActions.accountPattern.
				code = pwdInput.getText().toString().trim();
				if(TextUtils.isEmpty(code)||!code.matches(BroadcastActions.accountPattern)) {
					ToastHelper.showTextToastWithDuration(this.getContext(), this.getResources().getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
				}else{
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A field shows its plain icon only after losing focus while empty, and the selected icon
		// while focused or holding text.
		switch (v.getId()) {
			case R.id.id_register_phone:
				if (!hasFocus && TextUtils.isEmpty(phoneInput.getText().toString())) {
					phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone, 0, 0, 0);
				} else {
					phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone_select, 0, 0, 0);
				}
				break;
			case R.id.id_register_pwd:
				if (!hasFocus && TextUtils.isEmpty(pwdInput.getText().toString())) {
					pwdInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_pw, 0, 0, 0);
				} else {
					pwdInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_password_seect, 0, 0, 0);
				}
				break;
			case R.id.id_validate_code:
				if (!hasFocus && TextUtils.isEmpty(codeInput.getText().toString())) {
					codeInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_code, 0, 0, 0);
				} else {
					codeInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_code_select, 0, 0, 0);
				}
				break;
		}
	}
}
