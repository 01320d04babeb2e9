/*
 * Shows a game-style ad page by adding to the base page's layout a block, inflated from a stub,
 * with up to four user avatars and names. setCacheData fills these four slots in order from the
 * ad's user list and hides the slots it has no user for. onClick turns a tap on an avatar into
 * navigation to that user's redirect link. Clicks on any other registered view, such as the base
 * page's right image, fall through to AdViewPage.onClick. initView runs from the base constructor,
 * so the views exist before any data is set.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

public class AdViewGamePage extends AdViewPage{
	private TextView titleView;
	/**
	 * Avatar and name slots pair up by number: slot n shows users.get(n-1).
	 */
	private LoadableImageView avatarView1;
	private LoadableImageView avatarView2;
	private LoadableImageView avatarView3;
	private LoadableImageView avatarView4;
	private TextView nameView1;
	private TextView nameView2;
	private TextView nameView3;
	private TextView nameView4;
	
	/**
	 * initView assigns the view fields while the AdViewPage constructor is still running. Giving
	 * any of them an initializer such as = null would reset it after super(context) returns and
	 * lose the inflated view.
	 */
	public AdViewGamePage(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		super.initView(context);
		// The base layout inflated by super.initView must contain this stub. The stub is replaced
		// by the game layout, and the returned view is the root searched for the slot views.
		ViewStub stub = (ViewStub)findViewById(com.teltano.loochadroid.college.R.id.id_ad_view_stub);
		stub.setLayoutResource(com.teltano.loochadroid.college.R.layout.layout_ad_pager_item_game);
		View view = stub.inflate();
		titleView = (TextView)view.findViewById(com.teltano.loochadroid.vr.R.id.id_text);
		avatarView1 = (LoadableImageView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user1);
		avatarView2 = (LoadableImageView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user2);
		avatarView3 = (LoadableImageView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user3);
		avatarView4 = (LoadableImageView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user4);
		nameView1 = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user_text1);
		nameView2 = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user_text2);
		nameView3 = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user_text3);
		nameView4 = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_user_text4);
		
		// Only the avatars get this page as their listener in this method; the name labels get
		// none.
		avatarView1.setOnClickListener(this);
		avatarView2.setOnClickListener(this);
		avatarView3.setOnClickListener(this);
		avatarView4.setOnClickListener(this);
	}
	
	@Override
	public void setCacheData(IAdData cacheElement) {
		super.setCacheData(cacheElement);
		// Data of any other type is stored by the base call but leaves the slots untouched. A null
		// user list does the same, so the slots keep what earlier data put there.
		if(cacheElement instanceof CacheAdverInfo){
			CacheAdverInfo cacheAdverInfo = (CacheAdverInfo)cacheElement;
			if(cacheAdverInfo.users != null){
				List<AdvertUser> users = cacheAdverInfo.users;
				// Slot n is filled only when the list has more than n-1 entries. With two users,
				// slots 1 and 2 are shown and slots 3 and 4 become INVISIBLE, which, unlike GONE,
				// keeps their space in the layout.
				if(users.size() > 0){
					AdvertUser user = users.get(0);
					// An empty avatar URL skips only the image load; the slot is still shown with
					// the name.
					if(!TextUtils.isEmpty(user.avatar))
					avatarView1.load(user.avatar);
					nameView1.setText(user.name);
					avatarView1.setVisibility(View.VISIBLE);
					nameView1.setVisibility(View.VISIBLE);
					// The tag holds the whole ad under the content key, not the single user.
					// onClick below does not read it and picks the user by slot index instead.
					avatarView1.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
				}else{
					avatarView1.setVisibility(View.INVISIBLE);
					nameView1.setVisibility(View.INVISIBLE);
				}

				if(users.size() > 1){
					AdvertUser user = users.get(1);
					if(!TextUtils.isEmpty(user.avatar))
					avatarView2.load(user.avatar);
					nameView2.setText(user.name);
					avatarView2.setVisibility(View.VISIBLE);
					nameView2.setVisibility(View.VISIBLE);
					avatarView2.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
				}else{
					avatarView2.setVisibility(View.INVISIBLE);
					nameView2.setVisibility(View.INVISIBLE);
				}

				if(users.size() > 2){
					AdvertUser user = users.get(2);
					if(!TextUtils.isEmpty(user.avatar))
					avatarView3.load(user.avatar);
					nameView3.setText(user.name);
					avatarView3.setVisibility(View.VISIBLE);
					nameView3.setVisibility(View.VISIBLE);
					avatarView3.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
				}else{
					avatarView3.setVisibility(View.INVISIBLE);
					nameView3.setVisibility(View.INVISIBLE);
				}

				if(users.size() > 3){
					AdvertUser user = users.get(3);
					if(!TextUtils.isEmpty(user.avatar))
					avatarView4.load(user.avatar);
					nameView4.setText(user.name);
					avatarView4.setVisibility(View.VISIBLE);
					nameView4.setVisibility(View.VISIBLE);
					avatarView4.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
				}else{
					avatarView4.setVisibility(View.INVISIBLE);
					nameView4.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Unless the stored data is a CacheAdverInfo, a tap does nothing at all, not even the base
		// handling.
		if(cacheData instanceof CacheAdverInfo){
			CacheAdverInfo cacheAdverInfo = (CacheAdverInfo)cacheData;
			// A left-image tap logs the event and opens the main screen with tab_index 3 and
			// sub_tab_index 1.
			if(v.getId() == com.teltano.loochadroid.college.R.id.id_ad_image_left){ // game
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);

				Intent intent = new Intent(getContext(),ActNewMain.class);
				intent.putExtra("tab_index",3);
				intent.putExtra("sub_tab_index",1);
				CampusActivityManager.launchIntent(getContext(), intent);
			}else if(v.getId() == com.teltano.loochadroid.college.R.id.id_user1){
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);
				if(cacheAdverInfo.users != null && cacheAdverInfo.users.size() > 0)
					LoochaNavigation.openUrl(getContext(),cacheAdverInfo.users.get(0).redirect);
			}else if(v.getId() == com.teltano.loochadroid.college.R.id.id_user2){
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);
				if(cacheAdverInfo.users != null && cacheAdverInfo.users.size() > 1)
					LoochaNavigation.openUrl(getContext(),cacheAdverInfo.users.get(1).redirect);
			}else if(v.getId() == com.teltano.loochadroid.college.R.id.id_user3){
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);
				if(cacheAdverInfo.users != null && cacheAdverInfo.users.size() > 2)
					LoochaNavigation.openUrl(getContext(),cacheAdverInfo.users.get(2).redirect);
			}else if(v.getId() == com.teltano.loochadroid.college.R.id.id_user4){
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);
				if(cacheAdverInfo.users != null && cacheAdverInfo.users.size() > 3)
					LoochaNavigation.openUrl(getContext(),cacheAdverInfo.users.get(3).redirect);
			}else{
				// Any other view, such as the base right image, gets the base handling, which logs
				// eventName itself and opens the ad's own redirect.
				super.onClick(v);
			}
		}
}
}
