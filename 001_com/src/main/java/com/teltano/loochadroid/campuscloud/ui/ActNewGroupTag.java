/*
 * Lets the user pick a tag for a group and sends it back to the caller. The title bar shows the
 * tags title. A NewGroupDetailTagControl is created the first time initContent runs and becomes
 * the body. The activity's resume, pause and destroy calls are passed on to the control whenever
 * it exists. When a tag is selected, a statistics event is logged, the tag is returned as the
 * "tag" result extra with RESULT_OK, and the activity finishes.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.ui.controls.NewGroupDetailTagControl;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActNewGroupTag extends ActCampusThirdParent implements NewGroupDetailTagControl.OnGroupTagSelectListener {
    private NewGroupDetailTagControl tagControl;

    @Override
    protected View createTitleView() {
        getTitleBar().setTitleText(R.string.new_group_tags);
        return null;
    }

    @Override
    protected void initContent() {
        // The null check keeps repeat calls from building a second control.
        if(tagControl == null) {
            tagControl = new NewGroupDetailTagControl(this);
            tagControl.initViews(this);
            tagControl.setOnGroupTagSelectListener(this);
            setBodyContent(tagControl);
        }
    }

    @Override
    public String getPageId() {
        return "P_15_16";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the control runs after the base class; on pause and destroy it runs before the
        // base class.
        if(tagControl != null) {
            tagControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        if(tagControl != null) {
            tagControl.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(tagControl != null) {
            tagControl.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onTagSelected(GroupOwnTag tag) {
        StatisticsAgentUtil.onEvent(this, "E_15_16_1");
        Intent intent = new Intent();
        intent.putExtra("tag", tag);
        setResult(RESULT_OK, intent);
        finish();
    }
}
