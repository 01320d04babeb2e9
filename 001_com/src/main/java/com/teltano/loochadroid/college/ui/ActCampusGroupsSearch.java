/*
 * Standalone group search screen with a titled head and a body holding one GroupsSearchControl.
 * The control is built once in initContentView and then receives the activity's resume, pause and
 * destroy calls.
 */
package com.teltano.loochadroid.college.ui;

import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.GroupsSearchControl;

public class ActCampusGroupsSearch extends BaseCampusActivity {
    private CampusTitledHead head;
    private GroupsSearchControl searchControl;

    @Override
    protected void initContentView() {
        if(searchControl==null){
            searchControl =new GroupsSearchControl(this);
            searchControl.init(this);
            // Resumed on creation because onResume below only forwards to a control that already
            // exists.
            searchControl.onResume();
            setBodyView(searchControl);
        }
        // The control is made visible on every call, not only when it is first built.
        searchControl.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createHeadView() {
        if(head==null){
            head = new CampusTitledHead(this);
            head.initView();
            head.setTitle(R.string.group_search);
            bindHomeView(head.getHeadHomeView());
        }
        return head;
    }

    @Override
    protected boolean onTabSelected(int id, Object tag) {
        return super.onTabSelected(id, tag);
    }

    @Override
    protected void onDestroy() {
        // The control is destroyed before the base teardown runs.
        if(searchControl!=null){
            searchControl.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(searchControl!=null){
            searchControl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(searchControl!=null){
            searchControl.onPause();
        }
    }
}
