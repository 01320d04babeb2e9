// Stand-in for the GVR video widget the app's VR screen uses by this name (not served by any
// registry); it is the VrVideoView stand-in.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.util.AttributeSet;

public class MyVrVideoView extends VrVideoView {

    public MyVrVideoView(Context context) {
        super(context);
    }

    public MyVrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
