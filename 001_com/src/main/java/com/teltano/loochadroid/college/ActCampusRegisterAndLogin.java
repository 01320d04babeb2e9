/*
 * Activity screen that switches among stacked controls for password login, third-party login,
 * registration, profile editing, password entry and account binding, showing one at a time with
 * flip animations. A third-party button stores a login type on loginControl, sets loginProvider
 * and authorizes with loginListener. The returned code goes to loginProvider.login, whose
 * accountCallback sends a PlatformBindType request, and onBindSuccess then completes login with
 * the forceLogin flag. Registration goes through onRegisterSubmit, which logs in through
 * loginControl and, on success, uploads the profile in saveProfileToServer. The fields registered
 * and avatarPath carry state between these steps and decide what onBackPressed and
 * onRegisterSuccess do.
 */
package com.teltano.loochadroid.college;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.login.LoginManager;
import com.teltano.b.share.ShareBase;
import com.teltano.share.content.UserInfo2;
import com.teltano.login.AuthHandler;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewDevice;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.controls.BindAccountControl;
import com.teltano.loochadroid.ui.controls.KeyboardListenRelativeLayout;
import com.teltano.loochadroid.ui.controls.LoginControl;
import com.teltano.loochadroid.ui.controls.OtherLoginProfileEditControl;
import com.teltano.loochadroid.ui.controls.PasswordControl;
import com.teltano.loochadroid.ui.controls.RegisterNewControl;
import com.teltano.loochadroid.ui.controls.RegisterProfileEditControl;
import com.teltano.loochadroid.ui.controls.bind.PlatformBindType;
import com.teltano.loochadroid.ui.controls.task.ProgressHelper;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusRegisterAndLogin extends ActLoochaBase implements View.OnClickListener,RegisterNewControl.RegisterListener ,
        BindAccountControl.BindCallback,RegisterNewControl.RegisterCallback,RegisterNewControl.RestartLoginListener,
		PlatformBindType.BindListener{

	static final String TAG  = ActCampusRegisterAndLogin.class.getSimpleName();
	/**
	 * Local path of an avatar picked through avatarControl for request codes 1 or 5 in
	 * onActivityResult. It stays empty until then. Once set, it overrides the avatar passed to
	 * onRegisterSubmit and makes onRegisterSuccess show headLayout instead of the add button.
	 */
	private String avatarPath = "";
	/**
	 * Created with the activity, so it is bound to the main thread, and the bind request posted
	 * from accountCallback runs there.
	 */
	Handler handler = new Handler();
	RelativeLayout registerLayout;
	protected View titleIconView;
	protected LoginControl loginControl;
	protected RegisterNewControl registerControl;
	protected RegisterProfileEditControl profileEditControl;
	protected OtherLoginProfileEditControl otherLoginProfileControl;
	protected PasswordControl passwordControl;
	protected BindAccountControl bindAccountControl;
	protected View closeButton;
	private View loginPageView;
	private TextView otherLoginButton;
	private View otherLoginLayout;
	private View qqLoginView;
	private View renrenLoginView;
	private View sinaLoginView;
	private View weichatLoginView;
	private FrameLayout headLayout;
	private ImageView addAvatarButton;
	private AvatarEditableControl avatarControl;
	private KeyboardListenRelativeLayout keyboardLayout;

	/**
	 * Receives the authorization result from loginProvider.authorize. On success the code is saved
	 * before being exchanged with the same provider, whose answer goes to accountCallback. Errors
	 * only show a toast and cancel does nothing.
	 */
	private LoginCallback loginListener = new LoginCallback() {
		@Override
		public void onError(String msg) {
			ToastUtil.show(ActCampusRegisterAndLogin.this, msg,
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onSuccess(String code) {
			AccountManager.setAuthCode(code);
			loginProvider.login(code, accountCallback);
			showProgressDialog();
		}

		@Override
		public void onCancel() {
		}
	};
	/**
	 * Called with the provider's login result. It stores the result's string form, then on the
	 * handler's thread sends a bind request built with this activity, whose onBindSuccess finishes
	 * the flow.
	 */
	LoginListener accountCallback = new LoginListener() {
		@Override
		public void onLoginSuccess(Object param, final int loginType) {
			Logger.log(TAG, new Object[]{param.toString()});
			AccountManager.setLoginResult(param.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Expiry for the platform named by loginType, scaled by 1000 in long
					// arithmetic so large values cannot overflow int; it is the only argument
					// passed to execute.
					long startTime = ShareBase.getTokenExpireTime(LoginBindPresenter.getPlatformName(loginType)) * 1000L;
					PlatformBindType platformBindType = new PlatformBindType(ActCampusRegisterAndLogin.this, loginType);
					platformBindType.setAction("1");
					// The account is the login type padded to two digits plus '_' and then the
					// stored account: type 1 gives '01_' + account, type 12 gives '12_' + account.
					// onCreate relies on the 01_, 02_ and 03_ prefixes.
					platformBindType.setAccount((loginType < 10 ? "0" + String.valueOf(loginType) + "_" : String.valueOf(loginType) + "_") + AccountManager.getAccount());
					platformBindType.setToken(AccountManager.getToken());
					platformBindType.execute(String.valueOf(startTime));
				}
			});
		}

		@Override
		public void onLoginError(int error, String errorMsg) {

		}
	};
	/**
	 * Provider of the last tapped third-party button. It is null until one is tapped, hence the
	 * null checks in the listener set in onAccountLoginResult.
	 */
	AuthHandler loginProvider;
	CustomProgressDialog progressDialog;
	/**
	 * Set true only after a successful profile upload in saveProfileToServer; onBackPressed then
	 * completes login instead of clearing the session state.
	 */
	boolean registered = false;
	/**
	 * Starts false and is set true before each startPostLogin call; onBindSuccess passes it to
	 * LoginControl.completeLogin.
	 */
	private boolean forceLogin;

	public void setForceLogin(boolean forceLogin) {
		this.forceLogin = forceLogin;
	}

	/**
	 * Used when onLoginTypeRequired asks for the third-party profile. It turns the fetched user
	 * info into a new CacheProfileStudent, persists nickname, avatar and gender in one string for
	 * onCreate to restore, then opens profile editing on the UI thread. An empty result is
	 * ignored.
	 */
	LoginListener profileCallback = new LoginListener() {
		@Override
		public void onLoginSuccess(Object param, final int loginType) {
			String parameters = param.toString();
			if (StringUtils.isEmpty(parameters))
				return;
			UserInfo2 userInfo = new UserInfo2(loginType, parameters);
			String name = userInfo.getNickname();
			final CacheProfileStudent student = new CacheProfileStudent();
			// student is freshly created, so a non-empty nickname is compared with that new
			// object's name and, when different, copied and flagged for update.
			if (!StringUtils.isEmpty(name)
					&& !name.equals(student.name)) {
				student.name = name;
				student.updateName = true;
			}
			student.avatar = userInfo.getAvatarUrl();
			student.savatar = student.avatar;
			student.gender = userInfo.getGender();

			// The format is nickname#;avatar#;gender, with the text 'null' for an empty field:
			// nickname 'Ann', no avatar and gender 1 give 'Ann#;null#;1'.
			String value = (StringUtils.isEmpty(userInfo.getNickname()) ? "null" : userInfo
					.getNickname())
					+ "#;"
					+ (StringUtils.isEmpty(userInfo.getAvatarUrl()) ? "null" : userInfo
							.getAvatarUrl()) + "#;" + userInfo.getGender();
			ApplicationUtil.setLoochaString(ActCampusRegisterAndLogin.this,
					CollegeConfig.KEY_OTHER_LOGIN_PROFILE, value);

			// Posted to registerLayout so that dismissing the dialog and switching views happen on
			// the UI thread.
			registerLayout.post(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
					showStudentProfileEdit(student, loginType);
				}
			});
		}

		@Override
		public void onLoginError(int error, String errorMsg) {

		}
	};
	/**
	 * Used when onNoProfileChange fires. Only login type 7, the type set by the id_login_weichat
	 * button, moves on to the bind account page; other types do nothing here.
	 */
	LoginListener restartCallback = new LoginListener() {
		@Override
		public void onLoginSuccess(Object param, final int loginType) {
			if (loginType == 7) {
				registerLayout.post(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						showBindAccountPage();
					}
				});
			}

		}

		@Override
		public void onLoginError(int error, String errorMsg) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry animation; the overridden finish applies the matching exit animation.
		overridePendingTransition(R.anim.anim_activity_bottom_flip_in, 0);
		setContentView(getLayoutId());
		initViews();
		// Accounts with the prefix 01_, 02_ or 03_ were built by accountCallback for login types 1
		// to 3. For them, the profile string saved by profileCallback is restored and shown for
		// editing.
		String savedAccount = AccountManager.getAccount();
		if (!StringUtils.isEmpty(savedAccount)
				&& (savedAccount.startsWith("01_")
						|| savedAccount.startsWith("02_") || savedAccount
						.startsWith("03_"))) {
			try {
				String value = ApplicationUtil.getLoochaString(this,
						CollegeConfig.KEY_OTHER_LOGIN_PROFILE);
				// Splitting 'Ann#;null#;1' gives ['Ann', 'null', '1']: the name becomes Ann, the
				// avatar stays unset and the gender is 1. Fewer than three fields or a non-numeric
				// gender throws, and the exception is caught below, so the restore is simply
				// skipped.
				String[] values = value.split("#;");
				CacheProfileStudent student = new CacheProfileStudent();
				if (!"null".equals(values[0]))
					student.name = values[0];
				if (!"null".equals(values[1]))
					student.avatar = values[1];
				student.gender = Integer.parseInt(values[2]);
				saveStudentProfile(student);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initHeadView();
	}

	@Override
	protected View getHeadView() {
		return findViewById(R.id.id_campus_register_login_head);
	}

	public boolean isAnimated() {
		return true;
	}

	/**
	 * Subclasses may return another layout, but every id looked up in initViews must exist in it.
	 */
	protected int getLayoutId() {
		return R.layout.layout_campus_register_login;
	}

	/**
	 * Looks up every control and registers this activity as the click, register, restart and bind
	 * listener. It ends with handleIntentExtras, which the subclass overrides, so every control
	 * must be assigned before that last call.
	 */
	protected void initViews() {
		loginPageView = findViewById(R.id.layout_loocha_login_page);
		registerLayout = (RelativeLayout) findViewById(R.id.id_loocha_login_register_layout);
		titleIconView = findViewById(R.id.id_loocha_campus_title_icon);
		otherLoginButton = (TextView) findViewById(R.id.id_loocha_campus_other);
		otherLoginLayout = findViewById(R.id.id_loocha_other_login_layout);
		qqLoginView = findViewById(R.id.id_login_qq);
		renrenLoginView = findViewById(R.id.id_login_renren);
		sinaLoginView = findViewById(R.id.id_login_sina);
		weichatLoginView = findViewById(R.id.id_login_weichat);
		loginControl = (LoginControl) findViewById(R.id.id_loocha_login_control);
		loginControl.setOnResumeEditProfileListener(this);
		registerControl = (RegisterNewControl) findViewById(R.id.id_loocha_register_control);
		registerControl.setRegisterListener(this);
		registerControl.setOnRestartLoginListener(this);
		headLayout = (FrameLayout) findViewById(R.id.id_head_layout);
		addAvatarButton = (ImageView)findViewById(R.id.id_add);
		addAvatarButton.setOnClickListener(this);
		avatarControl = (AvatarEditableControl)findViewById(R.id.id_loocha_item_avatar);
		profileEditControl = (RegisterProfileEditControl) findViewById(R.id.id_loocha_profile_control);
		otherLoginProfileControl = (OtherLoginProfileEditControl) findViewById(R.id.id_loocha_other_login_profile_control);
		passwordControl = (PasswordControl) findViewById(R.id.id_password_control);
		closeButton = findViewById(R.id.id_close);
		closeButton.setOnClickListener(this);
		loginPageView.setOnClickListener(this);
		otherLoginButton.setOnClickListener(this);
		qqLoginView.setOnClickListener(this);
		renrenLoginView.setOnClickListener(this);
		sinaLoginView.setOnClickListener(this);
		weichatLoginView.setOnClickListener(this);
		bindAccountControl = (BindAccountControl) findViewById(R.id.id_bind_account_control);
		bindAccountControl.setBindCallback(this);
		// WeChat login is only offered in the .college package
		if(getPackageName().endsWith(".college")){
			weichatLoginView.setVisibility(View.VISIBLE);
		}else{
			weichatLoginView.setVisibility(View.GONE);
		}
		findViewById(R.id.id_jump_to_login_from_other_login).setOnClickListener(this);
		((TextView)findViewById(R.id.id_jump_to_login_from_other_login)).
				setText(getResources().getString(R.string.back_to_login_from_other_login,getResources().getString(R.string.app_name)));
		keyboardLayout = (KeyboardListenRelativeLayout)findViewById(R.id.login_page);
		// Only state -3 scrolls the given ScrollView to login_auto_scroll_height; all other states
		// are ignored.
		keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(ScrollView scrollView, int type) {
				switch (type) {
					case -3:
						if (scrollView != null){
							int top = getResources().getDimensionPixelSize(R.dimen.login_auto_scroll_height);
							scrollView.scrollTo(0, top);
						}
						break;
					default:
						break;
				}
			}
		});
		// Tapping the outer layout closes the screen.
		keyboardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The third-party panel starts hidden; otherLoginButton reveals it.
		otherLoginLayout.setVisibility(View.GONE);
		handleIntentExtras();
	}

	/**
	 * Both extras may be set. In that case the profile editor is shown first and
	 * onRegisterRequested runs after it.
	 */
	protected void handleIntentExtras(){
		if (getIntent() != null && getIntent().getBooleanExtra("profile_complete", false))
			onProfileRequested();
		if (getIntent() != null && getIntent().getBooleanExtra("register", false))
			onRegisterRequested();
	}

	/**
	 * Dispatches by view id. The two panel-swap cases hide one panel, show the other, bring it to
	 * the front and play the top-out and bottom-in flip animations.
	 */
	@Override
	public void onClick(View v) {
		Animation animation;
		switch (v.getId()) {
		case R.id.id_loocha_campus_other:
			animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_view_top_flip_out);
			loginControl.startAnimation(animation);
			loginControl.setVisibility(View.GONE);
			otherLoginLayout.setVisibility(View.VISIBLE);
			bindAccountControl.setVisibility(View.GONE);
			otherLoginLayout.bringToFront();
			animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_view_bottom_flip_in);
			otherLoginLayout.startAnimation(animation);
			break;
		case R.id.id_jump_to_login_from_other_login:
			animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_view_top_flip_out);
			otherLoginLayout.startAnimation(animation);
			otherLoginLayout.setVisibility(View.GONE);
			bindAccountControl.setVisibility(View.GONE);
			loginControl.setVisibility(View.VISIBLE);
			loginControl.bringToFront();
			animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_view_bottom_flip_in);
			loginControl.startAnimation(animation);
			break;
		case R.id.id_close:
			onBackPressed();
			break;
		case R.id.id_add:
			if(avatarControl != null){
				avatarControl.onClickAvatar(v);
			}
			break;
		// Tapping the page background only hides the soft keyboard.
		case R.id.layout_loocha_login_page:
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginControl.getWindowToken(), 0);
			break;
		// Each third-party case sets the login type on loginControl (1, 3, 2 and 7 in order),
		// picks the matching provider and starts authorization; the result arrives in
		// loginListener.
		case R.id.id_login_qq: {
			LoginManager.getInstance();
			loginControl.setLoginType(1);
			loginProvider = LoginManager.getProvider("Tecent");
			loginProvider.authorize(ActCampusRegisterAndLogin.this,
							loginListener);
			if (!StringUtils.isEmpty(AccountManager.getAccessToken())) {

			} else {

			}
		}
			break;
		case R.id.id_login_renren: {
			LoginManager.getInstance();
			loginControl.setLoginType(3);
			loginProvider = LoginManager.getProvider("RenRen");
			loginProvider.authorize(ActCampusRegisterAndLogin.this,
							loginListener);
			if (!StringUtils.isEmpty(AccountManager.getAccessToken())) {

			} else {

			}
		}
			break;
		case R.id.id_login_sina: {
			LoginManager.getInstance();
			loginControl.setLoginType(2);
			loginProvider = LoginManager.getProvider("Sina");
			loginProvider.authorize(ActCampusRegisterAndLogin.this,
							loginListener);
			if (!StringUtils.isEmpty(AccountManager.getAccessToken())) {

			} else {

			}
		}
			break;
		case R.id.id_login_weichat: {
			LoginManager.getInstance();
			loginControl.setLoginType(7);
			loginProvider =  LoginManager.getProvider("WeiChat");
			loginProvider.authorize(ActCampusRegisterAndLogin.this,
							loginListener);
			if (!StringUtils.isEmpty(AccountManager.getAccessToken())) {

			} else {

			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Releases the controls' state. If a login finished with the new-device flag TRUE, the flag is
	 * cleared before ActCampusNewDevice opens, so that page opens only once; a null flag counts as
	 * false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginControl != null)
			loginControl.resetProgress();
		if (registerControl != null)
			registerControl.onRelease();
		if (AccountManager.isLogin()
				&& Boolean.TRUE.equals(AccountManager.getNewDeviceFlag())) {
			AccountManager.setNewDeviceFlag(Boolean.FALSE);
			startActivity(new Intent(this,
					ActCampusNewDevice.class));
		}

	}

	/**
	 * Swaps the login panel for registration, showing the avatar add button and hiding the title
	 * icon.
	 */
	@Override
	public void onRegisterRequested() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_view_top_flip_out);
		loginControl.startAnimation(animation);
		loginControl.setVisibility(View.GONE);
		registerControl.setVisibility(View.VISIBLE);
		bindAccountControl.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_view_bottom_flip_in);
		registerControl.startAnimation(animation);
		otherLoginLayout.setVisibility(View.INVISIBLE);
		addAvatarButton.setVisibility(View.VISIBLE);
		titleIconView.setVisibility(View.GONE);
	}

	/**
	 * The reverse of onRegisterRequested: it goes back to loginControl, hides the avatar header
	 * and add button, and restores the title icon.
	 */
	@Override
	public void restartLogin(View view) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_view_top_flip_out);
		registerControl.startAnimation(animation);
		registerControl.setVisibility(View.GONE);
		loginControl.setVisibility(View.VISIBLE);
		loginControl.bringToFront();
		animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_view_bottom_flip_in);
		loginControl.startAnimation(animation);
		headLayout.setVisibility(View.GONE);
		addAvatarButton.setVisibility(View.GONE);
		titleIconView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows registerControl without animation to finish the new account. If avatarPath is set, the
	 * avatar header is shown in place of the add button.
	 */
	@Override
	public void onRegisterSuccess(String account, String password, String name, int gender) {
		loginControl.setVisibility(View.GONE);
		registerControl.setVisibility(View.VISIBLE);
		registerControl.finishWithAccount(account, password, name, gender);
		if(TextUtils.isEmpty(avatarPath)){
			addAvatarButton.setVisibility(View.VISIBLE);
			headLayout.setVisibility(View.GONE);
		}else{
			headLayout.setVisibility(View.VISIBLE);
			addAvatarButton.setVisibility(View.GONE);
		}
		titleIconView.setVisibility(View.GONE);
	}

	@Override
	public void onLoginRequested() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_view_top_flip_out);
		loginControl.startAnimation(animation);
		loginControl.setVisibility(View.GONE);
		passwordControl.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_view_bottom_flip_in);
		passwordControl.startAnimation(animation);
	}

	@Override
	public void onProfileRequested() {
		if (registerControl != null) {
			registerControl.setVisibility(View.GONE);
		}
		profileEditControl.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses showStudentProfileEdit with loginType -1, which none of the login buttons set.
	 */
	void saveStudentProfile(CacheProfileStudent student) {
		showStudentProfileEdit(student, -1);
	}

	/**
	 * Uploads student and handles the result through loginControl.post. Result 0 clears progress
	 * state, marks the activity registered and switches registerControl to login, unless loginType
	 * is 7 with no bound mobile. It then finishes the activity if requested and runs post-login
	 * with forceLogin true. Result 53 shows school not found, and any other result shows a network
	 * error.
	 */
	void saveProfileToServer(final CacheProfileStudent student, final boolean finishOnSuccess, final int loginType) {
		UploadManager.getInstance().updateMessage(student, null, new EmptyStatusListener() {
			@Override
			public void onResult(final int result) {
				loginControl.post(new Runnable() {
					@Override
					public void run() {
						loginControl.dismissProgress();
						if (result == 0) {
							ProgressHelper.clearState();
							boolean def = true;
							// Example: loginType 7 with no bound mobile leaves def false.
							// registered keeps its value and switchToLogin is skipped, but
							// post-login still runs.
							if (loginType == 7 && !ApplicationUtil.isMobileBound()) {
								def = false;
							}
							if (def) {
								registered = def;
								registerControl.switchToLogin(def);
							}
							if (finishOnSuccess)
								ActCampusRegisterAndLogin.this.finish();
							setForceLogin(true);
							loginControl.startPostLogin(false,loginType);
						} else if (result == 53) {
							ToastUtil.show(AppContext.getInstance(), R.string.school_not_found, 0);
						} else {
							ToastUtil.show(AppContext.getInstance(),
									R.string.network_error_failed, 0);
						}
					}
				});
			}

		});
	}

	/**
	 * A User result starts post-login with a listener that reacts to the profile state. If editing
	 * is required, the dialog is hidden. If nothing changed, user info is fetched into
	 * restartCallback. If a login type is required, it is fetched into profileCallback. Any other
	 * result hides the dialog and shows the account limit toast.
	 */
	@Override
	public void onAccountLoginResult(Object param, int loginType) {
		if (param != null && param instanceof User) {
			if (loginControl != null) {
				loginControl.setOtherLoginProfileEdit(new LoginControl.ProfileEditListener() {

					@Override
					public void onProfileEditRequired() {
						hideProgressDialog();
					}

					@Override
					public void onNoProfileChange() {
						if (loginProvider != null) {
							loginProvider.fetchUserInfo(restartCallback);
						}
					}

					@Override
					public void onLoginTypeRequired(int loginType) {
						if (loginProvider != null) {
							loginProvider.fetchUserInfo(profileCallback);
						}
					}
				});

                setForceLogin(true);
				loginControl.startPostLogin(true,loginType);
			}
		} else {
			if (param != null
					&& "LOGIN_ACCOUNTS_MAX_LIMIT".equals(param.toString())) {
				hideProgressDialog();
				ToastUtil.show(this,
						getString(R.string.login_accounts_max_limit),
						Toast.LENGTH_SHORT);
			} else {
				hideProgressDialog();
				ToastUtil.show(this,
						getString(R.string.login_accounts_max_limit),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Builds the profile to upload from the form fields, then logs in with userId and password.
	 * The profile is uploaded only when the returned Uri's first path segment is SUCCESS.
	 */
	@Override
	public void onRegisterSubmit(String userId, String password,
			String name, int gender, String college,
			String college_server_id, String college_faculty,
			String college_faculty_server_id,
			String college_faculty_class, String college_year, String avatar,
			final boolean finishOnSuccess, final int loginType) {
		Logger.log(TAG, new Object[]{"name:", name, " gender:", gender});
		if (loginControl != null) {
			final CacheProfileStudent student = new CacheProfileStudent();
			student.name = name;
			// The name is flagged for update when no profile is cached or when the name differs
			// from the cached one.
			student.updateName = AccountManager.getProfile() == null || (name != null && !name.equals(AccountManager.getProfile().name));
			student.gender = gender;
			student.college = college;
			student.college_server_id = college_server_id;
			student.college_faculty = college_faculty;
			student.college_faculty_server_id = college_faculty_server_id;
			student.college_faculty_class = college_faculty_class;
			student.college_year = college_year;
			student.topEduType = -1;
			if (!StringUtils.isEmpty(avatar)) {
				student.avatar = avatar;
				student.savatar = avatar;
				student.updateAvatar = true;
			}
			// A userId without '_' is taken as a mobile number; third-party accounts carry the
			// two-digit prefix built in accountCallback.
			if (!userId.contains("_")) {
				student.mobilePr = 2;
				student.mobile = userId;
			}
			// Runs after the avatar argument, so a picked local avatar wins: with avatar 'a' and
			// avatarPath 'p', avatar and savatar end as 'p', while updateAvatar stays true from
			// the argument.
			if (!TextUtils.isEmpty(avatarPath)) {
				student.avatar = avatarPath;
				student.savatar = avatarPath;
			}
			loginControl.doLogin(userId, password, new ProgressHelper.ImageUriCallback() {
				@Override
				public boolean isAvailable() {
					return true;
				}

				@Override
				public void onResult(Uri imageUri) {
					if (imageUri instanceof Uri) {
						if (imageUri.getPathSegments().get(0).equals("SUCCESS")) {
							saveProfileToServer(student, finishOnSuccess, loginType);
						}
					}
				}

			});
		}
	}

	/**
	 * Ignores results that are not OK. Otherwise it forwards the result to each visible edit
	 * control. For request codes 1 and 5 it also passes the result to avatarControl, records its
	 * path and swaps the add button for the avatar header.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (registerControl != null
					&& registerControl.getVisibility() == View.VISIBLE) {
				registerControl.onActivityResult(requestCode, resultCode, data);
			}
			if (otherLoginProfileControl != null
					&& otherLoginProfileControl.getVisibility() == View.VISIBLE) {
				otherLoginProfileControl.onActivityResult(requestCode, resultCode,data);
			}
			if (profileEditControl != null
					&& profileEditControl.getVisibility() == View.VISIBLE) {
				profileEditControl.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 5
					|| requestCode == 1){
				if(avatarControl != null){
					avatarControl.onActivityResult(requestCode,resultCode,data);
					avatarPath = avatarControl.getChangePath();
					addAvatarButton.setVisibility(View.GONE);
					headLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * super.onBackPressed finishes the activity. If registered is set, login is completed with
	 * force; otherwise login and session state are reset to user id '0' with no user.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (registered)
			LoginControl.completeLogin(this, true);
		else {
			ApplicationUtil.clearLoginState();
			AccountManager.setUserId("0");
			AccountManager.setAuthCode("");
			AccountManager.setLoginResult("");
			AccountManager.setLoginUser(null, false);
			CampusActivityManager.clearCampusSession();
		}
	}

	/**
	 * Shows only the bind control, hiding the others, and reinitialises its views each time it is
	 * shown.
	 */
	void showBindAccountPage() {
		if (bindAccountControl != null) {
			otherLoginLayout.setVisibility(View.GONE);
			loginControl.setVisibility(View.GONE);
			registerControl.setVisibility(View.GONE);
			bindAccountControl.setVisibility(View.VISIBLE);
			bindAccountControl.initViews();
			bindAccountControl.setBindImgViewVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the login panels and hands the stored account, token, student name and loginType to
	 * registerControl.finishWithAccount.
	 */
	void showStudentProfileEdit(CacheProfileStudent student, int loginType) {
		if (registerControl != null) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_view_top_flip_out);
			otherLoginLayout.startAnimation(animation);
			otherLoginLayout.setVisibility(View.GONE);
			loginControl.setVisibility(View.GONE);
			bindAccountControl.setVisibility(View.GONE);
			registerControl.finishWithAccount(AccountManager.getAccount(),
					AccountManager.getToken(), student.name, loginType);
		}
	}

	/**
	 * Creates the dialog once and reuses it afterwards. The show call is posted to registerLayout
	 * so it runs on the UI thread after any pending work.
	 */
	void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading_please_wait));
			progressDialog.setIndeterminate(true);
		}
		registerLayout.post(new Runnable() {

			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}

	void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Adds the exit flip animation to every finish, including the one reached from onBackPressed.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.anim_activity_bottom_flip_out);
	}

	/**
	 * Called when the PlatformBindType request succeeds; it clears progress state and completes
	 * login with forceLogin.
	 */
	@Override
	public void onBindSuccess() {
		ProgressHelper.clearState();
		LoginControl.completeLogin(this, forceLogin);
	}
}
