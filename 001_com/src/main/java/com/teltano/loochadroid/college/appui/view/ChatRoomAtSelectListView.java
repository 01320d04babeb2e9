/*
 * Shows the members of one chat room in a list so that one can be picked for a mention. A
 * ChatRoomAtPresenterImpl built with the group id supplies rows as a Cursor through setCursor. The
 * inner ResourceCursorAdapter builds each row with a ViewHolder and reads a CacheChatRoomMember
 * from the cursor to fill it. Tapping a row passes that member to the MemberSelectListener set by
 * setOnSelectItemListener.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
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
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.IChatRoomAtSelectView;
import com.teltano.loochadroid.college.mvp.presenter.ChatRoomAtPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ChatRoomAtPresenterImpl;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class ChatRoomAtSelectListView extends BaseLayout<ChatRoomAtPresenter<IChatRoomAtSelectView>> implements IChatRoomAtSelectView {

    private ListView listView;
    private ChatRoomCursorAdapter adapter;
    MemberSelectListener listener;

    public ChatRoomAtSelectListView(Context context,String groupId) {
        super(context);
        initView(context,groupId);
    }

    protected void initView(Context context,String groupId) {
        LayoutInflater.from(context).inflate(R.layout.layout_chatroom_at_select_list, this);
        this.listView = (ListView) findViewById(R.id.id_list);
        adapter = new ChatRoomCursorAdapter(context,R.layout.layout_chatroom_at_select_list_item);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        setPresenter(new ChatRoomAtPresenterImpl(groupId));
    }

    public void setOnSelectItemListener(MemberSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void setCursor(Cursor cursor) {
        // changeCursor also closes the cursor it replaces, so a cursor handed here must not be
        // used after the next call.
        adapter.changeCursor(cursor);
    }

    public static class ViewHolder{
        public UserAvatarView avatar;
        public TextView nameText;
        public View itemView;
    }

    private class ChatRoomCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener{

        public ChatRoomCursorAdapter(Context context, int i) {
            // Starts with no cursor and no auto-requery, so rows appear only once setCursor
            // supplies one.
            super(context, i, null, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // If the standard path throws for any reason, the row is built by hand. It reuses or
            // creates the view, moves the cursor to position when there is one, then binds.
            try {
                view = super.getView(position, convertView, parent);
            } catch (Exception e) {
                Context context = getContext();
                Cursor cursor = getCursor();
                if (convertView == null) {
                    view = newView(context, cursor, parent);
                } else {
                    view = convertView;
                }
                if (cursor != null) {
                    cursor.moveToPosition(position);
                }
                bindView(view, context, cursor);
            }
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            ViewHolder holder = (ViewHolder) view.getTag();
            // The holder is created only for a freshly inflated view, so each avatar's presenter
            // is added as a child of this view's presenter exactly once.
            if (holder == null) {
                holder = new ViewHolder();
                holder.avatar = UserAvatarView.findAvatarView(view);
                holder.nameText = (TextView) view.findViewById(R.id.id_name);
                holder.itemView = view.findViewById(R.id.id_list_item);
                holder.itemView.setOnClickListener(this);
                view.setTag(holder);
                getPresenter().addChildPresenter(holder.avatar.getPresenter());
            }
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // A null or empty cursor leaves the row showing whatever a reused view showed before.
            if (cursor != null && cursor.getCount() > 0) {
                CacheChatRoomMember member = new CacheChatRoomMember();
                member.fromCursor(cursor);
                // The avatar gets a CacheUser built from the member's uId as text, its name and
                // its avatar, while the label uses getDisplayName.
                CacheUser cacheUser = new CacheUser(String.valueOf(member.getuId()),member.name,member.avatar);
                holder.avatar.setCacheUser(cacheUser);
                holder.nameText.setText(member.getDisplayName());
                // The member is stored on the clickable item so that onClick can hand it to the
                // listener without reading the cursor again.
                holder.itemView.setTag(R.id.cache_element, member);
            }
        }

        @Override
        public void onClick(View view) {
            CacheChatRoomMember member = (CacheChatRoomMember) view.getTag(R.id.cache_element);
            // With no listener set, a tap is ignored.
            if(listener!=null){
                listener.onMemberSelected(member);
            }
        }
    }

    public interface MemberSelectListener{
        public void onMemberSelected(CacheChatRoomMember member);
    }
}
