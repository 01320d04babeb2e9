/*
 * Receives a vendor code together with the new and previously stored push IDs.
 */
package cn.sylenix.push;

public interface PushIdCallback {

    /**
     * pushId发生变化
     */
    void onPushIdChanged(String vendorCode, String pushId, String oldPushId);

}
