/*
 * Shows a topic with its comments, taken either from cached content or from a space message.
 * onCreate copies the intent extras into fields before super.onCreate. createHeader builds a label
 * header whose reply view starts hidden. createContent builds a TopicCommentControl once and gives
 * it that reply view, the manager and group ids, and one of the two sources. Resume, pause,
 * destroy and activity results go to the control when it exists.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheContent;
import com.teltano.loochadroid.ui.controls.TopicCommentControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusTopicComment extends BaseCampusActivity {

	protected String title;
	protected TopicCommentControl topicControl;
	protected String from;
	protected String managerId;
    protected String groupId;
	protected ImageView replyView;
	protected CacheContent cacheContent;
    protected String spaceMessageId;
    protected String spaceOwnerId;
    private View headerView;
	private ImageView homeView;
	private TextView titleView;
	private String waterfallFlag = "not_waterfall";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
        	if(intent.hasExtra("title")){
        		title = intent.getStringExtra("title");
        	}
            if(intent.hasExtra("manager_id")){
                managerId = intent.getStringExtra("manager_id");
            }
            if(intent.hasExtra("group_Id")){
                groupId = intent.getStringExtra("group_Id");
            }
        	// A cacheContent extra takes priority, and space_id is then ignored. FROM is read only
        	// in this branch, so from stays null for space messages.
        	if (intent.hasExtra("cacheContent")){
        		this.cacheContent = (CacheContent)intent.getSerializableExtra("cacheContent");
                from = intent.getStringExtra("FROM");
        	} else if (intent.hasExtra("space_id")){
                // space_owner_id is read only together with space_id; without either extra both
                // fields stay null.
                this.spaceMessageId = intent.getStringExtra("space_id");
                this.spaceOwnerId = intent.getStringExtra("space_owner_id");
            }
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.topicControl != null) {
			this.topicControl.onResume();
        }	
    }

    @Override
    protected void onPause() {
        // Pause is forwarded after the base class has handled it, while destroy is forwarded
        // before.
        super.onPause();
        if (this.topicControl != null) {
        	this.topicControl.onPause();
        }
    }
    
    @Override
    protected View createHeader() {
    	if (this.headerView == null){
    		this.headerView = LayoutInflater.from(this).inflate(R.layout.layout_campus_head_group_label, null);
    		this.homeView = (ImageView) this.headerView.findViewById(R.id.id_campus_head_home);
    		this.titleView = (TextView) this.headerView.findViewById(R.id.id_campus_head_title);
    		this.replyView = (ImageView) this.headerView.findViewById(R.id.id_campus_head_other);
    		this.homeView.setImageResource(R.drawable.ic_page_head_icon_back);
            if (StringUtils.isEmpty(title))
            	this.titleView.setText(R.string.topic);
            else
            	this.titleView.setText(title);
            // INVISIBLE keeps the reply icon's room in the header layout.
            this.replyView.setVisibility(View.INVISIBLE);
            setBackView(this.homeView);
    	}
        return this.headerView;
    }

    @Override
    protected void createContent() {
        if(this.topicControl == null){
        	this.topicControl = new TopicCommentControl(this,from);
        	// replyView comes from createHeader, so the header must be built first or the control
        	// receives null.
        	this.topicControl.setReplayViewInHeader(this.replyView);
        	this.topicControl.initControl(this);
            // Manager and group ids are set after initControl; either may be null when its extra
            // was absent.
            this.topicControl.setManagerId(managerId);
            this.topicControl.setGroupId(groupId);
            // Only one source is passed: the cached content if present, otherwise the space owner
            // and message ids, which may both be null.
            if (cacheContent != null) {
                topicControl.setCacheContent(cacheContent);
            } else {
                topicControl.setSpaceOwnerId(spaceOwnerId);
                topicControl.setSpaceMessageId(spaceMessageId);
            }
        }
        setBody(topicControl);
    }

    @Override
    protected void onDestroy() {
        if (this.topicControl != null) {
        	this.topicControl.onDestroy();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (topicControl != null) {
        	topicControl.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
