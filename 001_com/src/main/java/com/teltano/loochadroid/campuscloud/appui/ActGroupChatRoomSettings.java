/*
 * Settings screen for a group chat room: rows of settings plus a grid of members. Every row click
 * goes to the presenter's updateMemberRole with the row id and the row's tag, so the presenter
 * decides what each row does and answers through the view callbacks. Members arrive through
 * setMembers into MemberGridAdapter. After the members the adapter shows an add tile, and for the
 * room manager a second delete tile. Tapping the delete tile turns editMode on and touching the
 * grid outside the items turns it off. The fields isManager, maxMembers and editMode are shared by
 * the activity and the adapter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomMemberView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupChatInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPresenterImpl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.ChatRoomGridView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class ActGroupChatRoomSettings extends ActSlidingBase<ChatRoomMemberPresenter<ChatRoomMemberView>> implements View.OnClickListener, ChatRoomMemberView {
    private View logoutRow;
    private View groupNameRow;
    private View qrCodeRow;
    private View groupSizeRow;
    private View groupPicRow;
    private View myNicknameRow;
    private View setBackgroundRow;
    private View queryRecordRow;
    private View clearRecordRow;
    private View reportRow;
    private TextView roomNameText;
    private TextView nicknameText;
    private ChatRoomGridView memberGrid;
    private View stickRow;
    private View noDisturbRow;
    private View saveAddrRow;
    private View showNicknameRow;
    private CheckBox topStickCheck;
    private CheckBox noDisturbCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_chats_room_settings);
        setPresenter(new GroupChatInfoPresenter());
        initViews();
    }

    private void initViews() {
        nicknameText = (TextView) findViewById(R.id.id_my_nickname);
        roomNameText = (TextView) findViewById(R.id.id_name);
        logoutRow = findViewById(R.id.id_campus_setting_logout);
        groupNameRow = findViewById(R.id.id_group_chat_name);
        qrCodeRow = findViewById(R.id.id_group_chat_qrcode);
        groupSizeRow = findViewById(R.id.id_group_chat_size);
        groupPicRow = findViewById(R.id.id_group_chat_pic);
        myNicknameRow = findViewById(R.id.id_group_chat_my_nickname);
        setBackgroundRow = findViewById(R.id.id_group_chat_set_background);
        queryRecordRow = findViewById(R.id.id_group_chat_query_record);
        clearRecordRow = findViewById(R.id.id_group_chat_clear_record);
        reportRow = findViewById(R.id.id_group_chat_report);
        memberGrid = (ChatRoomGridView) findViewById(R.id.id_grid);
        stickRow = findViewById(R.id.id_group_chat_stick);
        noDisturbRow = findViewById(R.id.id_group_chat_no_disturb);
        saveAddrRow = findViewById(R.id.id_group_chat_save_addr);
        showNicknameRow = findViewById(R.id.id_group_chat_show_nickname);
        topStickCheck = (CheckBox) findViewById(R.id.id_top_stick);
        noDisturbCheck = (CheckBox) findViewById(R.id.id_no_disturb);
        // Null rows are skipped, so the layout may leave out any of these rows without breaking
        // setup.
        for(View v : new View[]{logoutRow,groupNameRow,qrCodeRow,groupSizeRow
                ,groupPicRow,myNicknameRow,setBackgroundRow,queryRecordRow
                ,clearRecordRow,reportRow,stickRow
                ,noDisturbRow,saveAddrRow,showNicknameRow}){
            if(v != null)
                v.setOnClickListener(this);
        }
        // setPresenter runs before initViews in onCreate, which is why the view callbacks check
        // memberAdapter and the views for null.
        memberAdapter = new MemberGridAdapter();
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Edit mode is left only when the user is manager; the redraw hides the delete
                // badges and shows the add and delete tiles again.
                if(editMode && isManager){
                    editMode = false;
                    memberAdapter.notifyDataSetChanged();
                }
                // Returning true consumes every touch that reaches this listener.
                return true;
            }
        });
    }

    @Override
    public String getPageId() {
        return "P_10_9";
    }
    @Override
    public void onClick(View v) {
        // Only groupNameRow (room name) and myNicknameRow (nickname) ever get a tag; every other
        // row passes null.
        getPresenter().updateMemberRole(v.getId(),(String)v.getTag());
    }

    @Override
    public void setRoomInfo(CacheChatRoom chatRoom) {
        // An empty name shows the un_name text, while the tag becomes "" so the presenter gets an
        // empty string rather than null.
        roomNameText.setText(TextUtils.isEmpty(chatRoom.name) ? getString(R.string.un_name) : chatRoom.name);
        groupNameRow.setTag(TextUtils.isEmpty(chatRoom.name) ? "" : chatRoom.name);
        topStickCheck.setChecked(CampusSettings.isChatRoomStick(String.valueOf(chatRoom.getId())));
        // The checkbox shows the inverse of the stored no-disturb flag: stored true leaves it
        // unchecked.
        noDisturbCheck.setChecked(!CampusSettings.isChatRoomNoDisturb(String.valueOf(chatRoom.getId())));
        if(chatRoom.maxMember != null)
            maxMembers = Integer.parseInt(chatRoom.maxMember);
        // Requires chatRoom.manager to be non-null. isManager changes getCount, but no
        // notifyDataSetChanged follows, so the grid shows the change at its next refresh.
        isManager = TextUtils.equals(chatRoom.manager.publisher_id, LoochaCookie.getLoochaUserId());
    }

    @Override
    public void setAdmin(boolean isAdmin) {
        if(topStickCheck != null){
            topStickCheck.setChecked(isAdmin);
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        if(noDisturbCheck != null){
            noDisturbCheck.setChecked(isMuted);
            // Members are loaded only after the muted state arrives, and only once the views
            // exist.
            getPresenter().loadMembers();
        }
    }
    @Override
    public void showRoomPage(String roomPage, int start, int end) {
        // The title text and the start and end values come from the presenter and are passed
        // straight to the base class.
        setTitleWithIcons(roomPage, start, end);
    }

    public void saveMembers(List<CacheChatRoomMember> selectedIds){
        // Called from the add tile with the adapter's live member list, not a copy.
        getPresenter().addMembers(selectedIds);
    }

    @Override
    public void setMembers(List<CacheChatRoomMember> members, boolean isAppend) {
       if(memberAdapter != null)
           memberAdapter.updateMembers(members,isAppend);
    }

    @Override
    public void addMember(CacheChatRoomMember member) {
        if(memberAdapter != null){
           memberAdapter.removeMember(member);
        }
    }

    @Override
    public void showNotice(String notice) {
        if(nicknameText != null) {
            // The nickname becomes the row's tag for updateMemberRole; an empty one becomes "".
            myNicknameRow.setTag(TextUtils.isEmpty(notice) ? "" : notice);
            nicknameText.setText(notice);
            // The grid is also redrawn whenever the nickname is shown.
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRoomName(String name) {
        if(roomNameText != null){
            roomNameText.setText(name);
        }
    }

    @Override
    public void setEditable(boolean isEditable) {
        // Both paths finish the screen; only with true does it return RESULT_OK with delChatRoom
        // set to true.
        if(isEditable){
            Intent intent = new Intent();
            intent.putExtra("delChatRoom",true);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    /**
     * Holder stored as the convertView tag so recycled cells skip the findViewById lookups.
     */
    class MemberViewHolder{
        public View container;
        public LoadableImageView avatarView;
        public TextView nameView;
        public ImageView deleteIcon;
    }
    MemberGridAdapter memberAdapter;
    class MemberGridAdapter extends BaseAdapter implements View.OnClickListener{
        /**
         * Only the synchronized methods below change this list; getView and onClick read it
         * unlocked.
         */
        public final List<CacheChatRoomMember> members = new ArrayList<>();
        @Override
        public int getCount() {
            // Example: 5 members give positions 0 to 4 for members, 5 for the add tile and, for a
            // manager, 6 for the delete tile, so 7 cells; a non-manager gets 6.
            int count = members.size();
            if(isManager){
                count += 2;
            }else{
                count += 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or beyond the member count return null, which getView and onClick use
            // to tell the add and delete tiles from members.
            return position < members.size() ? members.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(ActGroupChatRoomSettings.this).inflate(R.layout.layout_group_chat_room_grid_item,null);
                holder = new MemberViewHolder();
                holder.container = convertView.findViewById(R.id.id_container);
                holder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_group_chat_item_name);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.id_group_friend_del);
                holder.deleteIcon.bringToFront();
                // The listener is attached once per new cell, while position and member are
                // re-tagged on every bind so a recycled cell reports its current data.
                holder.avatarView.setOnClickListener(this);
                convertView.setTag(holder);
            }else{
                holder = (MemberViewHolder) convertView.getTag();
            }
            CacheChatRoomMember member = (CacheChatRoomMember) getItem(position);
            holder.avatarView.setTag(R.id.position,position);
            holder.avatarView.setTag(R.id.cache_element,member);
            if(member != null){
                String memberName = member.getDisplayName();
                holder.avatarView.load(member.avatar);
                holder.nameView.setText(memberName);
                holder.container.setVisibility(View.VISIBLE);
                // Position 0 never gets a delete badge, even in edit mode.
                if(editMode && position != 0){
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }else{
                // The first position after the members is the add tile; any later null position,
                // which only the manager's extra cell can be, is the delete tile.
                if(position == members.size()){
                    holder.avatarView.setImageResource(R.drawable.ic_chat_room_add_friend);
                    holder.nameView.setText("");
                    holder.deleteIcon.setVisibility(View.GONE);
                    // In edit mode both tiles go INVISIBLE, so they keep their grid cells.
                    holder.container.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
                }else{
                    holder.avatarView.setImageResource(R.drawable.ic_chat_room_del_friend);
                    holder.nameView.setText("");
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.container.setVisibility(!editMode ? View.VISIBLE : View.INVISIBLE);
                }
            }
            return convertView;
        }

        synchronized void removeMember(CacheChatRoomMember member){
            members.remove(member);
            // The count text is rebuilt from the new size and sent to the presenter's
            // searchMember, as updateMembers also does.
            getPresenter().searchMember(getString(R.string.group_chat_info,members.size()));
            notifyDataSetChanged();
        }

        public synchronized void updateMembers(List<CacheChatRoomMember> list,boolean append){
            // A null or empty list changes nothing, even when append is false, so the old members
            // and count stay on screen.
            if(list != null && !list.isEmpty()){
                if(append){
                    // Appending drops duplicates by equals: members [A, B] plus list [B, C] gives
                    // [A, B, C].
                    for(CacheChatRoomMember member : list)
                        if(!members.contains(member))
                            members.add(member);
                }else{
                    members.clear();
                    members.addAll(list);
                }
                getPresenter().searchMember(getString(R.string.group_chat_info,members.size()));
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.id_avatar){
                // Both tags were set in getView for this cell's last bound position.
                int position = (Integer) view.getTag(R.id.position);
                CacheChatRoomMember cacheChatRoomMember = (CacheChatRoomMember) view.getTag(R.id.cache_element);
                if(cacheChatRoomMember != null){
                    if(editMode){
                        // In edit mode your own entry cannot be removed; a toast is shown and the
                        // presenter is not called.
                        if(TextUtils.equals(cacheChatRoomMember.uId,LoochaCookie.getLoochaUserId())) {
                            ToastHelper.showToastWithDuration(ActGroupChatRoomSettings.this, R.string.unable_to_del_yourself, Toast.LENGTH_SHORT, 1);
                        }else {
                            getPresenter().removeMember(cacheChatRoomMember);
                        }
                    }else{
                        // Outside edit mode a tap opens the member's profile, built from their
                        // uid, name and avatar.
                        AvatarPresenterImpl.openProfile(ActGroupChatRoomSettings.this,new CacheUser(cacheChatRoomMember.uId,cacheChatRoomMember.name,cacheChatRoomMember.avatar));
                    }
                }else{
                    if(position == members.size()){
                        StatisticsAgentUtil.onEvent(ActGroupChatRoomSettings.this, "E_10_9_1");
                        // Example: with maxMembers 100 the limit toast appears at 100 or more
                        // members. Otherwise the whole current list is passed on.
                        if(members.size() >= maxMembers)
                            ToastHelper.showTextToastWithDuration(ActGroupChatRoomSettings.this,getString(R.string.str_chat_room_memeber_sel_limit),Toast.LENGTH_SHORT,1);
                        else
                            saveMembers(members);
                    }else{
                        // The delete tile only switches the grid into edit mode; members are then
                        // removed one by one by tapping their avatars.
                        StatisticsAgentUtil.onEvent(ActGroupChatRoomSettings.this, "E_10_9_2");

                        editMode = true;
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }
    /**
     * Default limit until setRoomInfo parses the room's maxMember.
     */
    int maxMembers = 100;
    /**
     * Starts true, so until setRoomInfo runs the grid shows the manager's delete tile.
     */
    boolean isManager = true;
    public boolean editMode = false;
}
