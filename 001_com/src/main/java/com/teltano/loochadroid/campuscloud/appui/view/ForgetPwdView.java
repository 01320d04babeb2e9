/*
 * Password-reset form with four inputs: phone, verification code, new password and confirmation.
 * The view itself receives every focus change, text change and click. Any edit calls
 * updateButtonState, which turns submit on only when every field passes its pattern and the two
 * passwords are equal, and which shows each clear icon only while its field has text. Requesting a
 * code checks the phone, starts the button's countdown and calls the presenter's setStatus. Submit
 * runs validateForm, disables the button and calls updateForm. release cancels the countdown.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.util.ToastHelper;

public class ForgetPwdView extends AccountBaseView<TypedPresenter, CacheStudent> implements TextWatcher, View.OnFocusChangeListener {

    /**
     * The view assigns these in initView, which runs from the superclass constructor, so they must
     * keep no initializers.
     */
    EditText phoneEdit, validateCodeEdit, pwdEdit, confirmPwdEdit;
    IdentifyCodeButton validateCodeButton;
    /**
     * These clear the phone, password and confirmation fields in that order. The code field has no
     * clear icon.
     */
    ImageView clearPhoneIcon, clearPwdIcon, clearConfirmIcon;

    public ForgetPwdView(Context context, TypedPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_forget_pwd, this);

        phoneEdit = (EditText) findViewById(R.id.id_register_phone);
        validateCodeEdit = (EditText) findViewById(R.id.id_validate_code);
        pwdEdit = (EditText) findViewById(R.id.id_register_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.id_register_confirm_pwd);
        validateCodeButton = (IdentifyCodeButton) findViewById(R.id.id_get_validate_code);
        clearPhoneIcon = (ImageView) findViewById(R.id.id_delete_register_1);
        clearPwdIcon = (ImageView) findViewById(R.id.id_delete_register_2);
        clearConfirmIcon = (ImageView) findViewById(R.id.id_delete_register_3);

        phoneEdit.setOnFocusChangeListener(this);
        validateCodeEdit.setOnFocusChangeListener(this);
        pwdEdit.setOnFocusChangeListener(this);
        confirmPwdEdit.setOnFocusChangeListener(this);

        // One shared watcher covers all four fields, so an edit in any of them re-checks the whole
        // form.
        phoneEdit.addTextChangedListener(this);
        validateCodeEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        confirmPwdEdit.addTextChangedListener(this);

        clearPhoneIcon.setOnClickListener(this);
        clearPwdIcon.setOnClickListener(this);
        clearConfirmIcon.setOnClickListener(this);

        validateCodeButton.setOnClickListener(this);
        findViewById(R.id.id_pwd_submit).setOnClickListener(this);

        // Set after the watchers are attached, so the resulting afterTextChanged starts the form
        // with submit disabled and every clear icon hidden.
        phoneEdit.setText("");
        phoneEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // The code is requested only for a phone that passes isValidPhone. An invalid phone shows
        // a toast and leaves the countdown untouched.
        if (v.getId() == R.id.id_get_validate_code) {
            String phone = phoneEdit.getText().toString().trim();
            if (isValidPhone(phone)) {
                StatisticsAgentUtil.onEvent(getContext(), "E_30_4_1");

                validateCodeButton.startCountdown(60, 1, 0, 0L, 1000L, getContext().getString(R.string.hint_get_identify_short));
                // The finish callback sets the label through runOnUiThread. That call needs the
                // context to be an Activity; any other context throws a ClassCastException.
                validateCodeButton.setCountingFinishListener(new IdentifyCodeButton.CountingFinishListener() {
                    @Override
                    public void onCountingFinished() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                validateCodeButton.setText(R.string.hint_get_identify);
                            }
                        });
                    }
                });
                validateCodeEdit.requestFocus();
                // The countdown and the focus move to the code field happen before the presenter
                // is called.
                getPresenter().setStatus(phone, 1);
            }
        } else if (v.getId() == R.id.id_delete_register_1) {
            phoneEdit.setText("");
            phoneEdit.requestFocus();
        } else if (v.getId() == R.id.id_delete_register_2) {
            pwdEdit.setText("");
            pwdEdit.requestFocus();
        } else if (v.getId() == R.id.id_delete_register_3) {
            confirmPwdEdit.setText("");
            confirmPwdEdit.requestFocus();
        } else if (v.getId() == R.id.id_pwd_submit) {
            // validateForm shows a toast for the first check that fails, so only one message
            // appears per tap.
            if (validateForm()) {
                StatisticsAgentUtil.onEvent(getContext(), "E_30_4_2");

                String phone = phoneEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                String code = validateCodeEdit.getText().toString().trim();
                // Disabled before the request is sent. An edit in any field, or a call to
                // setButtonEnable(true), enables it again.
                setButtonEnable(false);
                getPresenter().updateForm(phone, password, code);
            }
        } else super.onClick(v);
    }

    @Override
    public void setButtonEnable(boolean enable) {
        findViewById(R.id.id_pwd_submit).setEnabled(enable);
    }

    /**
     * Clears only the password field. Its watcher then re-runs updateButtonState, which disables
     * submit, and the countdown is stopped.
     */
    @Override
    public void release() {
        pwdEdit.setText("");
        validateCodeButton.cancelCountdown();
    }

    /**
     * Filling the code goes through the shared watcher, so the submit state is re-checked at once.
     */
    @Override
    public void setValidateCode(String code) {
        validateCodeEdit.setText(code);
    }

    /**
     * Requires 11 digits that start with 1, with a second digit from 3 to 9. For example
     * 13912345678 passes, 12912345678 fails on its second digit, and a 10-digit number fails on
     * length. Empty input and a bad format show different toasts.
     */
    private boolean isValidPhone(String phone){
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_phonenumber_input)
                    , Toast.LENGTH_SHORT, 1);
        } else if(!phone.matches("^[1][3-9]\\d{9}$")) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.input_legal_account)
                    , Toast.LENGTH_SHORT, 1);
        }else
            result = true;
        return result;
    }

    /**
     * Checks run in this order: phone, non-empty code, password pattern, non-empty confirmation,
     * then equality. Only the first failure is reported. Unlike updateButtonState, the
     * confirmation is not tested against the pattern here.
     */
    private boolean validateForm() {
        boolean result = false;
        String phone = phoneEdit.getText().toString().trim();
        if(isValidPhone(phone)){
            if (TextUtils.isEmpty(validateCodeEdit.getText().toString().trim())) {//验证码为空时，key弹出Toast
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_validate_code_input)
                        , Toast.LENGTH_SHORT, 1);
            } else {
                String password = pwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password) || !password.matches(BroadcastActions.accountPattern)) {
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_pwd_input)
                            , Toast.LENGTH_SHORT, 1);
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_pwd_confirm)
                            , Toast.LENGTH_SHORT, 1);
                }else if(!TextUtils.equals(password,confirmPwd)){
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_pwd_notsame)
                            , Toast.LENGTH_SHORT, 1);
                    // Clearing the mismatched confirmation fires the watcher, which disables
                    // submit until it is typed again.
                    confirmPwdEdit.setText("");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Each field shows its plain icon only when it loses focus while empty. Gaining focus, or
     * leaving while it has text, shows the selected icon.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.id_register_phone:
                if (!hasFocus && TextUtils.isEmpty(phoneEdit.getText().toString()))
                    phoneEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone, 0, 0, 0);
                else
                    phoneEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone_select, 0, 0, 0);
                break;
            case R.id.id_validate_code:
                if (!hasFocus && TextUtils.isEmpty(validateCodeEdit.getText().toString()))
                    validateCodeEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_code, 0, 0, 0);
                else
                    validateCodeEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_code_select, 0, 0, 0);
                break;
            case R.id.id_register_pwd:
                if (!hasFocus && TextUtils.isEmpty(pwdEdit.getText().toString()))
                    pwdEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_pw, 0, 0, 0);
                else
                    pwdEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_password_seect, 0, 0, 0);
                break;
            case R.id.id_register_confirm_pwd:
                if (!hasFocus && TextUtils.isEmpty(confirmPwdEdit.getText().toString()))
                    confirmPwdEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_pw, 0, 0, 0);
                else
                    confirmPwdEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_password_seect, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * All four fields share this callback, and it recomputes the whole form no matter which field
     * changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateButtonState();
    }

    /**
     * 判断注册按钮是都可以为绿色
     */
    private void updateButtonState() {
        // Fields that are not yet assigned count as empty. The clear icons below have no such
        // guard.
        String phone = phoneEdit != null ? phoneEdit.getText().toString().trim() : "";
        String validateCode = validateCodeEdit != null ? validateCodeEdit.getText().toString().trim() : "";
        String password = pwdEdit != null ? pwdEdit.getText().toString().trim() : "";
        String confirmPwd = confirmPwdEdit != null ? confirmPwdEdit.getText().toString().trim() : "";

        // Every field must be non-empty and match its pattern. The code field only has to be
        // non-empty.
        if (!TextUtils.isEmpty(phone) && phone.matches("^[1][3-9]\\d{9}$")
                && !TextUtils.isEmpty(validateCode)
                && !TextUtils.isEmpty(password) && password.matches(BroadcastActions.accountPattern)
                && !TextUtils.isEmpty(confirmPwd) && confirmPwd.matches(BroadcastActions.accountPattern)) {
            // The patterns can pass while the two passwords still differ, so equality is checked
            // separately.
            if (TextUtils.equals(password, confirmPwd)) {
                findViewById(R.id.id_pwd_submit).setEnabled(true);
            } else {
                findViewById(R.id.id_pwd_submit).setEnabled(false);
            }
        } else {
            findViewById(R.id.id_pwd_submit).setEnabled(false);
        }

        //显示清除手机号输入域输入文本的图标还是密码输入域清除输入文本图标
        if (!TextUtils.isEmpty(phone)) {
            clearPhoneIcon.setVisibility(View.VISIBLE);
        } else {
            clearPhoneIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(password)) {
            clearPwdIcon.setVisibility(View.VISIBLE);
        } else {
            clearPwdIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(confirmPwd)) {
            clearConfirmIcon.setVisibility(View.VISIBLE);
        } else {
            clearConfirmIcon.setVisibility(View.GONE);
        }
    }

}
