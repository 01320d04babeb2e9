/*
 * Hosts one PushControl feed whose content kind and title come from an integer type in the
 * launching intent, with 30 as the default. The type is read before super.onCreate, so it is
 * already set for anything the parent's creation runs. The title bar gets a fixed text that
 * setTitleByType may replace. The control is built once in initContent, and resume, pause and
 * destroy are forwarded to it. A result for request code 0 reloads the feed only when that result
 * reports the same type.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.PushControl;

public class ActCampusPush extends ActCampusThirdParent {

    protected PushControl pushControl;
    protected int pushType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing extra and a failed read both leave type 30, so the feed and the title
                // fall back to the same kind.
                pushType = intent.getIntExtra("type", 30);
            } catch (Exception e) {
                e.printStackTrace();
                pushType = 30;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createTitleView() {
        getTitleBar().setTitleText(R.string.hotpoint);
        setTitleByType(pushType);
        getTitleBar().hideTabs();
        return null;
    }

    @Override
    protected void initContent() {
        // The control is built only once; later calls reuse it and only set it as the body again,
        // with no further resume or refresh.
        if (pushControl == null) {
            pushControl = new PushControl(this, "", pushType, "", "", 17);
            pushControl.initControl(this);
            resumePushControl();
        }
        setBodyContent(pushControl);
    }

    protected void resumePushControl() {
        pushControl.onResume();
        pushControl.refresh(false);
    }

    /**
     * A type without a case keeps the hotpoint title set just before; for example, type 99 still
     * shows hotpoint.
     */
    protected void setTitleByType(int type) {
        switch (type) {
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

    @Override
    public void onResume() {
        super.onResume();
        if (pushControl != null) {
            pushControl.onResume();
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
        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // A missing type extra compares as 0; for example, a result carrying type
                        // 31 is ignored by a control of type 30, which keeps its current data.
                        if (pushControl.getType() == data.getIntExtra("type", 0)) {
                            pushControl.resetSelectionArgs();
                            pushControl.onResume();
                            pushControl.refresh(true);
                            pushControl.onActivated();
                        }
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
