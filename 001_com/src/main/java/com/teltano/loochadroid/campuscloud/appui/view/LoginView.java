/*
 * Builds the login screen: a phone and password form, buttons for registering, a forgotten
 * password and third-party login, and an avatar that follows the typed account. Focus listeners on
 * the two fields lift the form while either field is focused. A GestureDetector puts the form back
 * on a downward swipe or fling, and hides the keyboard on a single tap. setLoginIView uses the
 * fields found in initView: it prefills the last account, then attaches the watcher that looks
 * accounts up and clears the password. Clicks go to the presenter, and submit is checked locally
 * first.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolNewsView;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class LoginView extends AccountBaseView<TypedPresenter, CacheStudent> implements
		View.OnTouchListener {
	View loginForm;
	EditText accountInput;
	EditText passwordInput;
	SchoolNewsView loginView;
	CropLoadableImageView avatarImage;
	GestureDetector gestureDetector;
	/**
	 * Shared account history: setLoginIView reads its latest entry, and the text watcher searches
	 * it by account.
	 */
	LoochaCookie.HistoryAccounts cookieManager = LoochaCookie.getHistoryAccounts();

	/**
	 * Each field's focus is tracked on its own so that shiftForm gets one combined flag. The form
	 * stays raised while either field has focus and drops only when neither does.
	 */
	boolean accountFocused = false;
	boolean passwordFocused = false;

	public LoginView(Context context, TypedPresenter presenter) {
		super(context, presenter);
	}

	@Override
	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_login, this);
		loginForm = findViewById(R.id.id_layout_content);
		accountInput = (EditText) findViewById(R.id.id_login_accout);
		accountInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The icon goes back to the plain phone drawable only when the field loses
						// focus while empty. A focused or filled field keeps the selected
						// drawable.
						if (!hasFocus
								&& TextUtils.isEmpty(accountInput.getText()
										.toString())) {
							accountInput.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_register_phone, 0, 0, 0);
						} else {
							accountInput
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_register_phone_select,
											0, 0, 0);
						}
						if (hasFocus) {
							accountFocused = true;
						} else {
							accountFocused = false;
						}
						shiftForm(accountFocused || passwordFocused);
					}
				});
		passwordInput = (EditText) findViewById(R.id.id_login_pwd);
		passwordInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Same rule as the account field: the plain icon shows only when the field
						// is unfocused and empty.
						if (!hasFocus
								&& TextUtils.isEmpty(passwordInput.getText()
										.toString())) {
							passwordInput
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_register_pw, 0, 0, 0);
						} else {
							passwordInput
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_register_password_seect,
											0, 0, 0);
						}
						if (hasFocus) {
							passwordFocused = true;
						} else {
							passwordFocused = false;
						}
						shiftForm(accountFocused || passwordFocused);
					}
				});
		avatarImage = (CropLoadableImageView) findViewById(R.id.id_register_avatar);
		findViewById(R.id.id_login_submit).setOnClickListener(this);
		findViewById(R.id.id_jump_to_register).setOnClickListener(this);
		findViewById(R.id.id_jump_to_third_login).setOnClickListener(this);
		findViewById(R.id.id_jump_to_forget_pwd).setOnClickListener(this);
		findViewById(R.id.id_login_sina).setOnClickListener(this);
		findViewById(R.id.id_login_renren).setOnClickListener(this);
		findViewById(R.id.id_login_qq).setOnClickListener(this);
		// The WeChat button and id_temp are shown and wired only in builds whose package name ends
		// with ".college". Otherwise both are hidden and the WeChat button gets no click listener.
		if (getContext().getPackageName().endsWith(".college")) {
			findViewById(R.id.id_login_weichat).setVisibility(View.VISIBLE);
			findViewById(R.id.id_login_weichat).setOnClickListener(this);
			findViewById(R.id.id_temp).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.id_login_weichat).setVisibility(View.GONE);
			findViewById(R.id.id_temp).setVisibility(View.GONE);
		}
		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						hideKeyboard();
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// distanceY is the previous y minus the current y, so a value below -100
						// means the finger moved down more than 100 pixels since the last scroll
						// callback. For example, moving from y=300 to y=420 gives -120 and resets
						// the form.
						if (distanceY < -100) {
							resetFormPosition();
						}
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A positive velocityY is a downward fling, and any speed over 500 pixels
						// per second resets the form.
						if (velocityY > 500) {
							resetFormPosition();
						}
						return false;
					}

				});
		// Makes the view take the touch stream through its own touch handling. This keeps later
		// move events reaching onTouch and the detector even though onDown returns false.
		setLongClickable(true);
		setOnTouchListener(this);
	}

	public void setAvatar(String url) {
		avatarImage.load(url);
	}

	public void setAvatar(int resId) {
		avatarImage.restore();
		avatarImage.setImageResource(resId);
	}

	/**
	 * Lifts the form by 115 dp converted to pixels, or puts it back at 0. translationY only exists
	 * from Honeycomb on, so older devices keep the form still.
	 */
	private void shiftForm(boolean up) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loginForm.setTranslationY(up ? -ConvertUtil
					.convertDpToPixel(115) : 0);
		}
	}
	
	private void resetFormPosition(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loginForm.setTranslationY(0);
		}
	}

	/**
	 * Stores the view that shows the matched student, then attaches the account watcher. Each
	 * student built here copies the history avatar into both avatar and savatar.
	 */
	public void setLoginIView(SchoolNewsView loginView) {
		this.loginView = loginView;
		// The field is prefilled from getLatest() in the history. This runs before the watcher is
		// attached, so the prefill neither clears the password nor triggers a lookup.
		LoochaCookie.HistoryAccount account = cookieManager.getLatest();
		if (account != null) {
			CacheStudent student = new CacheStudent();
			student.mobile = account.account;
			student.avatar = account.avatar;
			student.savatar = account.avatar;
			student.name = account.displayName;
			this.loginView.setStudent(student);
			accountInput.setText(student.mobile);
		}
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// An empty entry falls back to the launcher icon. An entry of exactly 11
				// characters that is found in the history shows that student and returns early,
				// which keeps the password. Anything else clears the shown student and the
				// password, so editing one digit of a remembered number wipes the typed password.
				String account = s.toString().trim();
				if (TextUtils.isEmpty(account)) {
					setAvatar(R.drawable.ic_launcher);
				}
				if (account.length() == 11) {
					LoochaCookie.HistoryAccount account_model = cookieManager.findAccount(account);
					if (account_model != null) {
						CacheStudent student = new CacheStudent();
						student.mobile = account;
						student.avatar = account_model.avatar;
						student.savatar = account_model.avatar;
						student.name = account_model.displayName;
						LoginView.this.loginView.setStudent(student);
						return;
					}
				}
				LoginView.this.loginView.setStudent(null);
				// Hidden accounts that clear the cached server settings
				if (TextUtils.equals(account, "52013147986") && LoochaApplication.IS_DEBUG
						|| TextUtils.equals(account, "52013141027") && !LoochaApplication.IS_DEBUG 
						) {
					ServerSettingManager.getInstance().clearCache();
					// Clearing the field runs this watcher again with empty text, which resets the
					// avatar and clears the password a second time.
					accountInput.setText(null);
				}
				passwordInput.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Checks run in this order: network, empty account, empty password, phone pattern. The
		// first failure shows a toast and returns, so nothing reaches the presenter. Both values
		// are trimmed, so a password of only spaces counts as empty.
		if (v.getId() == R.id.id_login_submit) {
			if (!NetworkUtils.isNetworkConnected(getContext())) {
				ToastHelper.showToastWithDuration(getContext(),
						R.string.network_error_try_later, Toast.LENGTH_SHORT,1);
				return;
			}
			String account = accountInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastHelper.showToastWithDuration(getContext(),
						R.string.login_account_hint, Toast.LENGTH_SHORT,1);
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastHelper.showToastWithDuration(getContext(),
						R.string.login_password_hint, Toast.LENGTH_SHORT,1);
				return;
			}
			if (!account
					.matches(BroadcastActions.phonePattern)) {
				ToastHelper.showToastWithDuration(getContext(),
						R.string.input_legal_account, Toast.LENGTH_SHORT,1);
				return;
			}
			StatisticsAgentUtil.onEvent(getContext(), "E_30_3_1");
			((ActSlidingBase) getContext()).showLoadingView();
			setButtonEnable(false);
			getPresenter().submitForm(
					account, password, null);
		}
		// Submit's id matches none of these branches, so a submit click also reaches super.onClick
		// after the request is sent.
		if (v.getId() == R.id.id_login_qq) {
			getPresenter().setFlag("Tecent", false);
		} else if (v.getId() == R.id.id_login_sina) {
			getPresenter().setFlag("Sina", false);
		} else if (v.getId() == R.id.id_login_renren) {
			getPresenter().setFlag("RenRen", false);
		} else if (v.getId() == R.id.id_login_weichat) {
			getPresenter().setFlag("WeiChat", false);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void setButtonEnable(boolean enable) {
		findViewById(R.id.id_login_submit).setEnabled(enable);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes every touch to the gesture detector and returns its result as this listener's
		// result.
		return gestureDetector.onTouchEvent(event);
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the form's window token to close the soft keyboard for this window.
		imm.hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
	}
}
