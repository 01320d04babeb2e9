/*
 * Changes the account's login mobile number. Tapping the code button validates the phone, enables
 * submit, starts the button's countdown and runs VerifyCodeTask. Its background step passes the
 * fetched code to onValidateCodeReceived, and onPostExecute turns its result string into a toast.
 * Tapping submit checks phone, code and password in that order and passes them to the presenter's
 * modifyMobile. The validators store the trimmed values in phone, validateCode and password, which
 * submitRegister then reads. Every click is refused with a toast while there is no network.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.ModifyMobileView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ModifyMobilePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ModifyMobilePresenterImpl;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.ui.controls.ValidateCodeListener;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

import java.net.ConnectException;

public class ActModifyMobile extends ActSlidingBase<ModifyMobilePresenter<ModifyMobileView>> implements View.OnClickListener,
		ModifyMobileView,ValidateCodeListener,IdentifyCodeButton.CountingFinishListener{

	protected Button registerButton;
	EditText validateCodeInput;
	View tipView;
	private EditText phoneInput;
	private EditText pwdInput;
	private IdentifyCodeButton codeButton;
	private String phone;
	private String validateCode;
	private String password;

	@Override
	public void onValidateCodeReceived(final String tipValue) {
		// VerifyCodeTask calls this from doInBackground, so the work is posted through tipView to
		// run on the UI thread one second later. An empty code arrives only when the server sent
		// none but the cityId condition passed; then the tip drops in from 30 px above with a
		// bounce over 1.5 s. Otherwise the code is filled into the input.
		if(TextUtils.isEmpty(tipValue)){
			tipView.postDelayed(new Runnable() {
				@Override
				public void run() {
					tipView.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(0, 0, -30, 0);
				    animation.setDuration(1500);
                    animation.setInterpolator(new BounceInterpolator());
                    tipView.startAnimation(animation);
				}
			},1000);
		}else{
			tipView.postDelayed(new Runnable() {
				@Override
				public void run() {
					validateCodeInput.setText(tipValue);
				}
			},1000);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_modify_mobile);
		tipView = findViewById(R.id.id_tip);
		pwdInput = (EditText) findViewById(R.id.id_campus_register_pwd);
		phoneInput = (EditText)findViewById(R.id.id_campus_phone);
		validateCodeInput = (EditText)findViewById(R.id.id_campus_validate_code);
		codeButton = (IdentifyCodeButton)findViewById(R.id.get_validate_code);
		registerButton = (Button)findViewById(R.id.id_campus_register);
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        codeButton.setCountingFinishListener(this);
        setTitleResource(R.string.modify_login_mobile);
		setPresenter(new ModifyMobilePresenterImpl());
	}

	@Override
	public void onClick(View v) {
		if(!NetworkUtils.isNetworkConnected(this)){
			ToastUtil.show(this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			return;
		}
		/** 获取验证码 **/
		if(v.getId() == R.id.get_validate_code) {
			// 校验手机号，成功后获取验证码
			if (validatePhone()) {
                requestValidateCode(phone,this);
			}
			/** 注册 **/
		} else if(v.getId() == R.id.id_campus_register) {
			if (checkRegisterForm()) {
                submitRegister();
			}
		}
	}

    /** 手机号码验证 */
    private boolean validatePhone() {
        boolean flag = false;
        phone = phoneInput.getText().toString().trim();
        if (phone == null || "".equals(phone)) {
            ToastUtil.show(this, getString(R.string.prompt_phonenumber_input), Toast.LENGTH_SHORT, 1);
        } else if(!phone.matches("^[1][3-9]\\d{9}$")){
            ToastUtil.show(this, getString(R.string.input_legal_account) , Toast.LENGTH_SHORT, 1);
        }else if(AccountManager.getMobile().equals(phone)){
			ToastUtil.show(this, getString(R.string.input_legal_account_duplicate) , Toast.LENGTH_SHORT, 1);
		}else {
            flag = true;
        }
        return flag;
    }

    /**
     * 请求获取验证码
     * @param phoneNum
     * @param l
     */
    private void requestValidateCode(String phoneNum, ValidateCodeListener l) {
      // Submit is enabled as soon as a code is requested. onCountingFinished disables it again
      // only if no code has been typed by then.
      setRegisterEnabled(true);
      // The countdown starts before the request is sent. resetInputs stops it again for several
      // failure codes in onPostExecute.
      codeButton.startCountdown(60,1,0,0,1000,getString(R.string.hint_get_identify_short));
      new VerifyCodeTask(l).start(2, new String[]{phoneNum});
    }

	/**
	 * 重置输入框状态
	 */
	void resetInputs() {
		pwdInput.setText("");
		codeButton.stopCountdown();
	}
	@Override
	public void onCountingFinished() {
		// Posted through the input view so that the enabled state changes on the UI thread.
		validateCodeInput.post(new Runnable() {
			@Override
			public void run() {
				if (validateCodeInput != null && validateCodeInput.getText().toString().trim().length() == 0) {
					setRegisterEnabled(false);
				}
			}
		});
	}
	/**
	 * 设置注册按钮状态
	 */
    void setRegisterEnabled(boolean enable) {
        registerButton.setEnabled(enable);
    }
	
	protected  boolean checkRegisterForm(){
        boolean flag = false;
        if (validatePhone()) {
            validateCode = validateCodeInput.getText().toString().trim();
            // checkPassword runs only after the phone and the code pass, so each submit shows at
            // most one toast.
            if (validateCode == null || "".equals(validateCode)) {
                ToastUtil.show(this, getString(R.string.prompt_validate_code_input), Toast.LENGTH_SHORT, 1);
            } else {
                flag = checkPassword();
            }
        }
        return flag;
	}
	protected boolean checkPassword(){
		 boolean flag = true;
		 password = pwdInput.getText().toString().trim();
		 // The password must match BroadcastActions.passwordPattern after trimming.
		 if (password == null || "".equals(password) || !password.matches(BroadcastActions.passwordPattern)) {
	            ToastUtil.show(this, getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
	            flag = false;
	        } 
		return flag;
        
	}
	/**
	 * Reads the fields stored by checkRegisterForm, so it must follow a check that passed.
	 */
	public void submitRegister(){
		getPresenter().modifyMobile(password,validateCode,phone);
	}


    /**
     * 获取验证码异步任务
     */
    private class VerifyCodeTask extends AsyncLoadTask<String, Void, String> {

    	private ValidateCodeListener callback;
    	
    	public VerifyCodeTask(ValidateCodeListener callback){
    		this.callback = callback;
    	}
    	
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String phoneNumber = null;
            try {
            	phoneNumber = params[0];
                VerifyCode verifyCode = AccountProcessor.getInstance().getVerifyCode(phoneNumber, String.valueOf(4));
                // The callback fires when there is a code or, with no code, when cityId is between
                // 57 and 69 inclusive. When a code is present, short-circuiting skips the cityId
                // check entirely. A null verifyCode, or one that fails the check, still yields
                // "0".
                if(verifyCode != null 
                		&& (!TextUtils.isEmpty(verifyCode.code) || 
                				Integer.valueOf(verifyCode.cityId).intValue() >= 57 
                				&& Integer.valueOf(verifyCode.cityId).intValue() <= 69)){
					if(callback != null)
						callback.onValidateCodeReceived(verifyCode.code);
                }
                result = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures become a string: the server's error code for
                // HttpRequestStatusException, "-1" for ConnectException, and null for anything
                // else.
                result = e instanceof HttpRequestStatusException 
                		? ((HttpRequestStatusException)e).getErrorCode() 
                		: e instanceof ConnectException 
                		? String.valueOf(-1) 
                		: null;
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or non-numeric result makes parseInt throw, which shows the generic
                // failure toast below. Codes 6, 2000, 469, 470 and -1 also clear the password and
                // stop the countdown through resetInputs. Code 2002 and unknown codes leave the
                // inputs as they are.
                final int code = Integer.parseInt(result);
                switch(code) {
                    case 0:
                    	validateCodeInput.requestFocus();
                        ToastUtil.show(AppContext.getInstance(), R.string.get_validate_code_success, Toast.LENGTH_SHORT, 1);
                        break;
                    case 6:
                        ToastUtil.show(AppContext.getInstance(), R.string.prompt_phonenumber_input_format, Toast.LENGTH_SHORT, 1);
                        resetInputs();
                        break;
                    case 2000:
                        ToastUtil.show(AppContext.getInstance(), R.string.register_textview_occupied, Toast.LENGTH_SHORT, 1);
                        resetInputs();
                        break;
                    case 2002:
                        ToastUtil.show(AppContext.getInstance(), R.string.dont_get_code_too_often,Toast.LENGTH_SHORT, 1);
                        break;
					case 469:
						ToastUtil.show(AppContext.getInstance(), R.string.user_bind_mobile_has_been_account, Toast.LENGTH_SHORT, 1);
						resetInputs();
						break;
					case 470:
						ToastUtil.show(AppContext.getInstance(), R.string.bind_has_bind_mobile, Toast.LENGTH_SHORT, 1);
						resetInputs();
						break;
                    case -1:
                        ToastUtil.show(AppContext.getInstance(), R.string.network_error_try_later,Toast.LENGTH_SHORT);
                        resetInputs();
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastUtil.show(AppContext.getInstance(), R.string.get_validate_code_fail, Toast.LENGTH_SHORT, 1);
            }
        }
    }

}
