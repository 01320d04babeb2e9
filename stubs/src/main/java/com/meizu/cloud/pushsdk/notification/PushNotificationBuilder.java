// Stand-in for Meizu's notification style (a vendor push service, not served by any registry):
// keeps the icons a receiver chooses.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int largeIcon;
    private int statusbarIcon;

    public void setmLargIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setmStatusbarIcon(int statusbarIcon) {
        this.statusbarIcon = statusbarIcon;
    }
}
