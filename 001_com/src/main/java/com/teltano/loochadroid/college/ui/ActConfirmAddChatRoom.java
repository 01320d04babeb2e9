/*
 * Shows a chat room's name, member count and avatar before joining. It binds the views, then
 * attaches ChatRoomConfirmPresenterImpl. The presenter fills the views through showChatRoomInfo
 * and receives clicks by view id.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomInfoView;
import com.teltano.loochadroid.college.mvp.presenter.ChatRoomConfirmPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ChatRoomConfirmPresenterImpl;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActConfirmAddChatRoom extends ActSlidingBase<ChatRoomConfirmPresenter<ChatRoomInfoView>> implements View.OnClickListener, ChatRoomInfoView {

    private TextView nameText;
    private TextView countText;
    private TextView addButton;
    private UserAvatarView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is left empty.
        setTitleText("");
        setBodyLayout(R.layout.layout_confirm_add_chat_room);
        bindViews();
        // Views are bound before the presenter is attached, so they exist if the presenter calls
        // back during attach.
        attachPresenter(new ChatRoomConfirmPresenterImpl());
    }

    private void bindViews() {
        nameText = (TextView) findViewById(R.id.id_name);
        countText = (TextView) findViewById(R.id.id_count);
        addButton = (TextView) findViewById(R.id.id_add);
        avatarView = (UserAvatarView) findViewById(R.id.id_user);
        avatarView.setDefaultImage(R.drawable.ic_chat_room_default);
        addButton.setOnClickListener(this);
    }

    @Override
    public void showChatRoomInfo(ChatRoomInfo chatRoomInfo) {
        // The name is cut to a width of 36, ending with the one_char_with_three_dot string.
        nameText.setText(CommonTextUtils.truncateByWidth(chatRoomInfo.name, 36, getResources().getString(R.string.one_char_with_three_dot),false));
        countText.setText(getString(R.string.chat_room_friends_count, chatRoomInfo.memberCount));
        // Setting null first clears the previous avatar before the new one is applied.
        avatarView.setAvatar(null);
        avatarView.setAvatar(chatRoomInfo.avatar);
    }

    @Override
    public void onClick(View v) {
        // Only addButton registers this listener, so the id passed on is R.id.id_add.
        getPresenter().handleClick(v.getId());
    }
}
