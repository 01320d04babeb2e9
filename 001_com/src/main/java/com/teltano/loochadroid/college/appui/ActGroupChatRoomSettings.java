/*
 * Activity for a group chat room's settings: a room header, clickable setting rows, two switches
 * and a member grid. Row clicks go to the presenter with the row id and the row's String tag, and
 * the presenter answers through the view methods here (showRoom, showMembers, removeMemberAt,
 * setNickname and the rest). The grid's MemberAdapter lists the members, then an add cell, then a
 * delete cell for the manager only. Tapping the delete cell sets editMode, which puts delete
 * badges on members, and a touch on the grid clears it. isManager and maxMember keep their
 * defaults until showRoom replaces them, and the adapter reads both.
 */
package com.teltano.loochadroid.college.appui;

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

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.GroupChatRoomSettingsView;
import com.teltano.loochadroid.college.mvp.presenter.GroupChatRoomSettingsPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupChatRoomSettingsPresenterImpl;
import com.teltano.loochadroid.ui.view.ChatRoomGridView;
import com.teltano.loochadroid.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ActGroupChatRoomSettings extends ActSlidingBase<GroupChatRoomSettingsPresenter<GroupChatRoomSettingsView>> implements View.OnClickListener, GroupChatRoomSettingsView {

    private TextView nicknameText;
    private TextView nameText;
    private CheckBox topStickCheck, noDisturbCheck;

    private ChatRoomGridView gridView;
    MemberAdapter memberAdapter;

    /**
     * Holds the views of one grid cell, so a recycled cell does not look them up again.
     */
    public class MemberViewHolder {
        public View containerView;
        public UserAvatarView avatarView;
        public TextView nameView;
        public ImageView deleteView;
    }

    /**
     * Member limit checked before the invite flow opens; it stays 100 unless showRoom receives a
     * maxMember value.
     */
    int maxMember = 100;
    /**
     * Starts true, so until showRoom runs the grid counts the delete cell and the touch listener
     * may leave edit mode.
     */
    boolean isManager = true;
    /**
     * When true, member cells other than the first show a delete badge, and tapping them requests
     * removal instead of opening the profile.
     */
    public boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_chats_room_settings);
        attachPresenter(new GroupChatRoomSettingsPresenterImpl());
        initViews();
    }

    private View logoutView, groupNameView, qrCodeView, sizeView, picView, myNicknameView, backgroundView, queryRecordView, clearRecordView, reportView, stickView, noDisturbView, saveAddrView, showNicknameView;

    private void initViews() {
        nicknameText = (TextView) findViewById(R.id.id_my_nickname);
        nameText = (TextView) findViewById(R.id.id_name);
        logoutView = findViewById(R.id.id_campus_setting_logout);
        groupNameView = findViewById(R.id.id_group_chat_name);
        qrCodeView = findViewById(R.id.id_group_chat_qrcode);
        sizeView = findViewById(R.id.id_group_chat_size);
        picView = findViewById(R.id.id_group_chat_pic);
        myNicknameView = findViewById(R.id.id_group_chat_my_nickname);
        backgroundView = findViewById(R.id.id_group_chat_set_background);
        queryRecordView = findViewById(R.id.id_group_chat_query_record);
        clearRecordView = findViewById(R.id.id_group_chat_clear_record);
        reportView = findViewById(R.id.id_group_chat_report);

        gridView = (ChatRoomGridView) findViewById(R.id.id_grid);
        stickView = findViewById(R.id.id_group_chat_stick);
        noDisturbView = findViewById(R.id.id_group_chat_no_disturb);
        saveAddrView = findViewById(R.id.id_group_chat_save_addr);
        showNicknameView = findViewById(R.id.id_group_chat_show_nickname);
        topStickCheck = (CheckBox) findViewById(R.id.id_top_stick);
        noDisturbCheck = (CheckBox) findViewById(R.id.id_no_disturb);

        // Views missing from the layout come back null and are skipped, so the layout may omit any
        // row.
        View[] clickViews = new View[]{logoutView, groupNameView, qrCodeView, sizeView, picView, myNicknameView, backgroundView, queryRecordView, clearRecordView,
                reportView, stickView, noDisturbView, saveAddrView, showNicknameView};
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        memberAdapter = new MemberAdapter();
        gridView.setAdapter(memberAdapter);
        // Touching the grid while editing as manager leaves edit mode and re-binds the cells so
        // the badges disappear.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editMode && isManager) {
                    editMode = false;
                    memberAdapter.notifyDataSetChanged();
                }
                // Returning true marks every touch that reaches this listener as consumed.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag carries the row's current value, such as the room name or own nickname set in
        // showRoom and setNickname. A tag that is neither a String nor null throws
        // ClassCastException here.
        getPresenter().handleClick(v.getId(), (String) v.getTag());
    }

    @Override
    public void showRoom(CacheChatRoom data) {
        // An empty name shows placeholder text, while the tag gets an empty string, so the
        // presenter receives "" and not the placeholder.
        nameText.setText(TextUtils.isEmpty(data.name) ? getString(R.string.un_name) : data.name);
        groupNameView.setTag(TextUtils.isEmpty(data.name) ? "" : data.name);
        // Top-stick and no-disturb states are read from local config, keyed by the room id as a
        // string.
        topStickCheck.setChecked(CollegeConfig.isTopStick(String.valueOf(data.getId())));
        noDisturbCheck.setChecked(CollegeConfig.isNoDisturb(String.valueOf(data.getId())));
        if (data.maxMember != null) {
            // maxMember must be a decimal integer string; anything else makes parseInt throw
            // NumberFormatException.
            maxMember = Integer.parseInt(data.maxMember);
        }
        // The current user is manager when the manager's publisher id equals the logged-in user
        // id; getManager must return non-null. isManager decides getCount and whether the delete
        // cell exists.
        isManager = TextUtils.equals(data.getManager().publisher_id, AccountManager.getCurrentUserId());
    }

    @Override
    public void setTopStick(boolean top) {
        if (topStickCheck != null) {
            topStickCheck.setChecked(top);
        }
    }

    @Override
    public void setNoDisturb(boolean noDisturb) {
        if (noDisturbCheck != null) {
            noDisturbCheck.setChecked(noDisturb);
            // The presenter is told after the checkbox changes, and only when the checkbox exists.
            getPresenter().onNoDisturbChanged();
        }
    }

    @Override
    public void showMessage(String message, int color, int visibility) {
        showTip(message, color, visibility);
    }

    public void selectMembers(List<CacheChatRoomMember> members) {
        // The adapter's own member list object is passed, not a copy.
        getPresenter().inviteMembers(members);
    }

    @Override
    public void showMembers(List<CacheChatRoomMember> data, boolean isAppend) {
        if (memberAdapter != null) {
            memberAdapter.addMembers(data, isAppend);
        }
    }

    @Override
    public void removeMemberAt(int position) {
        if (memberAdapter != null) {
            memberAdapter.removeMember(position);
        }
    }

    @Override
    public void setNickname(String name) {
        if (nicknameText != null) {
            // The tag keeps an empty string in place of null, and onClick hands it to the
            // presenter.
            myNicknameView.setTag(TextUtils.isEmpty(name) ? "" : name);
            nicknameText.setText(name);
            // Re-binds the grid cells so member names are read again after the nickname change.
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setName(String name) {
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    @Override
    public void finishWithResult(boolean removed) {
        if (removed) {
            // The delChatRoom extra tells the caller the room was removed; otherwise no result is
            // set here before finishing.
            Intent data = new Intent();
            data.putExtra("delChatRoom", true);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public class MemberAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Members in grid order; index 0 is treated as the current user, who cannot be removed.
         */
        public List<CacheChatRoomMember> members = new ArrayList<>();

        void removeMember(int position) {
            // Position 0 is never removed; any other position must be below members.size(), or
            // remove throws IndexOutOfBoundsException.
            if (position != 0) {
                members.remove(position);
                // Each size change sends a new count text through the presenter before the grid
                // redraws.
                getPresenter().updateMemberInfo(getString(R.string.group_chat_info, members.size()));
                notifyDataSetChanged();
            }
        }

        public void addMembers(List<CacheChatRoomMember> data, boolean isAppend) {
            // Null or empty input does nothing, so an empty replacement list does not clear the
            // current members.
            if (data != null && !data.isEmpty()) {
                if (isAppend) {
                    for (CacheChatRoomMember member : data) {
                        // Append skips members already present by equals; for example, A,B plus
                        // appended B,C gives A,B,C and a count text of 3.
                        if (!members.contains(member)) {
                            members.add(member);
                        }
                    }
                } else {
                    members.clear();
                    members.addAll(data);
                }
                getPresenter().updateMemberInfo(getString(R.string.group_chat_info, members.size()));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            int mCount = members.size();
            // Two extra cells (add, delete) for a manager, one (add) otherwise. For example, 5
            // members as manager gives 7 cells: 0 to 4 members, 5 add, 6 delete.
            if (isManager) {
                mCount += 2;
            } else {
                mCount += 1;
            }
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            if (position < members.size()) {
                return members.get(position);
            }
            // Action cells return null, which getView and onClick use to tell them apart from
            // member cells.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder mViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ActGroupChatRoomSettings.this).inflate(R.layout.layout_group_chat_room_grid_item, null);
                mViewHolder = new MemberViewHolder();
                mViewHolder.containerView = convertView.findViewById(R.id.id_container);
                mViewHolder.avatarView = UserAvatarView.findIn(convertView);
                mViewHolder.nameView = (TextView) convertView.findViewById(R.id.id_group_chat_item_name);
                mViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.id_group_friend_del);
                // Raises the delete badge above its siblings so it draws on top.
                mViewHolder.deleteView.bringToFront();
                // The avatar holds the holder as its plain tag and the position under
                // R.id.position, so its click handler can find both.
                mViewHolder.avatarView.setTag(mViewHolder);
                mViewHolder.avatarView.setOnClickListener(this);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (MemberViewHolder) convertView.getTag();
            }
            CacheChatRoomMember data = (CacheChatRoomMember) getItem(position);
            // Position is written on every bind because a recycled cell may now stand at another
            // index.
            mViewHolder.avatarView.setTag(R.id.position, position);
            if (data != null) {
                String name = data.getDisplayName();
                CacheUser cacheUser = new CacheUser(data.uId, name, data.avatar);
                mViewHolder.avatarView.setDefaultImage(R.drawable.ic_thumb_loading_default);
                mViewHolder.avatarView.setCacheUser(cacheUser);
                mViewHolder.nameView.setText(name);
                mViewHolder.containerView.setVisibility(View.VISIBLE);
                if (editMode && position != 0) { //管理员不可删除自己
                    mViewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.deleteView.setVisibility(View.GONE);
                }
            } else if (position == members.size()) {
                mViewHolder.avatarView.setImageResource(R.drawable.ic_chat_room_add_friend);
                mViewHolder.nameView.setText("");
                mViewHolder.deleteView.setVisibility(View.GONE);
                // While editing, action cells go INVISIBLE, which keeps their grid space.
                mViewHolder.containerView.setVisibility(!editMode ? View.VISIBLE : View.INVISIBLE);
            } else {
                // The remaining cell is the delete cell, which is counted only when isManager is
                // true.
                mViewHolder.avatarView.setImageResource(R.drawable.ic_chat_room_del_friend);
                mViewHolder.nameView.setText("");
                mViewHolder.deleteView.setVisibility(View.GONE);
                mViewHolder.containerView.setVisibility(!editMode ? View.VISIBLE : View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public void onClick(View out) {
            // Only clicks from the avatar view are handled, and the adapter registers itself on
            // avatars alone.
            if (out.getId() == R.id.id_avatar) {
                MemberViewHolder mViewHolder = (MemberViewHolder) out.getTag();
                int position = (int) out.getTag(R.id.position);
                CacheChatRoomMember data = (CacheChatRoomMember) getItem(position);
                if (data != null) {
                    if (editMode) {
                        if (position == 0) {
                            ToastUtil.showToast(ActGroupChatRoomSettings.this, R.string.unable_to_del_yourself, 0, 1);
                        } else {
                            ArrayList<String> change = new ArrayList<>();
                            change.add(members.get(position).uId);
                            // The list is not changed here; removeMember and removeMemberAt are
                            // the paths that drop entries from the grid.
                            getPresenter().removeMembers(change, position);
                        }
                    } else {
                        // Outside edit mode the tap is forwarded to the avatar view's own
                        // presenter click handling.
                        mViewHolder.avatarView.getPresenter().onClick(mViewHolder.avatarView);
                    }
                } else if (position == members.size()) {
                    // With maxMember 100 and 100 members, 100 >= 100 blocks inviting and shows a
                    // limit toast.
                    if (members.size() >= maxMember) {
                        ToastUtil.showToast(ActGroupChatRoomSettings.this, getString(R.string.str_chat_room_memeber_sel_limit), 0, 1);
                    } else {
                        selectMembers(members);
                    }
                } else {
                    // Tapping the delete cell enters edit mode and re-binds the cells so badges
                    // appear and action cells hide.
                    editMode = true;
                    notifyDataSetChanged();
                }
            }
        }
    }
}
