/*
 * Offers a menu of ways to find new friends. createBodyView inflates a layout of six entries and
 * sends all their clicks to onClick, which opens the matching page. Most targets are launched
 * through CampusActivityManager with a back flag, and some also get a title and a numeric type as
 * extras. Search goes through LoochaNavigation instead. The head is a titled bar whose home icon
 * acts as back.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;

/**
 * 
 * 用于添加好友
 * @see CampusActivityManager
 */
@ActivityConfig(needLogin = true)
public class ActCampusFriendsAdd extends BaseCampusActivity
{
	/**
	 * Created lazily in createHeadView and reused on later calls.
	 */
	private CampusTitledHead titledHead;
	private View bodyView;

	@Override
	protected View createHeadView()
	{
		if(titledHead == null) {
			titledHead = new CampusTitledHead(this);
			titledHead.initView();
			titledHead.setTitle(R.string.add_friends);
			setBackButton(titledHead.getHeadHomeView());
		}
		return titledHead;
	}

	@Override
	protected void createBodyView()
	{
		// The null check keeps the layout from being inflated and wired a second time if the base
		// calls this again.
		if(bodyView == null) {
			bodyView = LayoutInflater.from(this).inflate(R.layout.layout_campus_friends_other, null);
			View searchView = bodyView.findViewById(R.id.id_friends_add_search);
			View studentView = bodyView.findViewById(R.id.id_friends_add_student);
			View nearbyView = bodyView.findViewById(R.id.id_friends_add_nearby);
			View commonView = bodyView.findViewById(R.id.id_friends_add_common);
			View inviteView = bodyView.findViewById(R.id.id_friends_add_invite);
			View recordView = bodyView.findViewById(R.id.id_friends_add_record);
			searchView.setOnClickListener(this);
			studentView.setOnClickListener(this);
			nearbyView.setOnClickListener(this);
			commonView.setOnClickListener(this);
			inviteView.setOnClickListener(this);
			recordView.setOnClickListener(this);
			setBodyView(bodyView);
		}
	}
	@Override
	public void onClick(View v)
	{
		// Ids not listed fall through with no action.
		switch(v.getId()) {
			//搜索
			case R.id.id_friends_add_search :
				// Page code 7 with an empty argument is the same call the recommendation page's
				// search button makes.
				LoochaNavigation.openCampusPage(this, 7, "");
				break;
			//同校同学
			case R.id.id_friends_add_student :
				Intent intent = new Intent();
				intent.setClass(this, ActCampusFriendsSchool.class);
				intent.putExtra("back", true);
				String title = getResources().getString(R.string.friend_school);
				intent.putExtra("title", title);
				// Stored as a String extra ("3"), so it has to be read back as a string rather
				// than an int.
				intent.putExtra("type", String.valueOf(3));
				CampusActivityManager.launchIntent(this, intent);
				break;
			//附近的同学
			case R.id.id_friends_add_nearby :
				Intent nearbyIntent = new Intent();
				nearbyIntent.setClass(this, ActNearbyUser.class);
				nearbyIntent.putExtra("back", true);
				CampusActivityManager.launchIntent(this, nearbyIntent);
				break;
			//共同好友
			case R.id.id_friends_add_common :
				Intent commonIntent = new Intent();
				commonIntent.setClass(this, ActCampusFriendsRelation.class);
				commonIntent.putExtra("back", true);
				String commonTitle = getResources().getString(R.string.friend_common);
				commonIntent.putExtra("title", commonTitle);
				// Same pattern as the schoolmate entry but with type "2" and the common-friends
				// title. It targets ActCampusFriendsRelation directly, of which
				// ActCampusFriendsSchool is a subclass.
				commonIntent.putExtra("type", String.valueOf(2));
				CampusActivityManager.launchIntent(this, commonIntent);
				break;
			//邀请好友
			case R.id.id_friends_add_invite :
				// Unlike the other entries, this one sets no back flag and passes type "20" to a
				// different relation page.
				Intent inviteIntent = new Intent(this, ActCampusBindAccountsRelation.class);
				inviteIntent.putExtra("type", "20");
				CampusActivityManager.launchIntent(this, inviteIntent);
				break;
			//邀请奖励记录
			case R.id.id_friends_add_record :
				// Only the back flag is passed; the reward page gets no title or type.
				Intent recordIntent = new Intent();
				recordIntent.setClass(this, ActCampusInviteReward.class);
				recordIntent.putExtra("back", true);
				CampusActivityManager.launchIntent(this, recordIntent);
				break;
		}
	}
}
