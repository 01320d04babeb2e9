/*
 * Drives a screen that loads users near a given location and sends one greeting to a random subset
 * of them. initUIData reads the target gender and location from the launching intent.
 * loadNearbyUsers starts NearbyUsersLoader under R.id.load_data, and its callback fills
 * nearbyUsers through onNearbyUsersLoaded or onNearbyLoadFailed. sendAccosts samples from that
 * list and starts AccostSendLoader under R.id.post_data, whose result comes back to onAccostSent.
 * The preferences store_accost_send_count and store_accost_send_date are written after a
 * successful send and read by isSendDelayPassed and isDailyCountAvailable, which limit sends per
 * interval and per day.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostPromptDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.PromptDialog;
import com.teltano.loochadroid.campuscloud.mvp.model.AccostDataSync;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AccostPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyAccostView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.GuideProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class NearbyAccostPresenter extends BasePresenter2<NearbyAccostView> implements PromptDialog.OnResultListener, AccostPresenter<NearbyAccostView> {
    private LocationInfo location;
    /**
     * Gender code sent to the server as key_sex; it starts at 2 and is set again in initUIData
     * before any load.
     */
    private int sex = 2;
    /**
     * Built on first use by showNoUserDialog and shown again for later empty results.
     */
    private CustomDialog noUserDialog;
    /**
     * Users from the last successful load; sendAccosts picks its recipients from this list.
     */
    private List<UserNearBy> nearbyUsers;

    @Override
    public void initUIData() {
        // Allocated here so that sendAccosts finds an empty list, not null, before the first load
        // finishes.
        nearbyUsers = new ArrayList<>();
        super.initUIData();
        Intent intent = getContext().getIntent();
        // Without a gender extra the target is the opposite code to the user's own profile: own 1
        // gives 2, own 2 gives 1, and a missing profile or any other value gives 2.
        if (!intent.hasExtra("gender")) {
            CacheStudent student = CampusSettings.getSelfProfile();
            if (null == student) {
                sex = 2;
            } else {
                switch (student.gender) {
                    case 1:
                        sex = 2;
                        break;
                    case 2:
                        sex = 1;
                        break;
                    default:
                        sex = 2;
                        break;
                }
            }
        } else {
            // An explicit extra takes priority, with 2 as the fallback value.
            sex = intent.getIntExtra("gender", 2);
        }
        // Without this extra location stays null, and requestNearbyUsers then only hides the
        // loading view, so no request is made.
        if (intent.hasExtra("location")) {
            location = (LocationInfo) intent.getSerializableExtra("location");
        }
        getView().setTargetGender(sex);
        // This presenter is the prompt's listener, so its buttons and cancel come back to
        // onDialogButtonClicked and onDialogCancelled.
        boolean showDialog = ProcessorFactory.get(GuideProcessor.class).shouldShow("0");
        if(showDialog) {
            new AccostPromptDialog(getContext(), this).showDialog();
        }
    }

    @Override
    public void loadNearbyUsers() {
        getView().showDataLoading(null);
        // When offline, the error text is shown in place of data and no loader starts.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            getView().showNoData(getContext().getString(R.string.network_error_failed));
        } else {
            requestNearbyUsers();
        }
    }

    private void requestNearbyUsers() {
        if (location != null) {
            Bundle params = new Bundle();
            params.putInt("key_sex", sex);
            params.putDouble("key_latitude", location.latitude);
            params.putDouble("key_longitude", location.longitude);
            // The gender and both coordinates travel in this Bundle, and NearbyUsersLoader reads
            // them back under the same keys.
            restartLoader(R.id.load_data, params, new NearbyUsersLoader(getContext(), this));
        } else {
            getView().dismissDataLoadingView();
        }
    }

    @Override
    public boolean isAccostEnabled() {
        return true;
    }

    public void onNearbyUsersLoaded(EntityWrapper<List<UserNearBy>> result) {
        destroyLoader(R.id.load_data);
        // Only reached when the status code is "0". A null entity and an empty list both end in
        // the no-user dialog, but nearbyUsers is cleared only when an entity is present, so a null
        // entity keeps the previous list.
        if (result.getEntity() == null) {
            showNoUserDialog();
        } else {
            nearbyUsers.clear();
            List<UserNearBy> users = result.getEntity();
            if (users.isEmpty()) {
                showNoUserDialog();
            } else {
                getView().dismissDataLoadingView();
                nearbyUsers.addAll(users);
                getView().onNearbyUsersReady();
            }
        }
    }

    private void showNoUserDialog() {
        getView().dismissDataLoadingView();
        if (noUserDialog == null) {
            CharSequence msg = getContext().getResources().getString(R.string.not_accost_user);
            noUserDialog = new CustomDialog.Builder(getContext()).setTitle(R.string.alert_title).setMessage(msg).setPositiveButton(getContext().getString(R.string.confirm), (DialogInterface.OnClickListener) null).create();
        }
        noUserDialog.show();
    }

    /**
     * Called by AccostSendLoader. After the loading view is hidden, a non-200 HTTP code or a blank
     * status code returns with no message.
     */
    public void onAccostSent(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        destroyLoader(loader.getId());
        getView().dismissDataLoadingView();
        if (result.getHttpCode() != 200 || TextUtils.isEmpty(result.getStatusCode())) {
            return;
        }
        switch (ConvertUtil.stringToInt(result.getStatusCode())) {
            case 0:
                //群打招呼成功，打招呼成功次数+1，更新没条记录
                int count = SystemUtil.getIntPreference(getContext(), "store_accost_send_count");
                count++;
                SystemUtil.setIntPreference(getContext(), "store_accost_send_count", count);
                SystemUtil.setLongPreference(getContext(), "store_accost_send_date", SntpTimeService.getInstance().getTime());
                // Confirming the success dialog finishes the activity.
                showPickupSuccessDialog();
                getView().onSendSuccess();
                break;
            case 25011:
                //请求太频繁
                BroadcastScheduler.sendDelayedResource(getContext(), R.string.request_frequently, 0);
                break;
            case 96: {
                BroadcastScheduler.sendDelayedResource(getContext(), R.string.credit_not_enough, 0);
                break;
            }
            case 25012:
                //群发打招呼次数已用完
                getView().showLimitHint(R.string.accost_send_count_use_up);
                break;
            default:
                BroadcastScheduler.sendDelayedResource(getContext(), R.string.pickup_msg_send_failed, 0);
                break;
        }
    }

    private void showPickupSuccessDialog() {
        new CustomDialog.Builder(getContext()).setTitle(R.string.reminder).setMessage(R.string.pickup_success).setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getContext().finish();
            }
        }).create().show();
    }

    public void onNearbyLoadFailed() {
        getView().dismissDataLoadingView();
    }

    /**
     * Allows a send only once the server-set group delay has passed since the last successful
     * send. Example: last send 1000, delay 600, now 1700 gives 1600 < 1700, so true; at now 1500
     * it shows the delay hint and returns false. With no send recorded the stored time is 0, so
     * any current time above the delay passes.
     */
    @Override
    public boolean isSendDelayPassed() {
        long time = SystemUtil.getLongPreference(getContext(), "store_accost_send_date", 0L);
        long currentTime = SntpTimeService.getInstance().getTime();
        long pre = ServerSetting.getServerSetting().getGroupPickupDelay();
        if (time + pre < currentTime) {
            return true;
        } else {
            getView().showLimitHint(R.string.accost_send_delay_not_finish);
            return false;
        }
    }

    /**
     * If a send was recorded on an earlier calendar day, the count resets to 0 and sending is
     * allowed. Otherwise the stored count must lie between 0 and limit minus 1. Example: limit 3
     * and count 3 on the same day shows the hint and returns false. The date is only updated by
     * onAccostSent.
     */
    @Override
    public boolean isDailyCountAvailable() {
        long time = SystemUtil.getLongPreference(getContext(), "store_accost_send_date", 0L);
        long currentTime = SntpTimeService.getInstance().getTime();
        if (time != 0 && isNewDay(time, currentTime)) {
            SystemUtil.setIntPreference(getContext(), "store_accost_send_count", 0);
        } else {
            int sendCount = SystemUtil.getIntPreference(getContext(), "store_accost_send_count");
            if (sendCount < 0 || sendCount >= ServerSetting.getServerSetting().getGroupPickupCountLimit()) {
                getView().showLimitHint(R.string.accost_send_count_use_up);
                return false;
            }
        }
        return true;
    }

    /**
     * Truncates the current time to local midnight by formatting it as yyyy-MM-dd and parsing it
     * back; a record earlier than that midnight belongs to an earlier day. Example: record at
     * 23:00 yesterday and now 08:00 today, midnight today is after the record, so true. A parse
     * failure gives false.
     */
    private boolean isNewDay(Long mRecordDate, Long currentTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Long millis = sdf.parse(sdf.format(currentTime)).getTime();
            if (millis > mRecordDate) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasEnoughCredit(int priceCredit) {
        // Compares with the cached profile's credit total; an equal amount counts as enough.
        return CampusSettings.getSelfProfile().getCredit_sum() >= priceCredit;
    }

    @Override
    public void sendAccosts(NearbyAccostView.SendOption params, AccostPresenter.Accost accost) {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            BroadcastScheduler.sendDelayedResource(getContext(), R.string.network_unavailable_cannot_send_accosts, 0);
        } else if (nearbyUsers != null && !nearbyUsers.isEmpty()) {
            // Recipients are min(list size, requested count) distinct users, picked at random
            // without replacement from a copy, so nearbyUsers itself is unchanged. Example: 10
            // users and count 3 picks 3; 2 users and count 5 picks both.
            int leftCount = Math.min(nearbyUsers.size(), params.getCount());
            ArrayList<UserNearBy> users = new ArrayList<>(nearbyUsers);
            ArrayList<String> destIds = new ArrayList<>();
            pendingUsers = new LinkedBlockingQueue<>();
            Random random = new Random();
            do {
                UserNearBy user = users.remove(random.nextInt(users.size()));
                destIds.add(user.getId());
                pendingUsers.add(user);
            } while (--leftCount > 0);
            Bundle params1 = new Bundle();
            params1.putInt("key_type", params.getType());
            params1.putSerializable("key_accost", accost);
            params1.putStringArrayList("key_idlist", destIds);
            // The loading view shown next stays up until onAccostSent hides it.
            restartLoader(R.id.post_data, params1, new AccostSendLoader(getContext(), this));
            getView().showDataLoading(getContext().getString(R.string.pm_sending));
        }
    }

    @Override
    public void openCreditRules() {
        Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
        intent.putExtra("title", getContext().getString(R.string.my_level_credit));
        intent.putExtra("intent_url", "rules/grade.html");
        intent.putExtra("back", true);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Holds the users chosen by the latest sendAccosts call, in pick order; each call replaces it.
     */
    private LinkedBlockingQueue<UserNearBy> pendingUsers;

    /**
     * Handles the first-use prompt: flag 0 keeps the screen open, -2 and -1 each post an error
     * message and finish, and any other value just finishes the activity.
     */
    @Override
    public void onDialogButtonClicked(int requestCode, int buttonFlag, Object data) {
        switch (buttonFlag) {
            case -2:
                BroadcastScheduler.sendDelayedResource(getContext(), R.string.unknown_error, 0);
                getContext().finish();
                break;
            case -1: {
                BroadcastScheduler.sendDelayedResource(getContext(), R.string.network_error_try_later, 0);
                getContext().finish();
                break;
            }
            case 0:
                break;
            default:
                getContext().finish();
                break;
        }
    }

    /**
     * Dismissing the prompt without pressing a button also closes the screen.
     */
    @Override
    public void onDialogCancelled(int requestCode) {
        getContext().finish();
    }

    /**
     * Fetches nearby users on the loader thread from the Bundle built in requestNearbyUsers and
     * passes the result back to the presenter.
     */
    static class NearbyUsersLoader extends HTTPDataLoader {

        public NearbyUsersLoader(Context context, NearbyAccostPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadNearbyInBackground();
        }

        public List<UserNearBy> loadNearbyInBackground() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle params = this.getBundleArgs();
            int sex = params.getInt("key_sex");
            double lat = params.getDouble("key_latitude");
            double lng = params.getDouble("key_longitude");
            // The call takes longitude before latitude, the reverse of the Bundle order.
            return ProcessorFactory.get(AccostDataSync.class).getNearbyUsers(sex, lng, lat, 1, 0);
        }

        @Override
        public void onLoadFinished(Loader loader, Object listEntityWrapper) {
            // The untyped callback forwards to the EntityWrapper overload, so both paths share one
            // handler.
            onLoadFinished(loader, (EntityWrapper<Object>) listEntityWrapper);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                // Only status "0" counts as a successful load; any other status just hides the
                // loading view. Nothing is delivered once the presenter is gone.
                if ("0".equals(data.getStatusCode())) {
                    ((NearbyAccostPresenter) getPresenter()).onNearbyUsersLoaded(data);
                } else {
                    ((NearbyAccostPresenter) getPresenter()).onNearbyLoadFailed();
                }
            }
        }
    }

    /**
     * Sends the greeting text to the chosen ids in the background and passes the wrapper to
     * onAccostSent. The task body returns null because only the status in the wrapper is used.
     */
    static class AccostSendLoader extends HTTPDataLoader {

        public AccostSendLoader(Context context, NearbyAccostPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendAccostInBackground();
        }

        public Void sendAccostInBackground() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle params = this.getBundleArgs();
            int accostType = params.getInt("key_type");
            AccostPresenter.Accost accost = (AccostPresenter.Accost) params.getSerializable("key_accost");
            ArrayList<String> destIds = params.getStringArrayList("key_idlist");
            // Only the content field of the serialized Accost is sent.
            ProcessorFactory.get(AccostDataSync.class).sendAccost(accost.content, destIds, accostType);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper<Object>) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((NearbyAccostPresenter) getPresenter()).onAccostSent(loader, data);
            }
        }
    }

}
