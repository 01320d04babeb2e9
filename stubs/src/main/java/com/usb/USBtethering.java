// Stand-in for the com.usb tethering helper (an unpublished library, not served by any registry):
// reads the USB state the system last broadcast.
package com.usb;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class USBtethering {
    static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    public static boolean isUSBConnected(Context context) {
        Intent state = context.registerReceiver(null, new IntentFilter(ACTION_USB_STATE));
        return state != null && state.getBooleanExtra("connected", false);
    }
}
