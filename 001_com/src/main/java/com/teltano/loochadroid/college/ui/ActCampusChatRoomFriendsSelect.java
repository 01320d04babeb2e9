/*
 * Lets the user pick friends for a chat room. Selection and search come from ActFriendSelectBase,
 * while a ChatRoomSelectPresenter decides what clicks do. confirmSelection either asks the
 * presenter to create or choose a room when no group id exists yet, or returns the chosen members.
 * Two exits return results: the member list under "id" and a new group id under "group_Id".
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.ChatRoomSelectPresenter;
import com.teltano.loochadroid.college.mvp.presenter.FriendSelectPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ChatRoomSelectPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.ChatRoomSelectView;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusChatRoomFriendsSelect extends ActFriendSelectBase implements View.OnClickListener, ChatRoomSelectView {

    private TextView chatRoomList;

    @Override
    protected FriendSelectPresenter createPresenter() {
        // Routed through createChatRoomPresenter so a subclass can supply a different chat-room
        // presenter.
        return createChatRoomPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.chat_room));
        // The selection counter starts at 0 before any friend is picked.
        setTextById(R.id.id_count,getString(R.string.commit_count, 0));
    }

    @Override
    protected int getLayoutId(){
        return R.layout.layout_chatroom_friends_select;
    }

    protected ChatRoomSelectPresenter<ChatRoomSelectView> createChatRoomPresenter(){
        return new ChatRoomSelectPresenterImpl();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        chatRoomList = (TextView)findViewById(R.id.id_my_chat_room_list);
        // The room-list link uses this activity as its listener; every click is handed to the
        // presenter by view id.
        chatRoomList.setOnClickListener(this);
    }

    @Override
    protected int getSearchInputId() {
        return R.id.id_search_content;
    }

    @Override
    protected int getImageListId() {
        return R.id.id_image_list;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_friends_select_view;
    }

    @Override
    public void setChatRoomListVisible(boolean visible) {
        chatRoomList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        ((ChatRoomSelectPresenter)getPresenter()).handleClick(v.getId());
    }

    @Override
    public void confirmSelection(int chatRoomId) {
        // An empty selection only shows a toast and the screen stays open.
        if(getSelectedFriends().isEmpty()){
            Toast.makeText(this,R.string.select_chat_room_friends,Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(((ChatRoomSelectPresenter)getPresenter()).getGroupId())){
            ((ChatRoomSelectPresenter)getPresenter()).handleClick(chatRoomId);
        }else{
            finishWithResult();
        }
    }

    @Override
    public void finishWithResult() {
        // Without a group id no result is set, so finish returns the caller's default cancelled
        // result.
        if(!TextUtils.isEmpty(((ChatRoomSelectPresenter)getPresenter()).getGroupId())){
            Intent data = new Intent();
            data.putExtra("id",toChatRoomMembers());
            setResult(RESULT_OK,data);
        }
        finish();
    }

    @Override
    public ArrayList<CacheChatRoomMember> toChatRoomMembers() {
        ArrayList<CacheChatRoomMember> result = new ArrayList<CacheChatRoomMember>();
        // Copies the friend id as a string and the alias as the member nickname, giving one member
        // per selected friend in selection order.
        for(CacheFriend cacheFriend : getSelectedFriends()){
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
    public void finishWithGroupId(String groupId) {
        Intent data = new Intent();
        // The key is "group_Id", not "id", so callers can tell a new group apart from a member
        // list.
        data.putExtra("group_Id",groupId);
        setResult(RESULT_OK,data);
        finish();
    }
}
