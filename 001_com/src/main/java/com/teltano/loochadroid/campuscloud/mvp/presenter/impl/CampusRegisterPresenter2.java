/*
 * Runs gender registration and then loads or uploads the user's anonymous profile. initUIData
 * reads navigation flags from the intent, restores the saved gender page, starts the campus
 * service, and subscribes to EventBus so a login-success event opens the main screen.
 * registerGender starts RegisterGenderLoader, whose result reaches onRegisterFinished. That method
 * either queries the member through GpMemberLoader, answered in onGpMemberLoaded, or uploads
 * userAvatar through GpMemberLoader2, answered in onLoadFinished and onUploadFinished. The
 * rematch, fromHomepage and fromTempGuide flags decide whether leaving only finishes this screen
 * or first launches ActNewMain.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GpMemberLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MvpPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PagingView;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.task.GpMemberLoader;
import com.teltano.loochadroid.campuscloud.task.GpMemberLoader2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gender registration page for logged-in users and anonymous visitors.
 * CampusSettings.optionActive stays true from initUIData until onDestroy.
 */
public class CampusRegisterPresenter2 extends BasePresenter2<PagingView> implements GpMemberLoadPresenter<PagingView>,
		ApplyPresenter<PagingView>,MvpPresenter<PagingView> {
	@Override
	public void initUIData() {
		super.initUIData();
		CampusSettings.optionActive = true;
		Intent intent = getContext().getIntent();
		// The hasExtra checks leave a field at false when its extra is absent. from_temp_guide
		// gets the same effect from its default value.
		if (intent != null && intent.hasExtra("rematch")) {
			rematch = intent.getBooleanExtra("rematch", false);
		}
		if (intent != null && intent.hasExtra("from_homepage")) {
			fromHomepage = intent.getBooleanExtra("from_homepage", false);
		}
		if (intent != null){
			fromTempGuide = intent.getBooleanExtra("from_temp_guide",false);
		}
		// Page restore, the rematch refresh and the service start need either a logged-in user or
		// a visitor anonymous id. Without either, only the EventBus registration below runs.
		if (LoochaCookie.isLoggedIn() || LoochaCookie.getVisitorAnonymousId() != null) {
			if (LoochaCookie.isLoggedIn()) {
				CacheStudent member = CampusSettings.getSelfProfile();
				// A gender of 0 counts as unset, so no scroll happens. Otherwise the stored gender
				// is used as the page to show.
				if (member != null && member.gender != 0) {
					getView().scrollToPage(member.gender);
				}
			} else {
				GpMember member = LoochaCookie.getAnonymousMember();
				if (member != null && member.gender != 0) {
					getView().scrollToPage(member.gender);
				}
			}
			if (rematch) {
				getView().refreshPage();
			}
			SyleNixDelegate.startCampusService(getContext());
		}
		// Any exception from registration is swallowed, so initialisation still completes.
		// unregister in onDestroy is the matching call.
		try{
			EventBus.getDefault().register(this);
		}catch (Exception e){}
	}
	/**
	 * Delivered on the main thread. Only the login-success action string reacts, by opening
	 * ActNewMain and finishing; any other String event is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event){
		if(TextUtils.equals(event, BroadcastActions.loginSuccessAction)){
			Intent intent = new Intent(getContext(), ActNewMain.class);
			CampusActivityManager.launchIntent(getContext(), intent);
			getContext().finish();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		CampusSettings.optionActive = false;
	}

	@Override
	public void onButtonClick(int buttonId) {
		switch (buttonId) {
		case R.id.id_goto_login:
			StatisticsAgentUtil.onEvent(getContext(),"E_15_25_2");
			CampusActivityManager.showLoginOrRegister(getContext());
			break;
		case R.id.id_goto_experience:
				// fromTempGuide is checked first and cleared before finishing, so a second press
				// takes the later branches. Unlike the exit case, this path also needs
				// CampusActivityManager.isEnabled() before it only finishes.
				if(fromTempGuide){
					fromTempGuide = false;
					getContext().finish();
				}else if (CampusActivityManager.isEnabled()&&(rematch || fromHomepage)) {
					getContext().finish();
				} else {
					Intent intent = new Intent(getContext(), ActNewMain.class);
					CampusActivityManager.launchIntent(getContext(), intent);
					getContext().finish();
				}
			break;
		case R.id.id_goto_exit:
			StatisticsAgentUtil.onEvent(getContext(),"E_15_25_1");
			// Coming from a rematch or the homepage just closes the screen. Otherwise the main
			// screen is launched first so the user is not left with no activity.
			if (rematch || fromHomepage) {
				getContext().finish();
			} else {
				Intent intent = new Intent(getContext(), ActNewMain.class);
				CampusActivityManager.launchIntent(getContext(), intent);
				getContext().finish();
			}
			break;
		case R.id.id_start_anonymouse:
			getView().showNoMore();
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the same order of checks as the experience button. It always returns true, so the back
	 * press counts as handled.
	 */
	@Override
	public boolean onBackPressed() {
		if(fromTempGuide){
			fromTempGuide = false;
			getContext().finish();
		}else if (CampusActivityManager.isEnabled()&&(rematch || fromHomepage)) {
			getContext().finish();
		} else {
			Intent intent = new Intent(getContext(), ActNewMain.class);
			CampusActivityManager.launchIntent(getContext(), intent);
			getContext().finish();
		}
		return true;
	}

	static class RegisterGenderLoader extends HTTPDataLoader {

		public RegisterGenderLoader(Context context, CampusRegisterPresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestRegister();
		}

		/**
		 * The gender comes from the bundle built in registerGender, and the device id comes from
		 * ServerSetting. The processor returns a String entity.
		 */
		public String requestRegister() throws ConnectException, HttpException, HttpRequestStatusException {
			int gender = getBundleArgs().getInt("gender");
			String deviceId = ServerSetting.getServerDeviceId();
			return ProcessorFactory.getProcessor(GpChatPresenter.class).getGpChatText(deviceId, gender);
		}

		@Override
		public void processFinishedResult(Loader loader, EntityWrapper wrapper) {
			super.processFinishedResult(loader, wrapper);
			// If the presenter is gone by the time the load finishes, the result is dropped.
			if (getPresenter() != null) {
				((CampusRegisterPresenter2) getPresenter()).onRegisterFinished(loader, wrapper);
			}
		}
	}

	/**
	 * A non-null entity means success. Without an avatar, the dialog is dismissed here and
	 * loadMember(false) runs without opening a new one. With an avatar, the dialog stays until
	 * onUploadFinished dismisses it. In both success cases CampusCloudService is then started with
	 * the LOGIN_SUCCESS action.
	 */
	void onRegisterFinished(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
		destroyLoader(loader.getId());
		if (wrapper.getEntity() != null) {
			if (TextUtils.isEmpty(userAvatar)) {
				dismissInteractingProgressDialog();
				loadMember(false);
			} else {
				uploadAvatar(userAvatar);
			}

			Intent intent = new Intent();
			intent.setAction("com.teltano.loochadroid.intent.action.LOGIN_SUCCESS");
			intent.setClass(getContext(), CampusCloudService.class);
			getContext().startService(intent);


		} else {
			dismissInteractingProgressDialog();
			// On failure the toast appears only when the status is "0" and the HTTP code is not
			// -1, meaning no entity came back despite a zero status.
			if (TextUtils.equals(wrapper.getStatusCode(), "0") && wrapper.getHttpCode() != -1) {
				ToastHelper.showToastWithDuration(getContext(), R.string.anony_get_role_fail, Toast.LENGTH_SHORT, 1);
			}
		}
	}

	private boolean rematch = false;
	private boolean fromHomepage = false;
	private boolean fromTempGuide = false;

	@Override
	public void registerGender(int gender) {
		// The dialog stays up across the register step and is closed by onRegisterFinished,
		// onUploadFinished or onGpMemberLoaded.
		showInteractingProgressDialog(R.string.str_process_now);
		Bundle bundle = new Bundle();
		bundle.putInt("gender", gender);
		restartLoader(R.id.id_campus_register, bundle, new RegisterGenderLoader(getContext(), this));
	}

	/**
	 * Set from outside this class. When it is null or empty, onRegisterFinished skips the upload
	 * and loads the member instead.
	 */
	public String userAvatar;

	@Override
	public void uploadAvatar(String userAvatar) {
		Bundle bundle = new Bundle();
		bundle.putString("user_avatar", userAvatar);
		if(LoochaCookie.isLoggedIn()){
			bundle.putBoolean("is_visitor_anony_user",false);
		}else{
			bundle.putBoolean("is_visitor_anony_user",true);
		}
		// The upload's result comes back through onLoadFinished below.
		restartLoader(R.id.id_anony_avatar, bundle, new GpMemberLoader2(getContext(), this));
	}

	/**
	 * The avatar upload (GpMemberLoader2) reports here.
	 */
	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		onUploadFinished(loader, wrapper);
	}

	/**
	 * An entity means success: the toast shows for status "0" and the page refreshes. With no
	 * entity, the failure toast needs a non-null wrapper, an HTTP code other than -1 and a status
	 * other than "0"; any other case is silent.
	 */
	@Override
	public void onUploadFinished(Loader loader, EntityWrapper wrapper) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		if (wrapper != null && wrapper.getEntity() != null) {
			if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
				ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_card_successful, Toast.LENGTH_SHORT, 1);
			}
			getView().refreshPage();
		} else if (wrapper != null && wrapper.getHttpCode() != -1 && !TextUtils.equals(wrapper.getStatusCode(), "0")) {
			ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
		}
	}

	@Override
	public void loadMember(boolean isNeedLoadFromServer) {
		// The cached member checked depends on login state. When the member for the current
		// identity is already cached, the page just refreshes and no request is made.
		if (LoochaCookie.isLoggedIn() ? LoochaCookie.getUserAnonymousMember() == null : LoochaCookie.getAnonymousMember() == null) {
			// The flag only controls the progress dialog; the server query runs whenever no member
			// is cached.
			if (isNeedLoadFromServer) {
				showInteractingProgressDialog(R.string.str_process_now);
			}
			Bundle bundle = new Bundle();
			// Logged-in users are queried by their user id and visitors by their visitor anonymous
			// id, each with the matching visitor flag.
			if(LoochaCookie.isLoggedIn()){
				bundle.putString("userId", LoochaCookie.getLoochaUserId());
				bundle.putBoolean("is_visitor_anony_user",false);
			}else{
				bundle.putString("userId",LoochaCookie.getVisitorAnonymousId());
				bundle.putBoolean("is_visitor_anony_user",true);
			}
			initLoader(R.id.id_query_member_from_server, bundle, new GpMemberLoader(getContext(), this));
		} else {
			getView().refreshPage();
		}
	}

	@Override
	public void onGpMemberLoaded(Loader<EntityWrapper<GpMember>> loader, EntityWrapper<GpMember> wrapper) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		if (wrapper.getEntity() != null) {
			getView().scrollToPage(wrapper.getEntity().gender);
			getView().refreshPage();
		} else if (TextUtils.equals(wrapper.getStatusCode(), "0") && wrapper.getHttpCode() != -1) {
			ToastHelper.showToastWithDuration(getContext(), R.string.anony_get_role_fail, Toast.LENGTH_SHORT, 1);
		}
	}
}
