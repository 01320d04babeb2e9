// Stand-in for the GVR SDK's GvrActivity (Google VR, not served by any registry): it hands its
// lifecycle to the GvrView it is given and calls onCardboardTrigger when that view is tapped.
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {
    private GvrView gvrView;

    public void setGvrView(GvrView gvrView) {
        this.gvrView = gvrView;
        gvrView.setOnCardboardTriggerListener(this::onCardboardTrigger);
    }

    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gvrView != null) {
            gvrView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (gvrView != null) {
            gvrView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (gvrView != null) {
            gvrView.shutdown();
        }
        super.onDestroy();
    }
}
