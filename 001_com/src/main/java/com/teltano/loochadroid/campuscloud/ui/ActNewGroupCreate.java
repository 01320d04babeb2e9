/*
 * Hosts a NewGroupCreateControl as the page body for creating a group. The annotation declares
 * that the page needs login and identification. An optional "tag" extra is passed to the control.
 * The control's presenter is attached as a sub-presenter of a plain BasePresenter. Its state is
 * saved under "cache_group" and is restored again by the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.NewGroupCreateControl;
import com.teltano.mvp.presenter.content.BasePresenter;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActNewGroupCreate extends ActSlidingBase {

    protected NewGroupCreateControl createControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.new_group_create_title);
        // The control builds its views before it is set as the body; the tag is applied after
        // that.
        createControl = new NewGroupCreateControl(this);
        createControl.initViews(this);
        setBody(createControl);
        if (getIntent().hasExtra("tag")) {
            createControl.setGroupTag(getIntent().getStringExtra("tag"));
        }
        setPresenter(new BasePresenter());
        // This ties the control's presenter to the activity's presenter, which must be set first.
        getPresenter().addSubPresenter(createControl.getPresenter());
    }

    @Override
    public String getPageId() {
        return "P_15_10";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (createControl != null) {
            // Stores the control's save bundle under the "cache_group" key.
            outState.putSerializable("cache_group", createControl.getSaveBundle());
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The control restores its state before the base class restores its own.
        createControl.restoreFromBundle(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

}
