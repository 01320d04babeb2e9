/*
 * Shows a page for choosing a group position, with a LocationPositionControl as its body. The
 * activity's resume, pause and destroy calls go on to the control's resumeMap, pauseMap and
 * destroyMap.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.LocationPositionControl;

public class ActCampusLocationPosition extends ActSlidingBase {

    private LocationPositionControl positionControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.select_group_position);
        positionControl = new LocationPositionControl(this);
        positionControl.init(this);
        setBody(positionControl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (positionControl != null) {
            // Each map call runs after the matching super call, and the null check skips it when
            // onCreate did not build the control.
            positionControl.resumeMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (positionControl != null) {
            positionControl.pauseMap();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (positionControl != null) {
            positionControl.destroyMap();
        }
    }
}
