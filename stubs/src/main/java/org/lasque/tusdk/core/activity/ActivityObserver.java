// Stand-in for TuSDK's ActivityObserver (photo-edit SDK, not served by any registry): the
// animations the SDK's pages are presented and dismissed with.
package org.lasque.tusdk.core.activity;

public class ActivityObserver {
    public static final ActivityObserver ins = new ActivityObserver();

    public int getAnimPresent() {
        return android.R.anim.fade_in;
    }

    public int getAnimDismiss() {
        return android.R.anim.fade_out;
    }
}
