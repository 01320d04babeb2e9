/*
 * Shows a stranger list under a titled bar with a back button. The StrangerControl is created once
 * in createBodyView and then follows the activity's resume, pause and destroy callbacks. Each of
 * those callbacks checks for null because the body may not have been built yet.
 */
package com.teltano.loochadroid.college.ui;

import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.StrangerControl;

@ActivityConfig(needLogin = true)
public class ActCampusFriendsStranger extends BaseCampusActivity {
    /**
     * Created lazily and reused on later createHeadView calls.
     */
    private CampusTitledHead titledHead;
    private StrangerControl strangerControl;

    @Override
    protected View createHeadView() {
        if (titledHead == null) {
            titledHead = new CampusTitledHead(this);
            titledHead.initView();
            titledHead.setTitle(R.string.stranger_friends_re_send);
            setBackButton(titledHead.getHeadHomeView());
        }
        return titledHead;
    }

    @Override
    protected void createBodyView() {
        // Guarded so the body control is created and attached only once.
        if (strangerControl == null) {
            strangerControl = new StrangerControl(this);
            strangerControl.onAttachContext(this);
            setBodyView(strangerControl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (strangerControl != null) {
            strangerControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (strangerControl != null) {
            strangerControl.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (strangerControl != null) {
            strangerControl.onDetach();
        }
    }
}
