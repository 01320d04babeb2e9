/*
 * Shows the members of one chat-room group as a list from a Cursor, and reports a tapped member to
 * an optional listener. The presenter is created with the group id, and rows arrive through
 * swapContentCursor, which hands the cursor to a ResourceCursorAdapter. Each newly created row
 * registers its avatar's presenter as a sub-presenter of this view's presenter. Each bind turns
 * the cursor's current row into a CacheChatRoomMember and stores it on the clickable item view,
 * where the click handler reads it.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IChatRoomMemberListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomMemberListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomMemberListView;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorContentView;
import com.teltano.loochadroid.ui.view.BaseLayout;

/**
 * @ 成员选择列表
 */
public class ChatRoomAtSelectListView extends BaseLayout<IChatRoomMemberListPresenter<ChatRoomMemberListView>> implements CursorContentView, ChatRoomMemberListView {

    /**
     * Receives the member whose row was tapped.
     */
    public interface OnMemberSelectListener {
        void onMemberSelected(CacheChatRoomMember member);
    }

    private ListView listView;
    private MemberCursorAdapter adapter;

    /**
     * May stay null, in which case taps are ignored.
     */
    OnMemberSelectListener selectListener;

    public ChatRoomAtSelectListView(Context context, String groupId) {
        super(context);
        initView(context, groupId);
    }

    protected void initView(Context context, String groupId) {
        LayoutInflater.from(context).inflate(R.layout.layout_chatroom_at_select_list, this);
        listView = (ListView) findViewById(R.id.id_list);
        // The adapter starts with no cursor, so the list is empty until swapContentCursor is
        // called.
        adapter = new MemberCursorAdapter(context, R.layout.layout_chatroom_at_select_list_item);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        setPresenter(new ChatRoomMemberListPresenter(groupId));
    }

    public void setOnSelectItemListener(OnMemberSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void swapContentCursor(Cursor cursor) {
        // changeCursor closes the previous cursor, so callers must not use the old cursor after
        // swapping.
        adapter.changeCursor(cursor);
    }

    class MemberCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {

        public MemberCursorAdapter(Context context, int layout) {
            // Starts with a null cursor and autoRequery false.
            super(context, layout, null, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            try {
                // If the base getView throws, the row is built by hand: reuse or create the view,
                // move the cursor to position, then bind. With a null or empty cursor, bindView
                // returns early and the row keeps whatever it showed before.
                result = super.getView(position, convertView, parent);
            } catch (Exception e) {
                Context context = getContext();
                Cursor cursor = getCursor();
                if (convertView == null) {
                    result = newView(context, cursor, parent);
                } else {
                    result = convertView;
                }
                if (cursor != null) {
                    cursor.moveToPosition(position);
                }
                bindView(result, context, cursor);
            }
            return result;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View result = super.newView(context, cursor, parent);
            // super.newView inflates the item layout; the tag check keeps a second holder from
            // being made for a view that already has one.
            MemberViewHolder holder = (MemberViewHolder) result.getTag();
            if (holder == null) {
                holder = new MemberViewHolder();
                holder.avatar = UserAvatarView.findAvatarView(result);
                holder.nameText = (TextView) result.findViewById(R.id.id_name);
                holder.itemView = result.findViewById(R.id.id_list_item);
                // The listener sits on the inner item view, so taps elsewhere on the row do
                // nothing.
                holder.itemView.setOnClickListener(this);
                result.setTag(holder);
                // Each created row adds its avatar presenter under this view's presenter.
                getPresenter().addSubPresenter(holder.avatar.getPresenter());
            }
            return result;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final MemberViewHolder holder = (MemberViewHolder) view.getTag();
            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }
            // A new member object is made for each bind from the cursor's current row; its uid,
            // name and avatar feed the avatar view.
            final CacheChatRoomMember member = new CacheChatRoomMember();
            member.fromCursor(cursor);
            CacheUser cacheUser = new CacheUser(String.valueOf(member.getuId()), member.name, member.avatar);
            holder.avatar.setCacheUser(cacheUser);
            holder.nameText.setText(member.getDisplayName());
            // The tag lets onClick return the member this view was last bound to, even after it
            // has been recycled.
            holder.itemView.setTag(R.id.cache_element, member);
        }

        @Override
        public void onClick(View v) {
            CacheChatRoomMember member = (CacheChatRoomMember) v.getTag(R.id.cache_element);
            if (selectListener != null) {
                selectListener.onMemberSelected(member);
            }
        }
    }

    static class MemberViewHolder {
        public UserAvatarView avatar;
        public TextView nameText;
        public View itemView;
    }
}
