/*
 * Shows a chat room's name, member count and avatar, and forwards a tap on the add view to the
 * presenter. ChatRoomJoinPresenter is attached after the views are bound, and it pushes room data
 * back through showRoomInfo. Taps pass the clicked view's id to selectIndex, so the presenter
 * decides what the add action does.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IndexPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomJoinPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomInfoView;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActConfirmAddChatRoom extends ActSlidingBase<IndexPresenter<ChatRoomInfoView>> implements View.OnClickListener,ChatRoomInfoView{

	private TextView nameView;
	private TextView countView;
	private TextView addView;
	private UserAvatarView avatarView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("");
		setBodyLayout(R.layout.layout_confirm_add_chat_room);
		initViews();
		// The presenter is attached only after initViews, so any call it makes to showRoomInfo
		// finds the views already bound.
		setPresenter(new ChatRoomJoinPresenter());
	}
	private void initViews(){
		nameView = (TextView) findViewById(R.id.id_name);
		countView = (TextView) findViewById(R.id.id_count);
		addView = (TextView) findViewById(R.id.id_add);
		avatarView = (UserAvatarView) findViewById(R.id.id_user);
		avatarView.setDefaultImage(R.drawable.ic_chat_room_default);
		addView.setOnClickListener(this);
	}


	@Override
	public void showRoomInfo(ChatRoomInfo cc) {
		// The name is cut to a width of 36, and the suffix from one_char_with_three_dot marks the
		// cut.
		nameView.setText(CommonTextUtils.truncateByWidth(cc.name,36,getResources().getString(R.string.one_char_with_three_dot),false));
		countView.setText(getString(R.string.chat_room_friends_count,cc.memberCount));
		avatarView.setAvatar(null);
		avatarView.setAvatar(cc.avatar);
		
	}

	@Override
	public void onClick(View v) {
		getPresenter().selectIndex(v.getId());
		
	}
}
