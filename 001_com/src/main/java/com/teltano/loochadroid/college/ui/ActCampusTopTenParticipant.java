/*
 * Shows one contestant's detail page in a top-ten activity, with a music area docked at the
 * bottom. onCreate copies the intent extras into fields before calling super.onCreate.
 * createContent hands those fields to a TopTenParticipantControl that is built only once.
 * Lifecycle and activity-result callbacks reach that control only after it exists.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledIcondHead;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.TopTenParticipantControl;

public class ActCampusTopTenParticipant extends BaseCampusActivity {
    /**
     * Defaults to "0" and stays that way when the intent has no group_Id extra, so
     * setSelectedContestant then receives "0".
     */
    private String groupId = "0";
    private String activitiesInfo;
    private String userId;
    private String recordId;
    private TopTenParticipantControl participantControl;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Each extra is read only when present, so a missing one leaves its field at the default.
        // Reading them before super.onCreate means they are already set for anything built during
        // that call.
        if (getIntent().hasExtra("_activities_info")){
            activitiesInfo = getIntent().getStringExtra("_activities_info");
        }
        if (getIntent().hasExtra("userId")){
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("group_Id")){
            groupId = getIntent().getStringExtra("group_Id");
        }
        if (getIntent().hasExtra("record_id")){
            recordId = getIntent().getStringExtra("record_id");
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected View createHeader(){
        CampusTitledIcondHead v = new CampusTitledIcondHead(this);
        v.initView();
        v.setTitle(R.string.top_ten_info_detail);
        v.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_back);
        v.getRightHeadIcon().setVisibility(View.INVISIBLE);
        setBackView(v.getHeadHomeView());
        return v;
    }
    @Override
    protected void createContent() {
        // The guard keeps a repeated createContent call from building a second control and adding
        // a second music area.
        if (participantControl == null){
            View musicAreaView = LayoutInflater.from(this).inflate(R.layout.layout_music_area, null);
            // The holder wraps the inflated music area and goes to the control; the area itself is
            // added to the page further down.
            MessageItemHolder musicViewHolder = new MessageItemHolder(-1,
                    musicAreaView, this);
            participantControl = new TopTenParticipantControl(this);
            participantControl.setSpaceIds(activitiesInfo, userId);
            participantControl.setMusicViewHolder(musicViewHolder);
            // Space ids and the music holder are set before initControl, and the selected
            // contestant after it.
            participantControl.initControl(this);
            participantControl.setSelectedContestant(groupId,recordId);

            setFixedBody(participantControl);

            // The view is added without layout params, so the parent supplies defaults. The cast
            // below needs contentLayout to be a RelativeLayout, or it throws ClassCastException.
            contentLayout.addView(musicAreaView);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) musicAreaView.getLayoutParams();
            // Wrap-content height plus bottom alignment docks the music area at the foot of the
            // page. The bottom padding is then set to zero so no gap stays under it.
            p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.setPadding(contentLayout.getPaddingLeft(),
                    contentLayout.getPaddingTop(),
                    contentLayout.getPaddingRight(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (participantControl != null){
            participantControl.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (participantControl != null){
            participantControl.onResume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (participantControl != null){
            participantControl.onPause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (participantControl != null){
            participantControl.onDestroy();
        }
    }
}
