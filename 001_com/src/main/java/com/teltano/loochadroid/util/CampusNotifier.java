/*
 * Extends the shared notification helper with app-specific cases: a game-props notice opens the
 * room activity, a CacheSpaceGift becomes a gift notification, and a buzz login notice becomes a
 * status-bar notification, a toast or a direct launch of the buzz alert screen, depending on app
 * state. addGift records distinct publisher ids and the latest gift, flushPendingGift shows that
 * gift, and the publisher count picks single or plural wording. notificationCount counts posted
 * gift notifications, so cancelPendingNotification cancels only after one was posted, while
 * clearGifts resets the gift state.
 */
package com.teltano.loochadroid.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingAlert;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.FriendSyncProcessor;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.util.HashSet;
import java.util.Set;

public class CampusNotifier extends NotificationUtils {

	/**
	 * Request code for the activity PendingIntent that opens the buzz alert; with
	 * FLAG_UPDATE_CURRENT, a later buzz notice reuses it and replaces its extras.
	 */
	public int buzzAlertRequestCode = BroadcastActions.resultCode + 20001;
	public int buzzCancelRequestCode = BroadcastActions.resultCode + 20002;

	/**
	 * Gift notifications posted since the last cancelPendingNotification; only
	 * showGiftNotification increments it.
	 */
	private int notificationCount = 0;

	/**
	 * Distinct publishers of gifts added since the last clearGifts; its size chooses single or
	 * plural wording, and addGift caps it at 99.
	 */
	private Set<String> publisherIds = new HashSet<String>();
	/**
	 * Latest gift accepted by addGift, shown and cleared by flushPendingGift.
	 */
	private CacheSpaceGift pendingGift;

	@Override
	protected void sendMessageNoticeNotification(Object rawMessage) {
		// Game-props notices open the room activity with the notice background and text, and the
		// body is formatted with a count read from preferences; every other type goes to the base
		// handling.
		if (rawMessage instanceof GamePropsNotice) {
			GamePropsNotice message = (GamePropsNotice) rawMessage;
			Intent intent = new Intent(LoochaApplication.getInstance(), AppDelegate.getInstance().getRoomActivity());
			intent.putExtra("notice_background", message.bgImg);
			intent.putExtra("notice_message", message.message);
			String title = LoochaApplication.getInstance().getString(R.string.msg_notify_system);
			String contentText = LoochaApplication.getInstance().getString(R.string.activity_props_notify_formate, SystemUtil.getIntPreference(LoochaApplication.getInstance(), "cookie_game_props_notice_count"));
			intent.putExtra("is_from_notice", true);
			onDisplayNotificationAction(R.drawable.ic_launcher, intent, title, contentText);
		} else {
			super.sendMessageNoticeNotification(rawMessage);
		}

	}

	/**
	 * In the background, or when a registered activity is in the foreground, this posts a status-bar
	 * notification. Otherwise it opens ActBuzzingAlert directly, or only shows a message when the
	 * live activity is on top.
	 */
	public void showBuzzNotice(LoginNotice loginNotice) {
		if (LoochaApplication.isBackground() || LoginNoticeProcessor.getInstance().isActivityInForeground()) {
			Intent intent = new Intent(LoochaApplication.getInstance(), ActBuzzingAlert.class);
			intent.putExtra("show_buzz_alert", true);
			int type = loginNotice.type;
			String contentText = "";
			String remarkName = ProcessorFactory.getProcessor(FriendSyncProcessor.class).getRemarkName(loginNotice.entity.id);
			// A non-empty friend remark name is preferred over the entity name.
			String name = remarkName == null || TextUtils.isEmpty(remarkName) ? loginNotice.entity.name : remarkName;
			// Type 1 uses the login text and types 2 and 3 the nearby text; any other type leaves
			// contentText empty.
			if (type == 1) {
				contentText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_login, name);
			} else if (type == 2 || type == 3) {
				contentText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_near_by, name);
			}
			String title = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.conversation_notice);
			intent.putExtra("is_from_notice", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(LoochaApplication.getInstance(), buzzAlertRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// A broadcast PendingIntent with the action package name plus ".buzzAlertCancel" is
			// passed to sendNotification along with the content intent.
			Intent stopIntent = new Intent(LoochaApplication.getInstance().getPackageName() + ".buzzAlertCancel");
			PendingIntent operation = PendingIntent.getBroadcast(LoochaApplication.getInstance(), buzzCancelRequestCode, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			sendNotification(title, contentText, contentText, pendingIntent, operation, com.teltano.loochashareutil.R.drawable.loocha_status_bar_notifications_icon, System.currentTimeMillis(), true, false, true, null,
					com.teltano.loochadroid.college.R.id.id_visitor);
		}else {
			// With the live screen on top, only a toast is shown and the method returns, so the
			// vibration below is skipped for this path.
			if (isLiveActivityOnTop()) {
				int type = loginNotice.type;
				String remarkName = ProcessorFactory.getProcessor(FriendSyncProcessor.class).getRemarkName(loginNotice.entity.id);
				String name = remarkName == null || TextUtils.isEmpty(remarkName) ? loginNotice.entity.name : remarkName;
				String contentText = "";
				if (type == 1) {
					contentText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_login, name);
				} else if (type == 2 || type == 3) {
					contentText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_near_by, name);
				}
				SystemUtil.showToast(contentText);
				return;
			}
			Intent intent = new Intent(LoochaApplication.getInstance(), ActBuzzingAlert.class);
			// FLAG_ACTIVITY_NEW_TASK is set because the launch uses the application context, not
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
		}
		
		// Reached by the status-bar and direct-launch paths; it vibrates for 6000 ms when buzz
		// shaking is enabled in settings.
		if (CampusSettings.isBuzzingShakeEnabled()) {
			NotificationUtils.notifyVibratorWithTime(6000L);
		}

	}
	/**
	 * 判断当前直播界面是否在最上层
	 */
	public boolean isLiveActivityOnTop() {
		// Compares the class name of the top activity of the first task from getRunningTasks(1)
		// with the live activity class.
		ActivityManager am = (ActivityManager) LoochaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(TextUtils.equals(cn.getClassName(), ActCampusLiveOnOfQiniuSDK.class.getName()))
			return true;
		else
			return false;

	}

	@Override
	public void onDisplayNotificationAction(Object rawMessage) {
		// Gift objects go to showGiftNotification; anything else goes to the base handler.
		if (rawMessage instanceof CacheSpaceGift) {
			showGiftNotification((CacheSpaceGift) rawMessage);
		} else {
			super.onDisplayNotificationAction(rawMessage);
		}
	}

	public void cancelPendingNotification() {
		// Cancels the notification posted with an empty tag and the status-bar icon id, only if a
		// gift notification was counted; the counter is reset either way.
		if (mNotificationManager != null && notificationCount > 0) {
			mNotificationManager.cancel("", com.teltano.loochashareutil.R.drawable.loocha_status_bar_notifications_icon);
		}
		notificationCount = 0;
	}

	@Override
	public void clearAllNotification() {
		super.clearAllNotification();
		clearGifts();
	}

	@Override
	public void onCancelNotificationAction() {
		// Order: base cancel, then the counted gift notification, then all notifications plus gift
		// state, then group messages, and last the new-messages and visitor notifications by id.
		super.onCancelNotificationAction();
		cancelPendingNotification();
		clearAllNotification();
		clearAllGroupMsg();
		if (mNotificationManager != null) {
			mNotificationManager.cancel("", com.teltano.loochadroid.college.R.drawable.bg_new_msgs);
			mNotificationManager.cancel(com.teltano.loochadroid.college.R.id.id_visitor);
		}
	}

	public synchronized void addGift(CacheSpaceGift gift) {
		// Accepts only a non-null gift with a non-empty publisher id while fewer than 99
		// publishers are recorded. A repeat publisher leaves the set's size alone but still
		// replaces pendingGift; at 99 distinct ids, further gifts are dropped.
		if (gift != null && !TextUtils.isEmpty(gift.getPublisher().publisher_id) && publisherIds.size() < 99) {
			pendingGift = gift;
			publisherIds.add(gift.getPublisher().publisher_id);
		}
	}

	public void clearGifts() {
		// Acts only when publishers were recorded; it then drops the pending gift, clears the ids
		// and cancels the notification whose id is the launcher icon.
		if (publisherIds.size() > 0) {
			pendingGift = null;
			publisherIds.clear();
			mNotificationManager.cancel(R.drawable.ic_launcher);
		}
	}

	private void showGiftNotification(CacheSpaceGift gift) {
		// A non-empty remark name overwrites the publisher name on the gift object itself, so the
		// intent below carries the changed name.
		if (gift != null && gift.getPublisher().publisher_id != null) {
			String remarkName = ProcessorFactory.getProcessor(FriendSyncProcessor.class).getRemarkName(gift.getPublisher().publisher_id);
			if (!StringUtil.isEmpty(remarkName)) {
				gift.getPublisher().publisher_name = remarkName;
			}
		}
		String formate;
		Class<?> clzz = null;
		// One publisher: the text names that publisher and the intent carries the gift. Several:
		// the text shows the count and the intent carries the space owner id. For example, 3
		// senders gives the plural format with 3. Both branches open the launch activity.
		if (publisherIds.size() == 1) {
			formate = LoochaApplication.getInstance().getString(R.string.gift_notify_formate, gift.getPublisher().publisher_name);
			clzz = AppDelegate.getInstance().getLaunchActivity();
		} else {
			formate = LoochaApplication.getInstance().getString(R.string.gifts_notify_formate, publisherIds.size());
			clzz = AppDelegate.getInstance().getLaunchActivity();
		}
		// Nothing is posted or counted when no launch activity is available.
		if (clzz != null) {
			Intent intent = new Intent(LoochaApplication.getInstance(), clzz);
			intent.putExtra("from_notification", true);
			if (publisherIds.size() == 1) {
				intent.putExtra("cache_gift", gift);
			} else {
				intent.putExtra("space_owner_id", gift.getOwner_id());
			}
			intent.putExtra("is_from_notice", true);
			// The formatted gift text is the title and the gift's text message is the body.
			onDisplayNotificationAction(com.teltano.loochashareutil.R.drawable.loocha_status_bar_notifications_icon, intent, formate, gift.getMessage_content().text_message);
			notificationCount++;
		}
	}

	/**
	 * Shows the stored gift once and clears it; a second call does nothing until addGift stores
	 * another.
	 */
	public void flushPendingGift() {
		if (pendingGift != null) {
			showGiftNotification(pendingGift);
			pendingGift = null;
		}
	}

}
