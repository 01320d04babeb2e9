// Stand-in for the Baidu ad SDK's ad context (an ad service, not served by any registry).
package com.baidu.mobads.interfaces;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;

public interface IXAdContext {

    /** An ad slot, such as a pre-roll, that plays when started. */
    interface Slot {
        void start();
    }

    void setActivity(Activity activity);

    void setActivityState(IXAdConstants4PDK.ActivityState state);

    void setVideoDisplayBase(RelativeLayout displayBase);

    void setVideoDisplayBaseWidth(int width);

    void setVideoDisplayBaseHeight(int height);

    void setAdServerRequestingTimeout(int millis);

    void setAdCreativeLoadingTimeout(int millis);

    void newPrerollAdSlot(String slotId, int duration, int maxAds);

    void addEventListener(String type, IOAdEventListener listener);

    void submitRequest();

    Slot getSlotById(String slotId);
}
