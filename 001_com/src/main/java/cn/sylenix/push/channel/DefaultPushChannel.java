/*
 * Base channel that stores settings and applies nothing itself. configure records the callback,
 * tags and switches without contacting any service. syncSettings then runs applyTags,
 * applySwitches and reportPushInfo, and subclasses override those hooks together with
 * getVendorCode and initialize. reportPushInfo stores the last reported push ID under "d_t" in the
 * "third_push" preferences, so each change is reported once. Because getVendorCode returns null
 * here, the plain channel never reports.
 */
package cn.sylenix.push.channel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.sylenix.push.PushChannel;
import cn.sylenix.push.PushIdCallback;

import java.util.Map;

public class DefaultPushChannel implements PushChannel {

    protected PushIdCallback callback;
    protected String pushId;
    protected Map<String, String> tags;
    /**
     * Until configure is called, notification messages are on and normal messages are off.
     */
    protected boolean receiveNotifyMsg = true;
    protected boolean receiveNormalMsg = false;

    @Override
    public String getVendorCode() {
        return null;
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void configure(Context context, Map<String, String> tags, boolean receiveNotifyMsg, boolean receiveNormalMsg, PushIdCallback callback) {

        // configure does not call syncSettings, so nothing reaches a vendor service until
        // syncSettings runs.
        this.callback = callback;
        setTags(context, tags);
        setSwitches(context, receiveNotifyMsg, receiveNormalMsg);

    }

    /**
     * Keeps the caller's map reference. synchronized shares the instance lock with the
     * synchronized applyTags overrides, so the map cannot be swapped while one of them iterates
     * it.
     */
    public synchronized void setTags(Context context, Map<String, String> tags) {
        this.tags = tags;
    }

    public void applyTags(Context context) {
    }

    @Override
    public void setPushId(String pushId) {
        this.pushId = pushId;

    }

    @Override
    public String getPushId(Context context) {
        return pushId;
    }

    public void setSwitches(Context context, boolean receiveNotifyMsg, boolean receiveNormalMsg) {
        this.receiveNotifyMsg = receiveNotifyMsg;
        this.receiveNormalMsg = receiveNormalMsg;
    }

    public void applySwitches(Context context) {
    }

    @Override
    public void syncSettings(Context context) {

        // Tags and switches are applied before the ID is reported, and each subclass hook decides
        // for itself whether a missing pushId blocks it.
        applyTags(context);
        applySwitches(context);
        reportPushInfo(context);

    }

    @Override
    public void resolveError2(Activity activity, int errorCode) {

    }

    public void reportPushInfo(Context context) {

        Log.i("ReportPush", "reportPushInfo " + getVendorCode());

        // A null vendor code or no callback means nothing is saved or reported.
        if (getVendorCode() != null && callback != null) {
            SharedPreferences prefs = context.getSharedPreferences("third_push", Context.MODE_PRIVATE);

            String localPushToken = prefs.getString("d_t", null);
            String pushId = getPushId(context);

            // pushId changed
            if (!TextUtils.equals(localPushToken, pushId)) {
                // TextUtils.equals treats two nulls as equal. Example: stored "a" and current "b"
                // saves "b" and then calls back with ("b", "a"); stored null and current null does
                // nothing.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("d_t", pushId);
                // commit writes synchronously, so the new ID is saved before the callback runs.
                edit.commit();

                callback.onPushIdChanged(getVendorCode(), pushId, localPushToken);
            }
        }

    }


}
