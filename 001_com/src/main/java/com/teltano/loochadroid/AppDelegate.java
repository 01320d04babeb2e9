package com.teltano.loochadroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;

import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.Map;

/**
 * App-wide hooks that the host app implements and installs through setInstance.
 */
public abstract class AppDelegate {

    private static AppDelegate instance;

    static public void setInstance(AppDelegate instance) {
        // The first non-null instance wins; later calls are ignored.
        if (AppDelegate.instance == null) {
            AppDelegate.instance = instance;
        }
    }

    /**
     * Null until setInstance runs; ActLoochaBase.onResume dereferences it after a background
     * timeout.
     */
    static public AppDelegate getInstance() {
        return instance;
    }

    /** Whether the app is in the foreground. */
    public boolean isActive() {
        return LoochaCookie.appInForeground;
    }

    public Class<? extends Activity> getHomeActivity() {
        return null;
    }

    /**
     * The circle's task detail screen (extras "enterprise_id" and "task_id"); null when the host
     * has none.
     */
    public Class<? extends Activity> getAboutActivity() {
        return null;
    }

    /**
     * The identity check a user passes before creating or managing a circle; it answers
     * RESULT_OK once passed. Null when the host has none.
     */
    public Class<? extends Activity> getGiftActivity() {
        return null;
    }

    /**
     * The banner editor that takes the picked "CacheFile", "school_server_id" and "title"; null
     * when the host has none.
     */
    public Class<?> getAlarmReceiver() {
        return null;
    }

    /**
     * The url of the circle station's attention page; null when the host has none.
     */
    public String getAppKey() {
        return null;
    }

    /**
     * The url of the circle protocol page; null when the host has none.
     */
    public String getAppSecret() {
        return null;
    }

    /**
     * Resets the listed processors and clears NoticeProcessor so no per-user state carries over.
     */
    public void resetProcessors() {
        ProcessorFactory.getProcessor(BlockListProcessor.class).reset();
        ProcessorFactory.getProcessor(FriendProcessor.class).reset();
        NoticeProcessor.getInstance().clear();
        ProcessorFactory.getProcessor(PersonalMessageProcessor.class).reset();
        ProcessorFactory.getProcessor(GpChatProcessor.class).reset();
    }

    /**
     * Opens the profile of a user picked from a message of the given type (-1: no type).
     */
    public void showMessage(Activity activity, String userId, int messageType) {
        UserProfileLauncher.getInstance().openUserProfile(activity, userId, messageType);
    }

    public boolean isTestMode() {
        return false;
    }

    /**
     * A relative path, e.g. "/com.teltano.loochadroid/netres/".
     */
    public static String getNetResDir() {
        return "/" + LoochaApplication.getInstance().getPackageName() + "/netres/";
    }

    static public boolean dispatchEvent(Object data, Map<String, Integer> options) {
        // Returns false without calling handleEvent when no delegate is installed.
        return (null != instance) && instance.handleEvent(LoochaApplication.getInstance(), data, options);
    }

    /**
     * Hands the user's new credit and what the action just earned (commos) to the host app, the
     * same way as dispatchEvent.
     */
    static public boolean updateCredit(String credit, Map<String, Integer> commos) {
        return dispatchEvent(credit, commos);
    }

    /**
     * Called when the logged-in user has no device bound yet: the host app binds this device to
     * the account. Nothing by default.
     */
    public void bindDevice() {
    }

    /** True when the app runs without a server (a local demo build). */
    public boolean isLocalMode() {
        return false;
    }

    /** True when registration lets the user pick a class. */
    public boolean isClassSelectSupported() {
        return false;
    }

    /** True when the profile editor offers the school's class list. */
    public boolean hasClassList() {
        return false;
    }

    public abstract String getChannelName(Context context);

    public abstract boolean isLoginRequired();

    public abstract Class<? extends Activity> getLoginActivity();
    public abstract Class<? extends Activity> getSettingsActivity();
    public abstract Class<?> getLaunchActivity();
    public abstract Class<?> getWebActivity();
    public abstract Class<?> getDetailActivity();
    public abstract Class<?> getPlayerActivity();
    public abstract String getShareUrl();
    public abstract Class<? extends Activity> getMainActivity();
    public abstract Class<? extends Activity> getProfileActivity();
    public abstract Class<? extends Service> getPushService();
    public abstract Class<? extends Activity> getErrorActivity();
    public abstract Class<? extends Activity> getChatActivity();
    public abstract Class<? extends Activity> getGroupActivity();
    public abstract Class<? extends Activity> getPhotoActivity();
    public abstract Class<? extends Activity> getVideoActivity();
    public abstract Class<? extends Activity> getNoticeActivity();
    public abstract Class<? extends Activity> getSearchActivity();
    public abstract Class<? extends Activity> getCampusActivity();
    public abstract Class<? extends Activity> getFeedActivity();
    public abstract Class<? extends Activity> getAlbumActivity();
    public abstract Class<? extends Activity> getRegisterActivity();
    public abstract Class<? extends Activity> getPayActivity();
    public abstract Class<? extends Activity> getLiveActivity();
    public abstract Class<? extends Activity> getRoomActivity();
    public abstract Class<? extends Activity> getRankActivity();
    public abstract Class<? extends Activity> getAdvertActivity();
    public abstract Class<? extends Activity> getShareActivity();
    public abstract Class<? extends Activity> getMessageActivity();
    public abstract Class<? extends Activity> getOrderActivity();
    public abstract Class<? extends Activity> getUserActivity();
    public abstract Class<? extends Activity> getTopicActivity();
    public abstract Class<? extends Activity> getHelpActivity();
    public abstract Class<? extends Activity> getCouponActivity();
    /** The web page that shows a url (extras "intent_url" and "title"). */
    public abstract Class<? extends Activity> getPushReceiver();

    protected abstract boolean handleEvent(Context context, Object data, Map<String, Integer> options);


    public abstract void showToast(Context context, String errorCode, int ToastType);

    /**
     * Clears only the anonymous members kept in LoochaCookie.
     */
    public void clearSession() {
        LoochaCookie.clearAnonymousMembers();
    }

    public ProgressDialog createProgressDialog(Context context) {
        // A plain dialog; subclasses override this to style it.
        return new ProgressDialog(context);
    }
}
