/*
 * Drives third-party login, account binding and registration over RegisterProfilePresenter.
 * setFlag picks an AuthHandler by platform name and starts authorization. onSuccess stores the
 * returned value in password and logs in. onLoginSuccess builds a platform-prefixed user name and
 * then either binds it through BindMobileLoader or passes it to submitForm, depending on bindMode.
 * uploadWithMeta registers through RegisterLoader, and a success logs the new user in and sets
 * showGuider, which finishProfileLoad reads. Both bind loaders report to onSchoolNewsLoaded, which
 * turns the server status code into a toast or a follow-up step. The fields user, password,
 * bindMode and showGuider carry state between these calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.LoochaCookie;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.login.AuthHandler;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.login.LoginManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.ActCampusGuider;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolNewsView;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.b.share.ShareBase;
import com.teltano.share.content.UserInfo2;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

public class LoginBindPresenter extends RegisterProfilePresenter<SchoolNewsView> implements LoginListener,LoginCallback,TypedPresenter<SchoolNewsView>{

	@Override
	public void setFlag(String platform, boolean flag) {
		// The helper's authorization starts at once; its token comes back to onSuccess. A platform with no helper gets null, and nothing
		// starts.
		this.bindMode = flag;
		loginHelper = LoginManager.getProvider(platform);
		if(loginHelper != null){
			loginHelper.authorize(getContext(), this);
		}
	}

	/**
	 * binds the account with mobile, password and verify code
	 */
	static class BindAccountLoader extends HTTPDataLoader<Void, IPresenter>{

		/**
		 * Sends the result to onSchoolNewsLoaded, the same handler BindMobileLoader uses, so both
		 * share one status-code mapping.
		 */
		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			if(getPresenter() != null) {
				LoginBindPresenter presenter = (LoginBindPresenter) getPresenter();
				presenter.onSchoolNewsLoaded(loader, data);
			}
		}

		public BindAccountLoader(Context context, LoginBindPresenter presenter) {
			super(context,presenter);
		}

		/**
		 * Reads "mobile", "password" and "code" from the bundle built in uploadFlagged. It returns
		 * null because the loader's type is Void; the outcome reaches onSchoolNewsLoaded as the
		 * wrapper's status code.
		 */
		public Void verifyBindCode() throws ConnectException,
                HttpException, HttpRequestStatusException {
			String mobile = getBundleArgs().getString("mobile");
			String password = getBundleArgs().getString("password");
			String code = getBundleArgs().getString("code");
			AccountProcessor processor = ProcessorFactory.getProcessor(AccountProcessor.class);
			processor.verifyBindCode(mobile, password,code);
			return null;
		}


		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return verifyBindCode();
		}
	}

	/**
	 * Carries the User and recommend code built in uploadWithMeta, and sends the result to
	 * onFastRegisterLoaded.
	 */
	static class RegisterLoader extends HTTPDataLoader<User, IPresenter>{

		@Override
		public void onLoadFinished(Loader<EntityWrapper<User>> loader, EntityWrapper<User> data) {
			super.onLoadFinished(loader, data);
			if(getPresenter() != null) {
				LoginBindPresenter presenter = (LoginBindPresenter) getPresenter();
				presenter.onFastRegisterLoaded(loader, data);
			}
		}

		public RegisterLoader(Context context, LoginBindPresenter presenter) {
			super(context,presenter);
		}

		public User register() throws ConnectException,
                HttpException, HttpRequestStatusException {
			User user = (User) getBundleArgs().getSerializable("_user");
			String recommend = getBundleArgs().getString("_recommend");
			AccountProcessor processor = ProcessorFactory.getProcessor(AccountProcessor.class);
			return processor.register(user,recommend);
		}


		@Override
		public User doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return register();
		}
	}

	static class BindMobileLoader extends HTTPDataLoader<Void, IPresenter>{

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			if(getPresenter() != null) {
				LoginBindPresenter presenter = (LoginBindPresenter) getPresenter();
				presenter.onSchoolNewsLoaded(loader, data);
			}
		}

		public BindMobileLoader(Context context,LoginBindPresenter presenter) {
			super(context,presenter);
		}

		public Void bindMobile() throws ConnectException,
                HttpException, HttpRequestStatusException {
            String mobile = getBundleArgs().getString("mobile");
            String password = getBundleArgs().getString("password");
            // Expire time in milliseconds, as computed in onLoginSuccess. Bundle.getLong yields 0
            // if the key is absent.
            long expireTime = getBundleArgs().getLong("end_time");
            AccountProcessor processor = ProcessorFactory.getProcessor(AccountProcessor.class);
            processor.bindAccount(mobile, password, expireTime);
            return null;
        }


		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return bindMobile();
		}
	}

	/**
	 * Holds the User of the latest uploadWithMeta. onFastRegisterLoaded reads its name, mobile and
	 * password, and the field is assigned before the loader starts.
	 */
	private User user;
	/**
	 * Null until setFlag finds a provider. finishProfileLoad and setTabEnabled check for null
	 * before using it.
	 */
	private AuthHandler loginHelper;
	/**
	 * Built on first use by showSchoolTypeDialog and reused afterwards.
	 */
	private LoginListener loginCallback;
	private boolean bindMode = false;
	/**
	 * Set by a fast registration: the new user sees the guider once logged in.
	 */
	private boolean showGuider = false;

	/**
	 * Returns the cached profile listener, which copies a third-party profile into student. An
	 * empty profile string is ignored. A nickname replaces student.name only if it is non-empty
	 * and different. The avatar URL fills both avatar and savatar. The profile is also saved under
	 * "temp_profile" as nickname#;avatar#;gender, with "null" for empty parts. For example,
	 * nickname "Ann", no avatar and gender g gives "Ann#;null#;g".
	 */
	private LoginListener showSchoolTypeDialog() {
		 if (loginCallback == null) {
				loginCallback = new LoginListener() {

					@Override
					public void onLoginSuccess(Object data, int flag) {
						String rs = data.toString();
						if (!TextUtils.isEmpty(rs)) {
							UserInfo2 userInfo = new UserInfo2(flag, rs);
							String nickname = userInfo.getNickname();
							if (!TextUtils.isEmpty(nickname)&&!nickname
									.equals(student.name)) {
								student.name = nickname;
							}
							String avatar_url = userInfo.getAvatarUrl();
							student.avatar = avatar_url;
							student.savatar = avatar_url;
							student.gender  = userInfo.getGender();
							String profile = (TextUtils.isEmpty(userInfo.getNickname())?"null":userInfo.getNickname()) +"#;"+ (TextUtils.isEmpty(userInfo.getAvatarUrl())?"null":userInfo.getAvatarUrl()) +"#;"+userInfo.getGender();
	                        ApplicationUtil.setLoochaString(getContext(),"temp_profile",profile);
							// The view update is posted through messageHandler rather than made
							// directly from the listener.
							messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getView().setStudent(student);
                                }
                            });
						}
					}

					// Profile errors are ignored, and student keeps its current values.
					@Override
					public void onLoginError(int errCode, String msg) {
					}
				};
		 }
		return loginCallback;
	}

	/**
	 * Called from onLoginSuccess in bind mode, where the platform user name is passed as "mobile".
	 * It uses the same loader id as uploadFlagged, and its result goes to onSchoolNewsLoaded.
	 */
	private void bindAccount(String mobile,String password,long expireTime){
	    Bundle bundle = new Bundle();
        bundle.putString("mobile",mobile);
	    bundle.putString("password",password);
        bundle.putLong("end_time",expireTime);
		restartLoader(R.id.id_bind_account, bundle, new BindMobileLoader(getContext(),this));
	}

    @Override
    protected void finishProfileLoad() {
        // While LoochaCookie reports no campus login, each of the first two branches enables tab
        // 4. Only a logged-in user reaches the guider launch and the superclass step.
        if(loginHelper != null && TextUtils.equals(loginHelper.getName(),"WeiChat") && !LoochaCookie.isCampusLoggedIn()){
            setTabEnabled(4,true);
        }else if(!LoochaCookie.isCampusLoggedIn()){
            setTabEnabled(4,true);
        }else {
            // True only after a successful registration in onFastRegisterLoaded.
            if(showGuider) {
                CampusActivityManager.clearPendingIntent();
                Intent intent= new Intent(getContext(),ActCampusGuider.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            super.finishProfileLoad();
        }
    }

	@Override
	public void setTabEnabled(int tab,boolean forward){
		// For tabs 3 and 4, the profile listener is attached before delegating, so the third-party
		// profile can fill student.
		if (tab == 3
				|| tab == 4
				) {
			if(loginHelper != null){
				loginHelper.setProfileListener(showSchoolTypeDialog());
			}
		}
		super.setTabEnabled(tab, forward);
	}


    /**
     * Keeps the built User in the user field, because the result handler needs its fields to log
     * in afterwards.
     */
    @Override
    public void uploadWithMeta(String userName, String mobile, String password, String verifyCode,String recommended) {
        showInteractingProgressDialog(getContext().getString(R.string.send_register_info),true);
        user = new User();
        user.name = userName;
        user.mobile = mobile;
        user.password = password;
        user.code = verifyCode;
        Bundle bundle = new Bundle();
        bundle.putSerializable("_user",user);
        bundle.putString("_recommend",recommended);
        restartLoader(R.id.id_register,bundle,new RegisterLoader(getContext(),this));
    }


	/**
	 * Opens an SMS composer addressed to mobile ("smsto:" with ACTION_SENDTO), prefilled with the
	 * message text.
	 */
	@Override
	public void openFile(String mobile, String bindAccountMessage) {
        Uri smsToUri = Uri.parse("smsto:"+mobile);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", bindAccountMessage);
		CampusActivityManager.launchIntent(getContext(),intent);
	}

	/**
	 * Parses the status string to an int, defaulting to -1, and sets refreshing on the view for
	 * any non-zero code. Code 0 marks showGuider, copies the name and logs in with the registered
	 * mobile and password.
	 */
	protected void onFastRegisterLoaded(Loader<EntityWrapper<User>> loader, EntityWrapper<User> data) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
        int errCode = ConvertUtil.stringToInt(data.getStatusCode(),-1);
        if(errCode != 0) {
            getView().setRefreshing(true);
        }
		switch (errCode) {
			case 0:
				showGuider = true;
				student.name = user.name;
				// Names built in onLoginSuccess, such as "07_abc", contain "_" and are not copied
				// as the student's mobile.
				if (!user.mobile.contains("_")) {
					student.mobilePr = 2;
					student.mobile = user.mobile;
				}
				submitForm(user.mobile, user.password, null);
				break;
			case 11:
				ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.register_error), Toast.LENGTH_SHORT,1);
				break;
			case 1002:
				ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.register_illege_name), Toast.LENGTH_SHORT,1);
				break;
			case 2000:
				// For codes 2000, 2003, 2004 and 2005: on any tab other than 1 a toast is shown,
				// while on tab 1 the view moves to the matching tab (2000→1, 2003/2004→2, 2005→3).
				if(getView().getCurrentTab() != 1) {
					ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.register_textview_occupied), Toast.LENGTH_SHORT,1);
				}else {
					getView().setTabIndex(1);
				}
				break;
			case 2003:
				if(getView().getCurrentTab() != 1) {
					ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.err_validate_code), Toast.LENGTH_SHORT,1);
				}else {
					getView().setTabIndex(2);
				}
				break;
			case 2004:
				if (getView().getCurrentTab() != 1) {
					ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.err_validate_code_expire), Toast.LENGTH_SHORT,1);
				} else {
					getView().setTabIndex(2);
				}
				break;
			case 2005:
				if(getView().getCurrentTab() != 1) {
					ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT,1);
				}else {
					getView().setTabIndex(3);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the value received in onSuccess, which onLoginSuccess then sends as the password.
	 */
	private String password;

    /**
     * Stores the bind flag so onSchoolNewsLoaded knows, on code 0, whether to reset the view or
     * reload the profile.
     */
    @Override
    public void uploadFlagged(String mobile, String password, String authCode,boolean bind) {
	    this.bindMode = bind;
        Bundle bundle = new Bundle();
        bundle.putString("mobile",mobile);
	    bundle.putString("password",password);
		bundle.putString("code", authCode);
        restartLoader(R.id.id_bind_account,bundle,new BindAccountLoader(getContext(),this));
    }

    /**
     * Shared handler for both bind loaders, with the status parsed as in onFastRegisterLoaded.
     * Code 0 in bindMode clears the view's student and dispatches event 6; otherwise it reloads
     * the profile. Code 451 logs out after its toast, and codes 453 and 457 share one message. Any
     * other code, including the -1 default, only dismisses the dialog.
     */
    protected void onSchoolNewsLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
		dismissInteractingProgressDialog();
        getView().setRefreshing(true);
		destroyLoader(loader.getId());
		int errCode = ConvertUtil.stringToInt(data.getStatusCode(), -1);
		switch (errCode){
			case 0:
				ToastHelper.showToastWithDuration(getContext(),R.string.bind_mobile_success, Toast.LENGTH_SHORT,1);
				if (bindMode) {
					getView().setStudent((CacheStudent) null);
					AppFramework.dispatchEvent(6, new Object[0]);
				} else {
					loadProfile();
				}
				break;
			case 6:
				ToastHelper.showToastWithDuration(getContext(),R.string.prompt_phonenumber_input_format, Toast.LENGTH_SHORT,1);
				break;
			case 451:
				// The only toast here that uses the application instance as its context; logout
				// follows it.
				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.token_outtime_relogin_please, Toast.LENGTH_SHORT,1);
				logout();
				break;
			case 452:
				ToastHelper.showToastWithDuration(getContext(),R.string.bind_account_invalid, Toast.LENGTH_SHORT,1);
				break;
			case 453:
			case 457:
				ToastHelper.showToastWithDuration(getContext(),R.string.bind_account_exist, Toast.LENGTH_SHORT,1);
				break;
			case 469:
				ToastHelper.showToastWithDuration(getContext(), R.string.user_bind_mobile_has_been_account, Toast.LENGTH_SHORT,1);
				break;
			case 470:
				ToastHelper.showToastWithDuration(getContext(), R.string.bind_has_bind_mobile, Toast.LENGTH_SHORT,1);
				break;
			case 2000:
				ToastHelper.showToastWithDuration(getContext(), R.string.bind_mobile_occupied, Toast.LENGTH_SHORT,1);
				break;
			case 2003:
				ToastHelper.showToastWithDuration(getContext(), R.string.err_validate_code, Toast.LENGTH_SHORT,1);
				break;
			case 2004:
				ToastHelper.showToastWithDuration(getContext(), R.string.err_validate_code_expire, Toast.LENGTH_SHORT,1);
				break;
			case 2005:
				ToastHelper.showToastWithDuration(getContext(),R.string.prompt_pwd_input, Toast.LENGTH_SHORT,1);
				break;
			default:
				break;
		}
	}

    @Override
    public void onSuccess(String pwd) {
        showInteractingProgressDialog(getContext().getString(R.string.loading_please_wait),true);
        password = pwd;
        loginHelper.login(pwd, this);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLoginSuccess(final Object obj, final int platform) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                String userName = (platform < 10 ? "0"+platform + "_" : platform  + "_") + obj.toString();
                long expireTime = ShareBase.getTokenExpireTime(getPlatformName(platform))*1000L;
                if(bindMode){
                    bindAccount(userName,password,expireTime);
                }else {
                    submitForm(userName, password, String.valueOf(expireTime));
                }
            }
        });
    }

    @Override
    public void onLoginError(int code, final String msg) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissInteractingProgressDialog();
                ToastHelper.showTextToast(getContext(),msg,Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onError(String msg) {
        ToastHelper.showTextToast(getContext(),msg,Toast.LENGTH_SHORT);
    }

    /**
     * Maps only platforms 1, 2, 3 and 7 to a name; every other number yields null. The "WeiChat"
     * name here is the same one finishProfileLoad compares with.
     */
    public static String getPlatformName(int platform) {
        String platformName = null;
        switch (platform) {
            case 1:
                platformName = "Tecent";
                break;
            case 2:
                platformName = "Sina";
                break;
            case 3:
                platformName = "RenRen";
                break;
            case 7:
                platformName = "WeiChat";
                break;

        }
        return platformName;
    }

}
