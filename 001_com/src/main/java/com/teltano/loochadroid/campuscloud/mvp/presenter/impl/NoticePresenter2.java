/*
 * Drives a screen of login notices held by LoginNoticeProcessor. Each resume reloads the list, and
 * the screen closes once no notices remain. A notice can open a chat, a profile or a heartbeat
 * map, be deleted through BuzzingDeleteLoader, or have its distance worked out through
 * DistanceLoader. The notices list, pendingNotice and the reused delete loader are shared state.
 * deleteNotice stores the notice, and deliverResult dismisses it when the loader reports back.
 * onResult receives the callback of dialogs given this presenter, such as PairLimitDialog.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.BaseCloseDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.PairLimitDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoginNoticePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LoginNoticeView;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class NoticePresenter2 extends BasePresenter2<LoginNoticeView> implements BaseCloseDialog.Callback, VoidLoaderPresenter<LoginNoticeView>, LoginNoticePresenter<LoginNoticeView> {
    /**
     * Replaced on each resume by the processor's list. It is set to null once the last notice is
     * dismissed, and later calls treat null as a reason to close the screen.
     */
    private List<LoginNotice> notices = new ArrayList<LoginNotice>();
    /**
     * Created on the first delete and reused for later ones.
     */
    BuzzingDeleteLoader deleteAlertLoader;
    /**
     * Holds the notice from the latest deleteNotice call until deliverResult dismisses it.
     */
    private LoginNotice pendingNotice;

    @Override
    public void onResume() {
        super.onResume();
        notices = LoginNoticeProcessor.getInstance().getNotices();
        // An empty list finishes the activity instead of showing an empty screen.
        if (notices.size() <= 0) {
            getContext().finish();
        } else {
            getView().setNotices(notices);
        }
    }

    @Override
    public void openChat(CacheUser user) {
        if(user!=null) {
            ChatFriend chatFriend = user.getChatFriend();
            // A logged-out user is sent to the login page, and neither the chat nor the limit
            // dialog opens.
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
                return;
            }
            // The limit dialog appears only when the user is not a mutual friend and the restriction
            // check holds. Otherwise the chat opens directly.
            boolean showLimitDialog = !ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(chatFriend.friendId)
                    && ProcessorFactory.getProcessor(BlockListProcessor.class).isRestricted("0");
            if (showLimitDialog) {
                new PairLimitDialog(getContext(), this, chatFriend).show();
            } else {
                Intent intent = new Intent(getContext(), ActPersonalChat.class);
                // NEW_TASK is set because the intent is launched from the application context
                // rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("chat_friend", chatFriend);
                CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
            }
        }
    }

    @Override
    public void queryBlockState(String str) {
        // FriendProcessor.isMutualFriend decides visibility: the notice is shown for a mutual
        // friend and hidden otherwise.
        boolean isBlocked = ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(str);
        getView().setNoticeVisible(isBlocked);
    }

    @Override
    public void dismissNotice(LoginNotice notice) {
        // A null list means the last notice was already dismissed, so the screen just closes.
        // remove drops the first element equal to the notice; if nothing matches, the list is
        // shown again unchanged.
        if (notices != null) {
            notices.remove(notice);
            if (notices.size() > 0) {
                getView().setNotices(notices);
            } else {
                notices = null;
                getContext().finish();
            }
        } else {
            getContext().finish();
        }
    }

    @Override
    public void showHeartbeat(LoginNotice notice) {
        // y is passed as the latitude extra and x as the longitude. Both must be non-empty and
        // pass isValidLatLng; otherwise the buzzing_without_distance toast is shown.
        if (!TextUtils.isEmpty(notice.x) && !TextUtils.isEmpty(notice.y)) {
            if(CampusMapPresenter.isValidLatLng(ConvertUtil.stringToDouble(notice.y),ConvertUtil.stringToDouble(notice.x))){
                Intent intent = new Intent(getContext(), ActHeartbeat.class);
                CacheUser nowBuzzFriend = new CacheUser(notice.entity.id, notice.entity.name, notice.entity.avatar);
                intent.putExtra("cache_user", nowBuzzFriend);
                intent.putExtra("latitude", ConvertUtil.stringToDouble(notice.y));
                intent.putExtra("longitude", ConvertUtil.stringToDouble(notice.x));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CampusActivityManager.launchIntent(getContext(), intent);
            }else {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.buzzing_without_distance), Toast.LENGTH_SHORT, 1);
            }
        } else {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.buzzing_without_distance), Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public void deleteNotice(LoginNotice notice) {
        // A null notice or a null list closes the screen instead of deleting. The loader receives
        // the notice's entity id as a string under "userId", and the progress view stays up until
        // deliverResult.
        if (notices != null && notice != null) {
            pendingNotice = notice;
            Bundle bundle = new Bundle();
            bundle.putString("userId", String.valueOf(notice.entity.id));
            if (deleteAlertLoader == null) {
                deleteAlertLoader = new BuzzingDeleteLoader(getContext(), this);
            }
            getView().showDataLoading(getContext().getString(R.string.str_process_now));
            restartLoader(R.id.id_delete_alert, bundle, deleteAlertLoader);
        } else {
            getContext().finish();
        }
    }

    @Override
    public void clearNotices() {
        // Clears the notices kept in LoginNoticeProcessor, then closes the screen.
        LoginNoticeProcessor.getInstance().clearNotices();
        getContext().finish();
    }

    @Override
    public void showProfile(CacheUser user) {
        Intent intent = new Intent(getContext(), ActSimpleProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cache_user", user);
        CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
    }

    @Override
    public void onResult(int reqCode, int resultCode, Object data) {
        // needFinish starts as true, so every result code except 0, including codes with no case
        // below, finishes the activity.
        boolean needFinish = true;
        // 0: chat friend returned; -2: unknown error; -1: network error
        switch (resultCode) {
            case 0: {
                needFinish = false;
                // For code 0, data must be a ChatFriend. The chat is launched from the activity
                // context, so no NEW_TASK flag is set, unlike in openChat, and this screen stays
                // open.
                ChatFriend chatFriend = (ChatFriend) data;
                Intent intent = new Intent(getContext(), ActPersonalChat.class);
                intent.putExtra("chat_friend", chatFriend);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case -2: {
                needFinish = true;
                ToastHelper.showTextToast(getContext(), getContext().getString(R.string.unknown_error), Toast.LENGTH_SHORT);
                break;
            }
            case -1: {
                needFinish = true;
                ToastHelper.showTextToast(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                break;
            }

        }
        if (needFinish) {
            getContext().finish();
        }
    }

    /**
     * Cancelling the dialog leaves the screen as it is.
     */
    @Override
    public void onCancel(int reqCode) {

    }

    @Override
    public void deliverResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // The wrapped result is not checked: the loader is destroyed, the progress view closed,
        // and the pending notice dismissed once the loader reports back.
        destroyLoader(loader.getId());
        getView().dismissDataLoadingView();
        if (pendingNotice != null) {
            dismissNotice(pendingNotice);
            pendingNotice = null;
        }
    }

    @Override
    public void loadDistance(LoginNotice notice) {
        Bundle bundle = new Bundle();
        bundle.putString("y", notice.y);
        bundle.putString("x", notice.x);
        // Each call creates a new DistanceLoader that reads the notice's y and x strings from the
        // bundle.
        restartLoader(R.id.id_get_display_diatance, bundle, new DistanceLoader(getContext(), this));
    }

    void showDistance(String distance) {
        // An empty distance removes notice 1 from the view, and the title is still set, to the
        // empty string.
        if (TextUtils.isEmpty(distance)) {
            getView().removeNotice(1);
        }
        getView().setNoticeTitle(distance);
    }

    /**
     * Works out the distance in loadInBackground and passes the resulting string back to the
     * presenter through onLoadFinished and deliverDistance.
     */
    static class DistanceLoader extends PresenterDataLoader {

        public DistanceLoader(Context context, NoticePresenter2 presenter){
            super(context,presenter);
        }

        // Empty when the own location is unknown or the distance exceeds 1000
        public String computeDistance() {
            // The saved own location is the end point, and the notice's point read from the bundle
            // is the start. loadFromPrefs is called once for the null check and again for the
            // value.
            LatLng endLatLng = null;
            if (LocationInfo.loadFromPrefs() != null)
                endLatLng = LocationInfo.loadFromPrefs().toLatLng();
            else {
                return "";
            }
            int distance = 0;
            double currentLat, currentLng;
            currentLat = ConvertUtil.stringToDouble(getBundleArgs().getString("y"));
            currentLng = ConvertUtil.stringToDouble(getBundleArgs().getString("x"));
            // The cast truncates the double toward zero, so 999.7 becomes 999 and 1000.5 becomes
            // 1000. Both are kept because the check below is strictly greater than 1000.
            distance = (int) DistanceUtil.getDistance(new LatLng(currentLat, currentLng), endLatLng);
            return distance > 1000 ? "" : String.valueOf(distance);
        }

        public void deliverDistance(Loader<String> loader, String data){
            // With no presenter, the distance is dropped.
            if(getPresenter()!=null){
                ((NoticePresenter2)getPresenter()).showDistance(data);
            }
        }

        @Override
        public Object loadInBackground() {
            return computeDistance();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverDistance(loader,(String)data);
        }
    }

}
