/*
 * List screen for one push category, chosen by the "type" extra (default 30). The title bar first
 * shows the hotpoint string, then the title set for the type. A PushControl is built once for that
 * type, loads data, and has loading turned off. It reloads on every resume. When request 0 returns
 * RESULT_OK with a matching "type", the list is reset, reloaded with loading turned on, and
 * refreshed. The title and setup steps are protected methods.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusThirdParent;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.PushControl;

public class ActCampusPush extends ActCampusThirdParent {
    /**
     * Stays 0 when there is no intent, since the type is read only from the intent.
     */
    protected int type = 0;
    protected PushControl pushControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (intent != null) {
            try {
                // Both a missing extra and the caught exception give 30.
                type = intent.getIntExtra("type", 30);
            } catch (Exception e) {
                e.printStackTrace();
                type = 30;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createHeaderView() {
        // The hotpoint title is set first and kept when setTitleForType matches no case. For
        // example, type 0 keeps hotpoint, while type 33 shows constellation.
        getTitleBar().setTitleText(R.string.hotpoint);
        setTitleForType(type);
        getTitleBar().refreshTitle();
        return null;
    }

    @Override
    protected void initContent() {
        if (pushControl == null) {
            // Built only once with the current type. addContent below runs on every initContent
            // call.
            pushControl = new PushControl(this, "", type, "", "", 17);
            pushControl.initViews(this);
            setupPushControl();
        }
        addContent(pushControl);
    }

    /**
     * Protected setup step. The default loads data and then turns loading off.
     */
    protected void setupPushControl() {
        pushControl.loadData();
        pushControl.setLoadEnabled(false);
    }

    /**
     * Each case sets one title string. Values outside 30–36 and 1604 leave the title unchanged.
     */
    protected void setTitleForType(int pushType) {
        switch (pushType) {
            case 30:
                getTitleBar().setTitleText(R.string.entertainment);
                break;
            case 31:
                getTitleBar().setTitleText(R.string.sports);
                break;
            case 32:
                getTitleBar().setTitleText(R.string.jokes);
                break;
            case 33:
                getTitleBar().setTitleText(R.string.constellation);
                break;
            case 34:
                getTitleBar().setTitleText(R.string.hotpoint);
                break;
            case 35:
                getTitleBar().setTitleText(R.string.parttime_job);
                break;
            case 36:
                getTitleBar().setTitleText(R.string.my_university_new);
                break;
            case 1604:
                getTitleBar().setTitleText(R.string.campus_surround);
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (pushControl != null) {
            pushControl.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Runs on every resume. This includes the first resume after setup, when loadData is called
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pushControl != null) {
            pushControl.loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pushControl != null) {
            pushControl.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored unless the request code is 0 and data is present. An OK result also needs a
        // "type" equal to the control's type; a missing type reads as 0. For example, a control of
        // type 31 with a result of type 31 is reset, reloaded, has loading turned on and is
        // refreshed.
        if (requestCode == 0 && data != null) {
            if (resultCode == Activity.RESULT_OK && pushControl.getType() == data.getIntExtra("type", 0)) {
                pushControl.reset();
                pushControl.loadData();
                pushControl.setLoadEnabled(true);
                pushControl.refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
