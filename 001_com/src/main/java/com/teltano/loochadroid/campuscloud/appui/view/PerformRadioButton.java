/*
 * A RadioButton whose clicks can be gated by a CheckLoginListener keyed on the button's view id. A
 * button that needs login only launches the register-and-login screen when the user is not logged
 * in, and never performs the click itself. The button's context must be an Activity for that
 * launch, since it is cast to one.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.util.CampusActivityManager;

public class PerformRadioButton extends RadioButton {

	private CheckLoginListener checkLoginListener;

	public PerformRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PerformRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PerformRadioButton(Context context) {
		super(context);
	}

	public void setICheckLogin(CheckLoginListener checkLoginListener) {
		this.checkLoginListener = checkLoginListener;
	}

	@Override
	public boolean performClick() {
		boolean result = false;
		if (checkLoginListener != null) {
			// Returns false on this branch even when the user is logged in, so the radio button is
			// not checked by this click.
			if (checkLoginListener.needsLogin(getId())) {
				if (!checkLoginListener.isLoggedIn()){
					Intent intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
					CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 35);
					checkLoginListener.onLoginActivityStarted(true);
				}
			} else if (checkLoginListener.allowsClick(getId())) {
				result = super.performClick();
			}
		} else {
			result = super.performClick();
		}
		return result;
	}

	/**
	 * 判断是否需要登录
	 */
	public interface CheckLoginListener {
		/**
		 * 判断是否需要登录
		 * @param id 所选择的视图id
		 */
		public boolean needsLogin(int id);

		/**
		 * 判断是否需要执行performClick方法
		 * @param id 所选择的视图id
		 */
		public boolean allowsClick(int id);

		/**
		 * Consulted only when needsLogin returned true for the clicked id.
		 */
		public boolean isLoggedIn();

		/**
		 * Called with true right after the login screen is launched.
		 */
		public void onLoginActivityStarted(boolean isLogged);
	}
}
