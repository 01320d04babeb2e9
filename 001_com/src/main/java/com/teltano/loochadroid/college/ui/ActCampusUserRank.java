/*
 * Shows a weekly popularity ranking to logged-in users, optionally limited to one group. onCreate
 * reads the group id and the group's display name from the intent. The header shows that name or a
 * default title, and initContent builds a UserRanksControl once for the group id.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.UserRanksControl;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusUserRank extends BaseCampusActivity{
    /**
     * Both stay null when the intent lacks the group_Id or group extra, and a null group id is
     * passed to the control as it is.
     */
    private String groupId = null;
    private String group = null;

    private View headerView;
    private Button homeButton;
    private TextView titleView;
    private View otherView;
    private UserRanksControl rankControl;
	@Override
	protected View createHeader() {
		if (this.headerView == null) {
			this.headerView = LayoutInflater.from(this).inflate(R.layout.layout_campus_head_push_label, null);
			this.homeButton = (Button) this.headerView.findViewById(R.id.id_campus_head_home);
			this.homeButton.setBackgroundResource(R.drawable.ic_page_head_icon_back);
			this.titleView = (TextView) this.headerView.findViewById(R.id.id_campus_head_title);
			// An empty or missing group name falls back to the weekly popularity title.
			if(StringUtils.isEmpty(group)){
                this.titleView.setText(R.string.popularity_weekly);
            }else{
                this.titleView.setText(group);
            }
			this.otherView = this.headerView.findViewById(R.id.id_campus_head_other);
			this.otherView.setVisibility(View.INVISIBLE);
			// The home button is registered as a click view with the base class instead of going
			// through setBackView.
			registerClickViews(this.homeButton);
		}
		return this.headerView;
	}
	
	@Override
    protected void onDestroy() {
        if (rankControl != null) {
            rankControl.onDestroy();
        }
        super.onDestroy();
    }
	
	@Override
	public void onResume(){
		super.onResume();
		if (this.rankControl != null){
			this.rankControl.onResume();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if (this.rankControl != null){
			this.rankControl.onPause();
		}
	}

    @Override
    protected void initContent() {
        // The base content is set up first, and the control is added only once.
        super.initContent();
        if(this.rankControl == null){
            this.rankControl = new UserRanksControl(this);
            this.rankControl.setGroupId(groupId);
            this.rankControl.initControl(this);
            // The control is resumed right after init, in addition to the later calls from this
            // activity's onResume.
            this.rankControl.onResume();
            setBody(this.rankControl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extras are read before super.onCreate so the fields are set for anything built during
        // that call.
        if(intent.hasExtra("group_Id")){
            groupId = intent.getStringExtra("group_Id");
        }
        if(intent.hasExtra("group")){
            group = intent.getStringExtra("group");
        }
        super.onCreate(savedInstanceState);
    }
}
