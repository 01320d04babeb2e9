/*
 * Finds nearby users for the chosen gender filter once a location is known and shows them in a
 * paged list. initUIData derives the filter from the cached profile, then either starts locating
 * or, if the user hides their location, shows a dialog whose result decides whether locating
 * begins or the screen closes. A location arrives through setSecondListener, which stores it and
 * refreshes; the list request is skipped while location is null, and a 20-second countdown reports
 * failure if none came. Friend requests are also sent here, with at most one running task of each
 * kind.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.BaseCloseDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyUserPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbyPresenter extends ListDataPresenter<NearbyUserView> implements BaseCloseDialog.Callback , NearbyUserPresenter<NearbyUserView>, LocationHelper.LocationCallback {
    private static final String TAG = NearbyPresenter.class.getSimpleName();
    /**
     * Last location from LocationHelper; null until the first callback, and read by both the
     * network task and the countdown.
     */
    LocationInfo location;
    private int gender;
    private FriendRequestTask friendRequestTask;
    private SmsFriendRequestTask closeFriendTask;

    @Override
    public void initUIData() {
        super.initUIData();
        CacheStudent self = CampusSettings.getSelfProfile();// TODO 从缓存中取性别信息
        if (self == null) {
            gender = 0;
        } else {
            // Swaps 1 and 2 from the profile value, so a profile gender of 1 gives a filter of 2
            // and 2 gives 1; any other value, or no cached profile, gives 0.
            switch (self.gender) {
                case 1:
                    gender = 2;
                    break;
                case 2:
                    gender = 1;
                    break;
                default:
                    gender = 0;
                    break;
            }
        }
        getView().updateGender(gender);

        // When the location is hidden, locating waits for the dialog, whose outcome arrives in
        // onResult or onCancel.
        if (CampusSettings.hideGpsLocation) {
            genderDialog = new BaseCloseDialog(getContext(), this);
            genderDialog.show();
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
        LocationHelper.getInstance().addListener(this);
        LocationHelper.getInstance().locateAccurate();
        // Counts 20 000 ms in 1000 ms ticks, and only onFinish acts. The timer is not cancelled
        // when a location arrives, so onFinish then finds location set and does nothing.
        CountDownTimer countDownTimer = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // With no location after 20 seconds the listener is removed, so a late result no
                // longer triggers a refresh, and the view shows the location failure text.
                if (location == null) {
                    LocationHelper.getInstance().removeListener(NearbyPresenter.this);
                    getView().showNoData(getContext().getString(R.string.progress_location_fail));
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Without a location there is nothing to query, so no request is made.
        if (location == null) return null;
        return ProcessorFactory.getProcessor(NearbyUserService.class).findNearbyUsers(gender, location.longitude, location.latitude);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        if (entityWrapper != null) {
            // Status "0" with a non-null entity counts as success, and the entity is treated as a
            // list of UserNearBy.
            if ("0".equals(entityWrapper.getStatusCode()) && null != entityWrapper.getEntity()) {
                getView().dismissDataLoadingView();
                List<UserNearBy> users = new ArrayList<UserNearBy>();
                List<UserNearBy> nearBies = (List<UserNearBy>) entityWrapper.getEntity();
                //过滤自己
                String userID = LoochaCookie.getLoochaUserId();
                // Drops the entry whose id equals the signed-in user's id, so the user is not
                // listed among the results.
                for (UserNearBy userNearBy : nearBies) {
                    if (!TextUtils.equals(userID, userNearBy.getId()))
                        users.add(userNearBy);
                }
                // Page index "0" is the first page: there an empty result also shows the empty
                // state, and the list is passed with false; later pages pass true.
                if ("0".equals(getPageIndex())) {
                    if (users.size() == 0) {
                        getView().showNoData(null);
                    }
                    getView().showNearbyList(users, false);
                } else {
                    getView().showNearbyList(users, true);
                }
            } else {
                // A failed load shows the empty state only when a location exists; without one,
                // failure reporting is left to the countdown.
                if (location != null) {
                    getView().showNoData(null);
                }
            }
        }
    }

    @Override
    public void setGender(int i) {
        StatisticsAgentUtil.onEvent(getContext(), "E_26_5_1");
        gender = i;
        refreshData();
    }

    @Override
    public void sendFriendRequest(String content, ArrayList<Object> users, boolean selectCloseFriend) {
        // Each task kind is guarded separately. While the previous task of that kind has not
        // FINISHED, a toast is shown and the new request is dropped, not queued.
        if (selectCloseFriend) {
            if(closeFriendTask!=null&&closeFriendTask.getStatus()!= LoochaAsyncTask.Status.FINISHED){
               ToastHelper.showToast(LoochaApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
            }else{
                closeFriendTask = new SmsFriendRequestTask(content,users);
                closeFriendTask.start(LoochaCookie.getLoochaUserId());
            }
        } else {
            if(friendRequestTask!=null&&friendRequestTask.getStatus()!= LoochaAsyncTask.Status.FINISHED){
                ToastHelper.showToast(LoochaApplication.getInstance(),R.string.friend_request_sending,Toast.LENGTH_SHORT);
            }else{
                friendRequestTask = new FriendRequestTask(LoochaCookie.getLoochaUserId(), 0, content, users);
                friendRequestTask.start();
            }
        }
    }

    @Override
    public void setSecondListener(LocationInfo locationInfo) {
        // Each new location replaces the stored one and starts a new search.
        this.location = locationInfo;
        getView().showDataLoading(getContext().getString(R.string.nearby_searching));
        refreshData();
    }

    @Override
    public void onLocationError(int nError) {
        ApplicationUtil.showToast(getContext().getString(R.string.can_not_get_location), Toast.LENGTH_SHORT, 1);
        // A location error closes the screen only when the context is an Activity; otherwise just
        // the toast appears.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.finish();
        }
    }

    private BaseCloseDialog genderDialog;


    @Override
    public void onResult(int reqCode, int resultCode, Object data) {
        // Result code 0 turns location sharing back on, both in stored preferences and in
        // CampusSettings, then starts locating. Codes -2 and -1 show a message and close the
        // screen, and any other code closes it silently.
        switch (resultCode) {
            case -2: {
                ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            }
            case -1: {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            }
            case 0: {
                ApplicationUtil.setLoochaBoolean(getContext(), "hide_my_gps_location", false);
                CampusSettings.hideGpsLocation = false;
                startLocating();
                break;
            }
            default: {
                getContext().finish();
                break;
            }
        }
    }

    @Override
    public void onCancel(int reqCode) {
        getContext().finish();
    }
}
