/*
 * Holds the action strings, status values, error codes and input patterns that broadcasts and
 * events share. Most actions are built by joining the default package name
 * "com.teltano.loochadroid" with a suffix when the class loads. refreshActionNames rebuilds a
 * subset of them from the running app's package name. Others are plain literals or full names
 * written out, and never change. Because all fields are mutable statics, a receiver must read the
 * field each time it compares, since a copy taken before a refresh can hold the old name.
 */
package com.teltano.loochadroid;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BroadcastActions {

    /**
     * The default prefix; fields built at class load use this value, and only refreshActionNames
     * replaces it.
     */
    private static String packageName = "com.teltano.loochadroid";

    //发送文件action
    public static String uploadFileAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE";
    /**
     * Not rebuilt by refreshActionNames, so it keeps the default prefix; the same holds for
     * insertCoverSuccessAction, waterfallHotInfoAction, refreshMessageCommentsAction,
     * refreshAdvertBySchoolAction, payStatusAction, showOnFindAction, receiveGroupAnnounceAction,
     * refreshInfoAction, resetLoversIndexAction and logoutAction.
     */
    public static String uploadCoverSuccessAction =packageName + ".broadcast.NOTIFICATION_UPLOAD_COVER_SUCESS";
    public static String insertCoverSuccessAction =packageName + ".broadcast.NOTIFICATION_INSERT_COVER_SUCESS";
    public static String uploadFileTotalAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE_TOTAL";
    //消息Action
    public static String notificationCountAction = packageName + ".broadcast.NOTIFICATION_COUNT_";
    public static String waterfallInfoAction = packageName + ".broadcast.WATERFALL_INFO";
    public static String waterfallHotInfoAction = packageName + ".broadcast.WATERFALL_HOT_INFO";
    /**
     * A plain literal with no package prefix, so it is the same in every package and after any
     * refresh.
     */
    public static String appExitAction = "app_exit_action";
    public static String serverUpdateAction = packageName + ".broadcast.SERVER_UPDATE";
    public static String pmErrorAction = packageName + ".broadcast.PM_ERROR";
	/**
	 * Written out in full instead of built from packageName, so it stays on the default package
	 * even after refreshActionNames.
	 */
	public static String pluginCompleteAction = "com.teltano.loochadroid.broadcast.PLUGIN_COMPLETE";
	public static String spaceMessageUploadResultAction = packageName + ".broadcast.SPACE_MESAGE_UPLOAD_RESULT";
    public static String spaceMessageDeleteAction = packageName + ".broadcast.SPACE_MESAGE_DELETE";
    public static String checkFootItemAction = packageName + ".broadcast.CHECK_FOOT_ITEM";
    public static String refreshMessageCommentsAction = packageName + ".bradcast.REFRESH_MESSAGE_COMMENTS";
    public static String loginSuccessAction = packageName + ".broadcast.LOGIN_SUCESS";
    public static String refreshAdvertBySchoolAction = packageName + ".broadcast.broadcast_refresh_advert_by_change_school";
    public static String xmppObserverAction = packageName + ".broadcast.XMPP_OBSERVER";
    public static String acceptChallengeAction = packageName + ".broadcast.ACCEPT_CHALLENGE";
    /**
     * ActLoochaBase compares each ToastEvent's action with this field; since refreshActionNames
     * rebuilds it, senders and that receiver agree only if both read the field after the refresh.
     */
    public static String campusToastAction = packageName + ".broadcast.CAMPUS_TOAST";
    public static String wxPayAction = packageName + ".broadcast.WX_PAY";
    public static String payStatusAction = packageName + ".broadcast.PAY_STATUS";
    public static String showOnFindAction = packageName + ".broadcast.SHOW_ON_FIND";
    public static String dataSyncOnceAction = packageName + ".DataSync.Once";
    public static String dataSyncRepeatAction = packageName + ".DataSync.Repeat";
    public static String dataSyncPmAction = packageName + ".DataSync.PM";
    public static String dataSyncLoginAction = packageName + ".DataSync.Login";

    public static String closeDialogAction = packageName + ".CloseDialog";
    public static String updateStatusAction = packageName + ".UpdateStatus";
    public static String updateStatusSuccessAction = packageName + ".UpdateStatusSuccess";
    public static String updateStatusFailAction = packageName + ".UpdateStatusFail";
    public static String getPasswordSuccessAction = packageName + ".GetPasswordSuccess";
    public static String getPasswordCzSuccessAction = packageName + ".GetPasswordCZSuccess";
    public static String getPasswordTimeOutAction = packageName + ".GetPasswordTimeOut";
    public static String getPasswordFailAction = packageName + ".GetPasswordFail";
    public static String getPasswordFailOtherAction = packageName + ".GetPasswordFailOther";
    public static String getPasswordFailNoSimAction = packageName + ".GetPasswordFailNoSim";
    public static String sendSmsAction = packageName + ".SendSmsAction";
    public static String sendSmsFailAction = packageName + ".SendSmsFailAction";
    public static String startNewActivityAction = packageName + ".StartNewActivity";
    /**
     * Null until refreshActionNames assigns it; no initializer gives it a value.
     */
    public static String actionStatusCode;
    /**
     * Shared mutable result holder that starts as RESULT_CANCELED; any code can overwrite it.
     */
    public static int resultCode = Activity.RESULT_CANCELED;
    public static String musicStopAction = packageName + ".music.stop";
    public static String illegalVersionAction =packageName + ".intent.action.ILLEGAL_VERSION";
    /**
     * The platform's own SMS received broadcast, not an app-specific action.
     */
    public static String smsReceivedAction =  "android.provider.Telephony.SMS_RECEIVED";
    public static String receiveGroupAnnounceAction = packageName + ".broadcast.RECEIVE_GROUP_ANNOUNCE";
    /**
     * Full literal, not built from packageName, so refreshActionNames leaves it and
     * shareCompleteAction unchanged.
     */
    public static String shareDialogAction = "com.teltano.loochadroid.intent.action.share.dialog";
    public static String shareCompleteAction = "com.teltano.loochadroid.intent.action.share.complete";
    public static ArrayList<Integer> illegalCodes = new ArrayList<Integer>();
    /**
     * This and the literals down to preferenceLiveApplyOrOrderStateAction carry no package prefix,
     * so they are identical in every build.
     */
    public static String resendSpeakMessageAction = "action_resend_speak_message";
    public static String resendMemedaMessageAction = "action_resend_memeda_message";
    public static String asyncLiveRoomChatAction = "action_async_live_room_chat";
    public static String requestRoomDescAction = "action_request_room_desc";
    public static String liveRoomSendResultAction = "action_live_room_send_result";
    public static String liveRoomSendContentAction = "action_live_room_send_content";
    public static String liveSyncFavorAction = "action_live_sync_favor";
    public static String cookieLiveApplyOrOrderStateAction = "action_cookie_live_applyororder_state";
    public static String preferenceLiveApplyOrOrderStateAction = "action_preference_live_applyororder_state";
    /**
     * Joined with no dot, e.g. "com.teltano.loochadroid" + "action_refresh_info" gives
     * "com.teltano.loochadroidaction_refresh_info". The same applies to resetLoversIndexAction.
     */
    public static String refreshInfoAction = packageName + "action_refresh_info";
    public static String resetLoversIndexAction = packageName + "action_reset_lovers_index";
	public static String logoutAction = packageName + ".action.logout";
    public static String advStatisticsAction = packageName + ".broadcast.ADV_STATISTICS";
    public static String cacheElementAction = packageName + ".broadcast.CACHE_ELEMENT";
    /**
     * Like the action literals below it up to agoraInit, a bare name with no package prefix.
     */
    public static String M_SEND_INIT = "action_message_send_init";
    public static String M_SEND_CANCER = "action_message_send_cancel";
    public static String ACTION_USER_BLOCKED = "action_user_blocked";
    public static String pushUpdateAction = "action_push_update";
    public static String refreshAction = "action_refresh";
    public static String refreshTabAction = "action_refresh_tab";
    public static String onlineStatusAction = "action_online_status";
    public static String updateEmailSuccessAction = "action_update_email_success";
    public static String updateEmailFailureAction = "action_update_email_failure";
    public static String requestEmailBindSuccessAction = "action_request_email_bind_success";
    public static String requestEmailBindFailureAction = "action_request_email_bind_failure";
    public static String agoraInit = "action_agora_init";
    /**
     * Extras of a toast broadcast: its text, priority and type.
     */
    public static String extraMakeText = "extra_make_text";
    public static String extraMakePriority = "extra_make_priority";
    public static String extraMakeType = "extra_make_type";

    static {
        // The list holds exactly these six values, in this order, once the class loads: -2, -1,
        // 400, 401, 415 and 500. It is a mutable ArrayList, so a lookup scans it and later adds
        // can put duplicates in.
        illegalCodes.add(-2);
        illegalCodes.add(-1);
        illegalCodes.add(400);
        illegalCodes.add(401);
        illegalCodes.add(415);
        illegalCodes.add(500);
    }

    /**
     * 3 to 16 digits; as a full match, "12" fails and "123" passes.
     */
    public static String phonePattern = "(\\d){3,16}";
    /**
     * 6 to 16 non-whitespace characters of any kind.
     */
    public static String passwordPattern = "(\\S){6,16}";
    /**
     * 6 to 16 characters drawn from letters, digits and @!#$%^&*.~_; the backslashes only escape
     * those symbols inside the class.
     */
    public static String accountPattern = "[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~\\_]{6,16}";
    /**
     * One or more word characters: letters, digits or underscore under Java's default rules.
     */
    public static String wordPattern = "(\\w)+";

    public enum GiftAction {
        SEND_GIFT
    }

    /**
     * Needs LoochaApplication's instance set, since it reads the running package name. Calling it
     * again gives the same values, and actions it does not list keep the names they had.
     */
    public static void refreshActionNames() {
        // Replaces the prefix for this method only in practice; fields not reassigned below still
        // hold strings joined with the old value.
        packageName = LoochaApplication.getInstance().getPackageName();
        uploadFileAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE";
        uploadFileTotalAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE_TOTAL";
        notificationCountAction = packageName + ".broadcast.NOTIFICATION_COUNT_";
        waterfallInfoAction = packageName + ".broadcast.WATERFALL_INFO";
        serverUpdateAction = packageName + ".broadcast.SERVER_UPDATE";
        pmErrorAction = packageName + ".broadcast.PM_ERROR";
        spaceMessageUploadResultAction = packageName + ".broadcast.SPACE_MESAGE_UPLOAD_RESULT";
        spaceMessageDeleteAction = packageName + ".broadcast.SPACE_MESAGE_DELETE";
        checkFootItemAction = packageName + ".broadcast.CHECK_FOOT_ITEM";
        loginSuccessAction = packageName + ".broadcast.LOGIN_SUCESS";
        xmppObserverAction = packageName + ".broadcast.XMPP_OBSERVER";
        acceptChallengeAction = packageName + ".broadcast.ACCEPT_CHALLENGE";
        campusToastAction = packageName + ".broadcast.CAMPUS_TOAST";
        wxPayAction = packageName + ".broadcast.WX_PAY";
        dataSyncOnceAction = packageName + ".DataSync.Once";
        dataSyncRepeatAction = packageName + ".DataSync.Repeat";
        dataSyncPmAction = packageName + ".DataSync.PM";
        dataSyncLoginAction = packageName + ".DataSync.Login";

        closeDialogAction = packageName + ".CloseDialog";
        updateStatusAction = packageName + ".UpdateStatus";
        updateStatusSuccessAction = packageName + ".UpdateStatusSuccess";
        updateStatusFailAction = packageName + ".UpdateStatusFail";
        getPasswordSuccessAction = packageName + ".GetPasswordSuccess";
        getPasswordCzSuccessAction = packageName + ".GetPasswordCZSuccess";
        getPasswordTimeOutAction = packageName + ".GetPasswordTimeOut";
        getPasswordFailAction = packageName + ".GetPasswordFail";
        getPasswordFailOtherAction = packageName + ".GetPasswordFailOther";
        getPasswordFailNoSimAction = packageName + ".GetPasswordFailNoSim";
        sendSmsAction = packageName + ".SendSmsAction";
        sendSmsFailAction = packageName + ".SendSmsFailAction";
        startNewActivityAction = packageName + ".StartNewActivity";
        // The only place this field gets a value.
        actionStatusCode = packageName + ".ActionStatusCode";
        musicStopAction = packageName + ".music.stop";
        illegalVersionAction = packageName + ".intent.action.ILLEGAL_VERSION";
        advStatisticsAction = packageName + ".broadcast.ADV_STATISTICS";
        cacheElementAction = packageName + ".broadcast.CACHE_ELEMENT";
    }

    /**
     * Appends ".old" to the context's package, e.g. "a.b" gives "a.b.old"; it does not use the
     * packageName field.
     */
    public static String getOldPackageName(Context context) {
        return context.getPackageName() + ".old";
    }

    /**
     * Returns the context's package name directly, independent of the packageName field.
     */
    public static String getPackageName2(Context context) {
        return context.getPackageName();
    }


}
