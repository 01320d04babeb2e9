/*
 * Drives a user avatar widget from a CacheUser and opens that user's profile when it is tapped.
 * setUser stores the user and repaints through refreshView, or clears every avatar element when
 * given null. refreshView shows a bundled icon for two special user ids and the user's own avatar
 * otherwise, shows the lower-right badge for official users, and turns clicks off for user id "0".
 * onClick passes a clickable flag and a one-second repeat-tap filter before calling the static
 * openProfile, which other code can call without a presenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AvatarPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserAvatarDisplayView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.mvp.presenter.content.BasePresenter;

public class AvatarPresenterImpl extends BasePresenter<Context,UserAvatarDisplayView>
		implements AvatarPresenter<UserAvatarDisplayView > {
	private CacheUser user;
	/**
	 * Time in milliseconds of the previous tap; zero means no tap yet, so the first tap is never
	 * treated as a repeat.
	 */
	private long lastClickTime ;
	private boolean clickable = true;
	@Override
	public void setUser(CacheUser user) {
		// Clearing the field as well as the view means a later onClick reaches openProfile with
		// null and does nothing.
		if (user == null) { //reset pointer
			this.user = null;
			getView().setAvatar(null);
			getView().setLowerRightVisibility(View.INVISIBLE);
			getView().setUpperRightVisibility(View.INVISIBLE);
			getView().showAvatar(null,false);
			return;
		}
		this.user = user;
		refreshView();
	}

	public void refreshView() {
		if (user != null) {
			//set avatar url
			if(LoochaCookie.isAdminCampus(user.userId)) {
				getView().setAvatar(null);
				getView().setImageResourceInner(R.drawable.ic_launcher_admin);
			} else if (LoochaCookie.isCampusAdminId(user.userId)) {
				getView().setAvatar(null);
				getView().setImageResourceInner(R.drawable.ic_splendid_invitation);
			} else {
				getView().setAvatar(user.avatar);
			}

			// Both branches make the lower-right slot visible; official users get the badge placed
			// outside the lower-right corner, others get resource id 0.
			if (user.isOfficial) {
				getView().showAvatar(null,false);
				//set isOfficial tag
				getView().setLowerRightVisibility(View.VISIBLE);
				getView().setLowerRightDrawable(R.drawable.v);
				getView().setLowerRightCorner(UserAvatarView.CornerPosition.LRIGHT_OUT);
			} else {
				getView().showAvatar(null,false);
				getView().setLowerRightVisibility(View.VISIBLE);
				getView().setLowerRightDrawable(0);
			}
			getView().setUpperRightVisibility(View.INVISIBLE);

			// Nothing in this class sets clickable back to true, so a presenter that once showed
			// user "0" stays unclickable until setClickable(true) is called.
			if (TextUtils.equals("0", user.userId)){
				setClickable(false);
			}
		}
	}

	@Override
	public void setClickable(boolean flag) {
		clickable = flag;
	}

	@Override
	public void onClick(View v) {
		if (clickable){
			if(!isDoubleClick()){
				openProfile(getContext(), user);
			}
		}
	}

	/**
	 * Returns true when this tap comes less than 1000 ms after the previous one, and records the
	 * time on every call. Example: taps at 5000 and 5800 make the second a repeat; a third at 7000
	 * is 1200 ms later and passes.
	 */
	private boolean isDoubleClick(){
		long currentClickTime=System.currentTimeMillis();
		boolean isDoubleClick=false;
		if((lastClickTime!=0)&&((currentClickTime-lastClickTime)<1000)){
			isDoubleClick=true;
		}
		lastClickTime=currentClickTime;
		return isDoubleClick;
	}

	/**
	 * Does nothing for a null user or a campus-admin id. The logged-in user's own id opens
	 * function page 5; anyone else opens ActSimpleProfile with the user under "cache_user", for
	 * result with request code 69 when the context is an Activity and as a plain launch otherwise.
	 */
	public static void openProfile(Context context,CacheUser user){
		if (user != null && !LoochaCookie.isCampusAdminId(user.userId)) {
			if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.getUserId())) {
				LoochaNavigation.openFunctionPage(context, 5);
			} else {
				Intent intent = new Intent(context, ActSimpleProfile.class);
				intent.putExtra("cache_user", user);
				if (context instanceof Activity){
					CampusActivityManager.launchIntentForResult((Activity)context,intent, 69);
				}else {
					CampusActivityManager.launchIntent(context,intent);
				}
			}
		}
	}
}
