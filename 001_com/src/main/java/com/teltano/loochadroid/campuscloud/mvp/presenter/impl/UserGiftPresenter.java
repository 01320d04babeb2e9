/*
 * Shows the gifts a user has received and lets the viewer send one. The user comes from the
 * "cache_user" intent extra, or is the signed-in user when that extra is absent. That user's id
 * drives both the local query of the space-gift table, newest first, and the paged network fetch
 * through SpaceMessageCountService. While the screen lives, the presenter is registered on
 * EventBus and reloads when a notification-count event names the signed-in user.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCountService;
import com.teltano.loochadroid.campuscloud.mvp.view.UserCursorView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftDetail;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.GiftEvent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.AppNotificationManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserGiftPresenter extends BasePresenter3<UserCursorView> {

	private boolean giftSent=false;
    /**
     * Defaults to the signed-in user. initUIData overwrites it only when the intent carries
     * "cache_user", and if that extra yields null the screen is closed.
     */
    private CacheUser cacheUser=CacheUser.getSelfUser();
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(GiftEvent event) {
		// Only the notification-count action carrying the signed-in user's id triggers a reload;
		// events with other actions or user ids are ignored.
		if(TextUtils.equals(event.getAction(), BroadcastActions.notificationCountAction)){
			if(TextUtils.equals(event.getUserId(), LoochaCookie.getLoochaUserId())){
				refreshData();
			}
		}
	}
    @Override
    public void initUIData() {
        // cacheUser is replaced before super.initUIData() runs, so the base setup already works
        // with the user from the intent rather than the default.
        Intent intent = getContext().getIntent();
        if(intent != null && intent.hasExtra("cache_user")){
            cacheUser = (CacheUser)intent.getSerializableExtra("cache_user");
        }
        super.initUIData();
        if(cacheUser == null){
            getContext().finish();
        }else{
        	// When relation is 1, the gift notifications are cleared here, and onClick later
        	// launches the gift screen without passing this user.
        	if(cacheUser.relation==1){
        		((AppNotificationManager)NotificationUtils.getInstance()).clearGiftNotifications();
        	}
            getView().setUser(cacheUser);
            // A register failure, such as EventBus rejecting an already registered subscriber, is
            // swallowed so the screen still opens.
            try {
				EventBus.getDefault().register(this);
            } catch (Exception e) {
			}
            //礼物详情
            if(intent!=null&&intent.hasExtra("cache_gift")){
            	intent.setClass(getContext(), ActCampusGiftDetail.class);
            	CampusActivityManager.launchIntent(getContext(), intent);
            }
        }
    }
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    public boolean canSendGift() {
        return giftSent;
    }

    public void onClick(int id) {
        if(id == R.id.id_send){
			// Set before launching, so canSendGift() reports true even if the gift screen is
			// cancelled.
			giftSent=true;
			StatisticsAgentUtil.onEvent(getContext(), "E_24_9_3");
           Intent intent = new Intent(getContext(),ActCampusCommdityGift.class);
           if(cacheUser.relation!=1){
        	   intent.putExtra("cache_user",cacheUser);
           }
            // Request code 1 identifies this launch when its result comes back to the activity.
            CampusActivityManager.launchIntentForResult(getContext(),intent,1);
        }
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.spaceGiftQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_owner_id = ?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // Fills the single placeholder in "_owner_id = ?" with the shown user's id.
        return new String[]{cacheUser.getUserId()};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursor(cursor, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        SpaceMessageCountService processor = ProcessorFactory.getProcessor(SpaceMessageCountService.class);
        return processor.fetchGiftPage(getPageIndex(),cacheUser.getUserId());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entity) {
        super.onNetDataLoadFinished(entity);
        // A null entity skips this check. Status "61" replaces the list with the space_not_open
        // text; other codes get only the base handling.
        if(entity !=  null){
            //空间未开放
        	if (TextUtils.equals(entity.getStatusCode(), String.valueOf(61))) {
				getView().showNoData(getContext().getString(R.string.space_not_open));
			}
        }
    }
}
