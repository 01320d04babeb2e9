/*
 * Shows the top-ten voting page: a titled header, a CampusTopTenVoteControl as the body with
 * reduced margins, and a bottom bar of six buttons whose clicks all go to that control. A bit mask
 * decides which bar buttons are visible. The state extra sets it at creation, and a successful
 * result for request code 2000 recomputes it from the control's current user state. The title,
 * lottery picture, activity info, group and level extras are read before super.onCreate and passed
 * on when the header and control are built.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftVote;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.college.ui.control.CampusTopTenVoteControl;
import com.teltano.loochadroid.utils.IdParser;

public class ActCampusTopTenVote extends BaseCampusActivity {
	
	/**
	 * Bit mask read by applyState; a value of -1 blocks the update in onActivityResult.
	 */
	private int state;
	private int level;
	private String title;
	private String lotteryPic;
	private String activitiesInfo;
	private String groupId;
	
	private CampusTitledHead headerView;
	private CampusTopTenVoteControl voteControl;
	
	private View bottomBar;
	private View applyButton;
    private View voteButton;
    private View detailButton;
    private View commentButton;
    private View playerButton;
    private View resultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent() != null && getIntent().hasExtra("lottery_pic")) {
            lotteryPic = getIntent().getStringExtra("lottery_pic");
        }
        if (getIntent() != null && getIntent().hasExtra("_activities_info")) {
            activitiesInfo = getIntent().getStringExtra("_activities_info");
        }
        if (getIntent() != null && getIntent().hasExtra("group_Id")) {
            groupId = getIntent().getStringExtra("group_Id");
        }
        // The openers put the level as text (TelecomUsers.level): text that is no number gives 1.
        // The default 0 of state applies only when its extra isn't an int. Without the extras,
        // level and state stay 0.
        if (getIntent() != null && getIntent().hasExtra("level")) {
            level = IdParser.parseInt(getIntent().getStringExtra("level"), 1);
        }
        if (getIntent() != null && getIntent().hasExtra("state")) {
            state = getIntent().getIntExtra("state", 0);
        }
        super.onCreate(savedInstanceState);
    }
    
	@Override
    protected View createHeader() {
    	if (headerView == null){
 			headerView = new CampusTitledHead(this);
 			headerView.initView();
 			// An empty or missing title extra falls back to the default vote title string.
 			if (TextUtils.isEmpty(title)){
 				headerView.setTitle(R.string.str_young_vote_title);
 			} else {
 				headerView.setTitle(title);
 			}
 			setBackView(headerView.getHeadHomeView());
    	}
        return headerView;
    }

    @Override
    protected void createContent() {
    	// The control is built only once, but the layout params and the bottom bar below are set
    	// up again on every call.
    	if (voteControl == null){
        	voteControl = new CampusTopTenVoteControl(this);
        	voteControl.setActivityInfo(activitiesInfo, groupId, level, lotteryPic);
        	voteControl.initControl(this);
    	}
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	// Each side margin is 70% of the page margin, cut to an int, so a 20 px margin gives 14
    	// px.
    	params.leftMargin = (int)(this.getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
    	params.rightMargin = (int)(this.getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
        params.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
        // The top margin is half the vertical margin, cut to an int, so 15 px gives 7 px, while
        // the bottom keeps the full 15 px.
        params.topMargin = (int)(this.getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) * 0.5);
        setBodyWithParams(voteControl,params);
        //bottom bar
        bottomBar = LayoutInflater.from(this).inflate(R.layout.layout_campus_top_ten_bottom, null);
        applyButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_apply);
        voteButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_vote);
        detailButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_detail);
        commentButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_comment);
        playerButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_player);
        resultButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_result);
    	// The control is the click listener for all six buttons, so it must tell them apart
    	// itself.
    	applyButton.setOnClickListener(voteControl);
    	voteButton.setOnClickListener(voteControl);
        detailButton.setOnClickListener(voteControl);
    	commentButton.setOnClickListener(voteControl);
    	playerButton.setOnClickListener(voteControl);
    	resultButton.setOnClickListener(voteControl);

    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// With wrap-content height and bottom alignment, the bar sits at the foot of the content.
    	// The bottom padding is then set to zero so no gap stays beneath it.
    	p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(bottomBar, p);
        // applyState needs the button fields assigned above; calling it earlier would throw
        // NullPointerException.
        applyState(state);
        contentLayout.setPadding(contentLayout.getPaddingLeft(),
                contentLayout.getPaddingTop(),
                contentLayout.getPaddingRight(), 0);
        // The bar is also handed to the control once its buttons are wired and shown.
        voteControl.setReturnBar(bottomBar);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (voteControl != null) {
        	voteControl.onResume();
        }	
    }

    @Override
    protected void onPause() {
        if (voteControl != null) {
        	voteControl.onPause();
        }
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if (voteControl != null) {
        	voteControl.onDestroy();
        }
        super.onDestroy();
        // The static cache of ActCampusGiftVote is reset after the base class has finished
        // destroying the page.
        ActCampusGiftVote.resetCache();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four conditions must hold: request code 2000, RESULT_OK, a state other than -1, and
        // a known current user. Any other result leaves the bar unchanged.
        if (2000 == requestCode
		&& resultCode == RESULT_OK && state != -1 
		&& voteControl != null
		&& voteControl.getCurrentTelecomUsers() != null){
            int s = IdParser.parseInt(voteControl.getCurrentTelecomUsers().getState());
            // Clearing bit 1 and then setting bit 8 keeps the other bits. For example, 5 becomes 4
            // and then 12, so the result button stays and the player button is shown.
            s &= ~1;
            s = s | 8;
            applyState(s);
        }
    }
    
    /**
     * 按状态位显示底栏按钮：1 报名，8 选手，4 结果
     */
    private void applyState(int s){
    	// The new mask replaces the stored state, which onActivityResult checks against -1.
    	this.state = s;
    	bottomBar.setVisibility(View.VISIBLE);
    	// Whatever the mask, the vote button is always hidden and the detail and comment buttons
    	// always shown. For example, 9 shows apply and player but hides result, and 0 shows only
    	// detail and comment.
    	applyButton.setVisibility(((this.state & 1) != 0) ? View.VISIBLE : View.GONE);
    	voteButton.setVisibility(View.GONE);
    	detailButton.setVisibility(View.VISIBLE);
    	commentButton.setVisibility(View.VISIBLE);
    	playerButton.setVisibility(((this.state & 8) != 0) ? View.VISIBLE : View.GONE);
    	resultButton.setVisibility(((this.state & 4) == 0) ? View.GONE : View.VISIBLE);
    }

}
