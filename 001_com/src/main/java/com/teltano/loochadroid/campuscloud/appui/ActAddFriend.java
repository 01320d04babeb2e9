/*
 * Presents a menu of ways to find or add friends. One click listener sends the tapped entry's view
 * id to AddFriendMenuPresenter.setPage.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PositionPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AddFriendMenuPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseLoadingView;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActAddFriend extends ActSlidingBase<PositionPresenter2<BaseLoadingView>> implements 
	BaseLoadingView,View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_add_friend);
		// Both title buttons are hidden.
		showTitleButtons(false, false);
		setTitleResource(R.string.str_invite_add);
		findViewById(R.id.find_friend_by_school).setOnClickListener(this);
		findViewById(R.id.find_friend_by_place).setOnClickListener(this);
		findViewById(R.id.find_friend_by_city).setOnClickListener(this);
		findViewById(R.id.add_friend_by_nearby).setOnClickListener(this);
		findViewById(R.id.id_load_online).setOnClickListener(this);
		findViewById(R.id.add_friend_by_common_friend).setOnClickListener(this);
		findViewById(R.id.add_friend_exact).setOnClickListener(this);
		findViewById(R.id.add_friend_by_invite).setOnClickListener(this);
		findViewById(R.id.id_search_by_phone_or_name).setOnClickListener(this);
		setPresenter(new AddFriendMenuPresenter());
	}
	
	@Override
	public String getPageId() {
		return "P_26_2";
	}

	@Override
	public void onClick(View v) {
		// Only ids registered in onCreate arrive here. A new menu entry needs its own
		// setOnClickListener call to reach setPage.
		getPresenter().setPage(v.getId());
	}


}
