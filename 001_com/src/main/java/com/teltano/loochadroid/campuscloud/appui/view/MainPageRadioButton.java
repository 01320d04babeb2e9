/*
 * Provides a footer-bar radio button that can block clicks behind a login check and copy its
 * checked state to an animated footer item. It also switches a paired label's text colour and
 * shows or hides a notice badge as a message-notice observer. performClick consults the optional
 * LoginChecker, onCheckedChanged updates the footer item and colours, and onStatusChanged routes
 * badge changes through a Handler so the view is touched on that Handler's thread. release stops
 * badge updates and drops the checker.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.AnimatorHomeFootBarItem;
import com.teltano.loochadroid.util.CampusActivityManager;

public class MainPageRadioButton extends RadioButton implements CompoundButton.OnCheckedChangeListener,
		MessageNoticeManager.NoticeObserver {
	/**
	 * The notice types this button observes; getObserverTypes reports null as an empty array.
	 */
	public int[] noticeTypes;
	public View noticeView;
	/**
	 * A one-shot flag: the next change to checked delays the colour change by 3000 ms and then
	 * clears the flag.
	 */
	public boolean delayColorChange;
	private int uncheckedColor;
	AnimatorHomeFootBarItem footBarItem;
	int checkedColor;
	TextView textView;
	/**
	 * Set by release; once true, onStatusChanged ignores every notice.
	 */
	private boolean locked = false;

	public MainPageRadioButton(Context context) {
		super(context);
		bindCheckListener();
	}

	public MainPageRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindCheckListener();
	}

	public MainPageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		bindCheckListener();
	}

	private void bindCheckListener() {
		setOnCheckedChangeListener(this);
	}

	public void setmAnimatorHomeFootBarItem(AnimatorHomeFootBarItem item) {
		this.footBarItem = item;
	}

	public AnimatorHomeFootBarItem getmAnimatorHomeFootBarItem() {
		return footBarItem;
	}

	private LoginChecker loginChecker;

	public void setmCheckLogin(LoginChecker checker) {
		this.loginChecker = checker;
	}

	public interface LoginChecker {
		void onLoginResult(boolean isLogged);

		boolean requiresLogin(int id);

		boolean allowsClick(int id);

		boolean isLoggedIn();
	}

	public void setColors(TextView tv, int un, int checked) {
		this.textView = tv;
		this.uncheckedColor = un;
		this.checkedColor = checked;
	}

	@Override
	public boolean performClick() {
		// requiresLogin is checked first: when it is true, the click is always consumed and false
		// is returned. If the user is also logged out, the login screen is launched for a result
		// and onLoginResult(true) is reported. When login is not required, the click goes through
		// only if allowsClick is true.
		if (loginChecker != null) {
			if (loginChecker.requiresLogin(getId())) {
				if (!loginChecker.isLoggedIn()) {
					Intent intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
					CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 35);
					loginChecker.onLoginResult(true);
				}
				return false;
			} else {
				if (loginChecker.allowsClick(getId()))
					return super.performClick();
			}
		} else {
			return super.performClick();
		}
		return false;
	}

	@Override
	public int[] getObserverTypes() {
		// An empty array rather than null, so the notice manager gets zero types from a button
		// with none set.
		return noticeTypes == null ? new int[0] : noticeTypes;
	}

	@Override
	public void onStatusChanged(boolean isClear) {
		if (locked == false) {
			Message message = Message.obtain();
			message.what = 1;
			// The flag travels as a boxed Boolean in msg.obj and is unboxed in handleMessage.
			message.obj = isClear;
			handler.sendMessage(message);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Boolean isClear = (Boolean) msg.obj;
				if (isClear != null && MainPageRadioButton.this.noticeView != null) {
					// The badge becomes VISIBLE when isClear is true and GONE when it is false.
					MainPageRadioButton.this.noticeView.setVisibility(isClear ? View.VISIBLE : View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	public void release() {
		locked = true;
		setmCheckLogin(null);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (footBarItem != null) {
			footBarItem.setChecked(isChecked);
		}
		// A colour id of 0 counts as unset, so no colour change happens until setColors has
		// supplied both ids and a label.
		if (textView != null && uncheckedColor != 0 && checkedColor != 0) {
			if (isChecked) {
				if (delayColorChange) {
					delayColorChange = false;
					// After the delay, the checked colour is applied only if the footer item is
					// still checked then, so a quick uncheck is not overwritten.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (footBarItem.getChecked()) {
								textView.setTextColor(getContext().getResources().getColor(checkedColor));
							}
						}
					}, 3000);
				} else
					textView.setTextColor(getContext().getResources().getColor(checkedColor));
			} else {
				// Unchecking always applies the unchecked colour at once, with no delay.
				textView.setTextColor(getContext().getResources().getColor(uncheckedColor));
			}
		}
	}

}
