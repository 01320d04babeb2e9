/*
 * Login form: it checks the typed account and password, then runs a ProgressHelper verification
 * task while a progress dialog is shown. A successful result starts PostLoginTask, which calls
 * StudentService.blockStudent for the current user and returns true, false or null. True leads to
 * completeLogin, and optionally to profile-edit callbacks. False goes to the login-type or
 * register-success callbacks. Null shows a network error. completeLogin runs the app-wide steps
 * after login, ending with ProductInfoTask, which fetches product info and saves it in
 * CollegeConfig.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.LoochaCookie;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.model.CampusDataModel;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.LoginDataProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.ui.controls.task.ProgressHelper;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.UpdateSettingManager;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginControl extends LinearLayout implements View.OnClickListener,
		ProgressHelper.ImageUriCallback {
	public static final String TAG = LoginControl.class.getSimpleName();

	private TextView submitButton = null;
	private TextView registerButton;
	private TextView forgetPasswordButton;

	private EditText accountInput = null;
	private EditText passwordInput = null;
	private CustomProgressDialog progressDialog;

	/**
	 * Set by setLoginType and reset to 0 by the submit button. A nonzero value sends post-login
	 * results to otherLoginProfileEdit instead of registerProfileListener.
	 */
	int loginType;

	private PostLoginTask postLoginTask;

	public LoginControl(Context context) {
		super(context);
		initView();
	}

	public LoginControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	RegisterNewControl.RegisterCallback registerProfileListener;

	public void setOnResumeEditProfileListener(RegisterNewControl.RegisterCallback registerProfileListener) {
		this.registerProfileListener = registerProfileListener;
	}

	public void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// Applies 25 dp of padding, converted to pixels, on all four sides.
		int s1 = StringUtils.dipToPx(getContext(), 25);
		setPadding(s1, s1, s1, s1);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_login_control, this);

		submitButton = (TextView) findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit);
		registerButton = (TextView) findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register);
		forgetPasswordButton = (TextView) findViewById(R.id.id_loocha_enterprise_login_forget_password);
		accountInput = (EditText) findViewById(R.id.id_loocha_enterprise_login_account);
		passwordInput = (EditText) findViewById(R.id.id_loocha_enterprise_login_password);

		String buttonText = getResources().getString(R.string.free_register_0);
		registerButton.setText(buttonText);
		submitButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	public interface ProfileEditListener {
		void onLoginTypeRequired(int loginType);

		void onProfileEditRequired();

		void onNoProfileChange();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit:
				// Typed credentials always count as login type 0, overriding any value set earlier
				// through setLoginType.
				loginType = 0;
				validateAndLogin();
				break;
			case com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register:
				// When the server reports the account limit reached, only a toast is shown and the
				// register button stays visible.
				if (ServerSetting.getServerSetting().isLoginAccountsOut()) {
					ApplicationUtil.showToast(getContext().getString(R.string.login_accounts_max_limit), 0, 1);
					break;
				}
				if (registerProfileListener != null) {
					registerProfileListener.onRegisterRequested();
				}
				// Hidden after a register request; setVisibility below shows it again when the
				// whole control is shown.
				registerButton.setVisibility(View.GONE);
				break;
			case R.id.id_loocha_enterprise_login_forget_password:
				if (registerProfileListener != null) {
					registerProfileListener.onLoginRequested();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Keeps the register button's visibility tied to the control's own.
		super.setVisibility(visibility);
		registerButton.setVisibility(visibility);
	}

	/**
	 * Unlike dismissProgress, drops the dialog so the next showProgressDialog builds a new one.
	 */
	public void resetProgress() {
		dismissProgress();
		progressDialog = null;
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Checks both trimmed inputs in order (empty account, empty password, account pattern); the
	 * first failing check shows its toast and stops.
	 */
	protected void validateAndLogin() {
		String account = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (StringUtils.isEmpty(account)) {
			ToastUtil.show(getContext(), com.teltano.loochadroid.R.string.login_account_hint, 0, 1);
		} else if (StringUtils.isEmpty(password)) {
			ToastUtil.show(getContext(), com.teltano.loochadroid.R.string.login_password_hint, 0, 1);
		} else if (!account.matches(BroadcastActions.accountPattern)) {
			ToastUtil.show(getContext(), com.teltano.loochadroid.R.string.input_legal_account, 0, 1);
		} else {
			login(account, password);
		}
	}

	private CustomProgressDialog showProgressDialog(String msg) {
		// The dialog is built once and reused; later calls only change its message.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(0);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog, for example with the back key, closes the hosting
					// Activity when the context is one.
					if (getContext() instanceof Activity) {
						((Activity) getContext()).finish();
					}
				}
			});
		}
		progressDialog.setMessage(msg);
		return progressDialog;
	}

	private void login(String account, String password) {
		if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(password)) {
			doLogin(account, password, this);
		}
	}

	/**
	 * The task use to verify user login.
	 */
	private ProgressHelper loginVerifyTask;

	public void doLogin(String account, String password, ProgressHelper.ImageUriCallback callBack) {
		// The dialog is shown on every call, but a new verification task starts only when none
		// exists or the last one has finished, so taps during a running check start nothing new.
		showProgressDialog(getResources().getString(com.teltano.loochadroid.R.string.login_verify)).show();

		if (loginVerifyTask == null || loginVerifyTask.getStatus() == AsyncTask.Status.FINISHED) {
			loginVerifyTask = new ProgressHelper("1");
			loginVerifyTask.setCallback(callBack);
			loginVerifyTask.execute(account, password);
		}
	}

	@Override
	public void onResult(Uri uri) {
		// Only a result whose first path segment is "SUCCESS" moves on to post-login, with
		// finishOnExit true; any other result just hides the dialog.
		if (uri instanceof Uri && uri.getPathSegments().get(0).equals("SUCCESS")) {
			startPostLogin(true);
			ProcessorFactory.get(CampusDataModel.class).clearCache();
			ProcessorFactory.get(LoginDataProcessor.class).clearCache();
		} else {
			dismissProgress();
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public ProfileEditListener otherLoginProfileEdit;

	public void setOtherLoginProfileEdit(ProfileEditListener otherLoginProfileEditor) {
		this.otherLoginProfileEdit = otherLoginProfileEditor;
	}

	public void startPostLogin(boolean finishOnExit, int source) {
		// A post-login task still running is cancelled and replaced. A task cancelled this way
		// does not reach onPostExecute, so only the newest task acts on its result.
		if (postLoginTask != null && postLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
			postLoginTask.cancel(true);
			postLoginTask = null;
		}
		postLoginTask = new PostLoginTask(finishOnExit, source);
		postLoginTask.execute();
	}

	public void startPostLogin(boolean finishOnExit) {
		startPostLogin(finishOnExit, -1);
	}

	private class PostLoginTask extends AsyncTask<Void, Void, Boolean> {
		private boolean finishOnExit = true;
		/**
		 * Shadows the outer loginType field and holds the source given to startPostLogin (-1 when
		 * it starts from onResult). In onSyncResult the bare name means this field; the outer one
		 * is read through LoginControl.this.
		 */
		private int loginType;

		public PostLoginTask(boolean finishOnExit, int loginType) {
			this.finishOnExit = finishOnExit;
			this.loginType = loginType;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return syncAccount(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSyncResult(result);
		}

		/**
		 * Three outcomes: true when blockStudent returns normally, false only for an
		 * HttpRequestStatusException whose status code is "4", and null for every other failure,
		 * including other status codes and connection errors.
		 */
		protected Boolean syncAccount(Void... params) {
			try {
				ProcessorFactory.getProcessor(StudentService.class).blockStudent(AccountManager.getUserId());
				return true;
			} catch (HttpRequestStatusException e) {
				if (String.valueOf(4).equals(e.getStatusCode())) {
					return false;
				}
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onSyncResult(Boolean noUserInfo) {
			dismissProgress();
			if (noUserInfo != null) {
				if (noUserInfo) {
					// False only when the task's type is 7 and
					// LoochaCookie.needsProfileCompletion() is true; with -1, as passed from
					// onResult, it is always true.
					boolean startLogin = loginType != 7 || !LoochaCookie.needsProfileCompletion();
					// Profile callbacks run only for a nonzero outer login type with a listener
					// set; completeLogin below still runs whenever startLogin is true.
					if (LoginControl.this.loginType != 0 && otherLoginProfileEdit != null) {
						if (startLogin) {
							otherLoginProfileEdit.onProfileEditRequired();
						} else {
							otherLoginProfileEdit.onNoProfileChange();
						}
					}
					if (startLogin) {
						ProgressHelper.clearState();
						LoginControl.completeLogin(getContext(), finishOnExit);
					}

				} else {
					if (LoginControl.this.loginType != 0 && otherLoginProfileEdit != null) {
						otherLoginProfileEdit.onLoginTypeRequired(LoginControl.this.loginType);
					} else if (registerProfileListener != null) {
						// Passes the task's loginType, such as -1, not the outer field.
						registerProfileListener.onRegisterSuccess(AccountManager.getAccount(), AccountManager.getPassword(),
								AccountManager.getUser().name, loginType);
					}
				}
			} else {
				// Uses the application context, so the toast does not depend on this view's
				// context.
				ToastUtil.show(AppContext.getInstance(), com.teltano.loochadroid.R.string.network_error_failed, 0);
			}
		}
	}

	/**
	 * Runs its steps in order, and any exception skips the rest and is logged. The finally block
	 * still runs, so with finishOnExit the Activity is finished with RESULT_OK even after a
	 * failure; the context must then be an Activity.
	 */
	public static void completeLogin(Context context, boolean finishOnExit) {
		try {
			AccountManager.onLoggedIn();
			UpdateSettingManager.reset();
			UpdateSettingManager.getInstance();
			AccountManager.loadUserConfig();
			// Starts CampusCloudService with the login-success action after a 100 ms delay, using
			// the application context instead of the passed one.
			BackgroundExecutor.getInstance().schedule(new Runnable() {
				@Override
				public void run() {
					Context context = AppContext.getInstance();
					Intent intent = new Intent();
					intent.setAction("com.teltano.loochadroid.intent.action.LOGIN_SUCCESS");
					intent.setClass(context, CampusCloudService.class);
					context.startService(intent);
				}
			}, 100, TimeUnit.MILLISECONDS);

			Intent intent = new Intent();
			intent.setAction(BroadcastActions.loginSuccessAction);
			context.sendBroadcast(intent);

			intent = new Intent();
			intent.setAction(BroadcastActions.refreshInfoAction);
			context.sendBroadcast(intent);

			User user = AccountManager.getUser();
			// Credits are refreshed only when the user exists and its sign field is 1.
			if (user != null && user.sign == 1) {
				ActionCreditProcessor.getInstance().refresh();
			}
			CampusActivityManager.resumePendingIntent(context);
			CollegeConfig.setLoggedIn(true);
			new ProductInfoTask().executeOnPool(2, new Integer[0]);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "onExitApp with exception: ", e.getMessage());
		} finally {
			if (finishOnExit) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
			}
		}
	}

	public static class ProductInfoTask extends AsyncLoadTask<Integer, Void, String> {

		@Override
		protected String runInBackground(Integer... params) {
			String info = "";
			try {
				// The request is made when no AppDelegate instance exists or it is not in local
				// mode.
				if (AppDelegate.getInstance() == null ||
						(!AppDelegate.getInstance().isLocalMode())) {
					// Besides user_id in the map, two parameters are sent: product set to "1" and
					// v set to "3".
					HashMap<String, String> oPM = new HashMap<String, String>();
					oPM.put("user_id", AccountManager.getUserId());
					List<ParamEntity> oPairArray = new ArrayList<ParamEntity>();
					ParamSendEntity o = new ParamSendEntity();
					o.setParaName("product");
					o.setContenBody(String.valueOf(1));
					oPairArray.add(o);
					o = new ParamSendEntity();
					o.setParaName("v");
					o.setContenBody(String.valueOf(3));
					oPairArray.add(o);
					info = NewBaseProcessor.postToCloud(oPM, UrlConstant.productInfo, oPairArray, BaseServerResponse.class).response;
					if (StringUtils.isEmpty(info)) {
						info = "android_empty";
					} else {
						info = HttpClient2.buildUrl(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(info)) {
				CollegeConfig.setProductInfo(info);
			}
			return info;
		}

	}
}
