/*
 * Finds users near the device and lists them, starting with a default gender filter taken from the
 * signed-in profile. When the hide-flag setting is on, a gender picker dialog runs first, and its
 * onResult either starts locating or closes the screen; otherwise locating starts at once. Each
 * location fix arrives through setSecondListener, is stored in location and triggers refreshData,
 * whose query result reaches onNetDataLoadFinished. A 20-second timer shows a failure state if no
 * fix has come by then. Friend requests are sent separately, and a new request of a kind is not
 * started while the previous one of that kind is unfinished.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.GenderPickerDialog;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbySearchView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbySearchContract;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.request.CloseFriendRequest;
import com.teltano.loochadroid.ui.controls.request.FriendRequest;
import com.teltano.loochadroid.campuscloud.mvp.model.NearbyUserApi;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.TaskUtils.AsyncTaskBase;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbySearchPresenter extends ListDataPresenter<NearbySearchView>
		implements GenderPickerDialog.Callback,
		NearbySearchContract<NearbySearchView>,
		LocationHelper.LocationCallback {

	private static final String logTag = NearbySearchPresenter.class.getSimpleName();

	/**
	 * Gender filter sent to queryNearby. It is derived from the own profile at start and replaced
	 * by setGender.
	 */
	private int gender;
	private FriendRequest friendRequest;
	private CloseFriendRequest closeFriendRequest;
	/**
	 * Last fix from LocationHelper. It stays null until setSecondListener runs; while null, no
	 * query is made and the timeout shows the failure message.
	 */
	LocationInfo location;
	private GenderPickerDialog genderPickerDialog;

	@Override
	public void initUIData() {
		super.initUIData();
		// Worked example: profile gender 1 gives filter 2, gender 2 gives 1, and no profile or any
		// other value gives 0.
		CacheStudent currentStudent = CampusSettings.getSelfProfile();
		if (currentStudent == null) {
			gender = 0;
		} else {
			// By default show the opposite gender
			switch (currentStudent.gender) {
				case 1: {
					gender = 2;
					break;
				}
				case 2: {
					gender = 1;
					break;
				}
				default: {
					gender = 0;
					break;
				}
			}
		}
		getView().setGender(gender);
		// The dialog's answer arrives in onResult; only hide flag 0 goes on to startLocating.
		if (CampusSettings.showHideFlag) {
			genderPickerDialog = new GenderPickerDialog(getContext(), this);
			genderPickerDialog.show();
		} else {
			startLocating();
		}
	}

	@Override
	public void onDestroy() {
		LocationHelper.getInstance().removeListener(this);
		super.onDestroy();
	}

	private void startLocating() {
		getView().showDataLoading(getContext().getString(R.string.progress_location));
		// The listener is removed in onDestroy, or when the timer below ends without a fix.
		LocationHelper.getInstance().addListener(this);
		LocationHelper.getInstance().locateSaving();

		// Give up locating after 20 seconds without a result
		new CountDownTimer(20000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// If a fix arrived earlier, the end of the timer changes nothing. onTick is empty,
				// so only the end of the timer matters.
				if (location == null) {
					LocationHelper.getInstance().removeListener(NearbySearchPresenter.this);
					getView().showNoData(getContext().getString(R.string.progress_location_fail));
				}
			}
		}.start();
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Before the first fix this returns null without calling the server. Gender, longitude and
		// latitude are passed in that order.
		return location == null ? null :
				ProcessorFactory.getProcessor(NearbyUserApi.class)
						.queryNearby(gender, location.longitude, location.latitude);
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> ew) {
		if (ew != null) {
			// Status "0" with a non-null entity counts as success; the entity is cast unchecked to
			// a list of UserNearBy.
			if ("0".equals(ew.getStatusCode()) && ew.getEntity() != null) {
				getView().dismissDataLoadingView();
				List<UserNearBy> retUserNearBies = new ArrayList<>();
				List<UserNearBy> userNearBies = (List<UserNearBy>) ew.getEntity();
				String userId = LoochaCookie.getLoochaUserId();
				// Drops the signed-in user from the results by id. TextUtils.equals compares
				// null-safely, so a null id on either side does not throw.
				for (UserNearBy userNearBy : userNearBies) {
					if (!TextUtils.equals(userId, userNearBy.getId())) {
						retUserNearBies.add(userNearBy);
					}
				}
				// Page index "0" is the first page. An empty first page shows the empty state and
				// still passes the empty list with false; later pages pass true.
				if ("0".equals(getPageIndex())) {
					if (retUserNearBies.size() == 0) {
						getView().showNoData(null);
					}
					getView().showUsers(retUserNearBies, false);
				} else {
					getView().showUsers(retUserNearBies, true);
				}
			} else if (location != null) {
				getView().showNoData(null);
			}
		}
	}

	@Override
	public void setGender(int gender) {
		// Logs a statistics event, then reloads with the new filter.
		StatisticsAgentUtil.onEvent(getContext(), "E_26_5_1");
		this.gender = gender;
		refreshData();
	}

	@Override
	public void sendFriendRequest(String reason, ArrayList<Object> users, boolean isClose) {
		if (isClose) {
			// Close and normal requests are tracked separately. While the previous request of the
			// same kind has not reached FINISHED, only a sending message is shown and nothing new
			// is sent.
			if (closeFriendRequest != null && closeFriendRequest.getStatus() != AsyncTaskBase.Status.FINISHED) {
				BroadcastScheduler.sendDelayedResource(LoochaApplication.getInstance(), R.string.sending_close_friend_req, 0);
			} else {
				closeFriendRequest = new CloseFriendRequest(reason, users);
				closeFriendRequest.send(LoochaCookie.getLoochaUserId());
			}
		} else {
			if (friendRequest != null && friendRequest.getStatus() != AsyncTaskBase.Status.FINISHED) {
				BroadcastScheduler.sendDelayedResource(LoochaApplication.getInstance(), R.string.friend_request_sending, 0);
			} else {
				friendRequest = new FriendRequest(LoochaCookie.getLoochaUserId(), 0, reason, users);
				friendRequest.send();
			}
		}
	}

	@Override
	public void setSecondListener(LocationInfo geoLocation) {
		this.location = geoLocation;
		// Every fix overwrites location and reloads, so each repeated callback runs a new query.
		getView().showDataLoading(getContext().getString(R.string.nearby_searching));
		refreshData();
	}

	@Override
	public void onLocationError(int errorCode) {
		SystemUtil.scheduleToast(getContext().getString(R.string.can_not_get_location), 0, 1);
		// The toast is always scheduled; the screen is finished only when the context is an
		// Activity.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	@Override
	public void onResult(int requestCode, int hideFlag, Object data) {
		// 0 clears both the stored and the in-memory hide flag, so initUIData skips the dialog
		// next time, then starts locating. -1 and -2 show an error and close the screen; any other
		// value is logged and also closes it.
		switch (hideFlag) {
			case 0: {
				SystemUtil.setBooleanPreference(getContext(), CampusSettings.hideFlagKey, false);
				CampusSettings.showHideFlag = false;
				startLocating();
				break;
			}
			case -1: {
				BroadcastScheduler.sendDelayedResource(getContext(), R.string.network_error_try_later, 0);
				getContext().finish();
				break;
			}
			case -2: {
				BroadcastScheduler.sendDelayedResource(getContext(), R.string.unknown_error, 0);
				getContext().finish();
				break;
			}
			default: {
				LogUtil.log(logTag, new Object[]{"missing paramter: hideFlag"});
				getContext().finish();
				break;
			}
		}
	}

	@Override
	public void onError(int requestCode) {
		getContext().finish();
	}
}
