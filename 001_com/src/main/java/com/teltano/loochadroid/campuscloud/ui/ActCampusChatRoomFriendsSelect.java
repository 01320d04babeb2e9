/*
 * A friend-picker screen built on ActFriendSelectBase for making a chat room, with a
 * CreateChatRoomPresenter that is cast to TitledPresenter. A commit needs at least one selected
 * friend. It then calls setMode with the view id while the presenter has no title, or goes to
 * refreshMembers once a title exists. refreshMembers returns the selection as CacheChatRoomMember
 * entries under "id", while setRoomId returns a room id under "group_Id". Both finish the
 * activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TitledPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CreateChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomMembersView;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusChatRoomFriendsSelect extends ActFriendSelectBase implements View.OnClickListener, ChatRoomMembersView {

    private TextView chatRoomButton;

    @Override
    protected ListPresenter createPresenter() {
        // createPresenter delegates to a protected factory, so a subclass can supply a different
        // TitledPresenter.
        return createChatRoomPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.chat_room));
        // The commit counter starts at 0 selected friends.
        setTitleButtonText(R.id.id_count, getString(R.string.commit_count, 0));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_chatroom_friends_select;
    }

    protected TitledPresenter<ChatRoomMembersView> createChatRoomPresenter() {
        return new CreateChatRoomPresenter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        chatRoomButton = (TextView) findViewById(R.id.id_my_chat_room_list);
        chatRoomButton.setOnClickListener(this);
    }

    @Override
    protected int getSearchEditId() {
        return R.id.id_search_content;
    }

    @Override
    protected int getSelectedListId() {
        return R.id.id_image_list;
    }

    @Override
    protected int getListLayoutId() {
        return R.layout.layout_friends_select_view;
    }

    @Override
    public void setMemberLoading(boolean isLoading) {
        // The chat room list button is shown only while members are loading.
        chatRoomButton.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        ((TitledPresenter) getPresenter()).setMode(v.getId());
    }

    @Override
    public void onCommitClicked(int viewId) {
        // With nothing selected, only a toast is shown and the screen stays open.
        if (getSelectedFriends().isEmpty()) {
            Toast.makeText(this, R.string.select_chat_room_friends, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(((TitledPresenter) getPresenter()).title()))
                ((TitledPresenter) getPresenter()).setMode(viewId);
            else
                refreshMembers();
        }
    }

    @Override
    public void refreshMembers() {
        // Without a title no result is set, so the caller gets Android's default RESULT_CANCELED
        // when the activity finishes.
        if (!TextUtils.isEmpty(((TitledPresenter) getPresenter()).title())) {
            Intent intent = new Intent();
            intent.putExtra("id", getMembers());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public ArrayList<CacheChatRoomMember> getMembers() {
        ArrayList<CacheChatRoomMember> result = new ArrayList<CacheChatRoomMember>();
        // Each selected friend is converted: the numeric friend id becomes a String, and the alias
        // is stored as the nick.
        for (CacheFriend cacheFriend : (List<CacheFriend>) getSelectedFriends()) {
            CacheChatRoomMember member = new CacheChatRoomMember();
            member.uId = String.valueOf(cacheFriend.getFriend_id());
            member.name = cacheFriend.name;
            member.avatar = cacheFriend.avatar;
            member.nick = cacheFriend.alias;
            result.add(member);
        }
        return result;
    }

    @Override
    public void setRoomId(String id) {
        Intent intent = new Intent();
        // The room id uses a different extra key from the member list in refreshMembers, so a
        // caller must check both keys.
        intent.putExtra("group_Id", id);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
