/*
 * Lists a group's members from a cursor and returns the tapped member to the caller as an activity
 * result. Every edit in the search box sends the text to the presenter, and new data arrives
 * through setCursor, which swaps the adapter's cursor. During binding each row stores its cursor
 * position in a view tag. A click reads that tag, moves the cursor back to the row and builds the
 * result from its columns.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SingleValuePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupMemberSearchPresenterImpl;
import com.teltano.loochadroid.ui.adapter.LongClickSelectAdapter;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActGroupMemberList extends ActSlidingPullToRefreshListView<SingleValuePresenter<CursorListView>, ListView> implements CursorListView {

    EditText searchInput;
    PullToRefreshListView listView;
    GroupMemberAdapter adapter;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // A refresh is triggered only by pulling at the list's end. Pulling down from the top does
        // nothing.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        // Dividers are removed both ways, with a null drawable and a zero height, so rows sit
        // directly against each other.
        listView.getRefreshableView().setDivider(null);
        listView.getRefreshableView().setDividerHeight(0);
        searchInput = (EditText) findViewById(R.id.id_search);
        // Each change, including clearing the box, passes the whole current text to the presenter.
        // Nothing batches keystrokes, so every keystroke sends a new value.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                getPresenter().setValue(editable.toString());
            }
        });
        // Focus is dropped and the keyboard hidden so the page opens without the soft keyboard
        // covering the list.
        searchInput.clearFocus();
        hideKeyboard();
        adapter = new GroupMemberAdapter(this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_group_member_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new GroupMemberSearchPresenterImpl());
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Replaces the adapter's cursor with the one the presenter supplies, and rows rebind from
        // it.
        adapter.changeCursor(cursor);
    }

    /**
     * Row adapter over member cursors. It inflates the item layout passed to its superclass and
     * caches each row's child views in a holder stored as the view's tag.
     */
    class GroupMemberAdapter extends LongClickSelectAdapter {
        public GroupMemberAdapter(Context context) {
            super(context, R.layout.layout_group_member_list_item);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            // The click listener is attached once per inflated view, not per bind. Views are
            // recycled, so which member a tap means comes from the position tag written in
            // bindView.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(v);
                }
            });
            MemberViewHolder holder = new MemberViewHolder();
            holder.avatarView = (UserAvatarView) view.findViewById(R.id.id_loocha_group_member_item_avatar);
            // The avatar is made non-clickable so it does not take the tap itself and the row's
            // listener handles selection.
            holder.avatarView.setClickable(false);
            holder.nameView = (TextView) view.findViewById(R.id.id_loocha_group_member_item_name);
            holder.adminIcon = (ImageView) view.findViewById(R.id.id_loocha_group_member_item_admin);
            // The school name is shown in the view held as phoneView.
            holder.phoneView = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MemberViewHolder holder = (MemberViewHolder) view.getTag();
            String url = cursor.getString(cursor.getColumnIndex("_member_avatar"));
            String name = cursor.getString(cursor.getColumnIndex("_member_name"));
            String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
            // Avatar, name and user id columns are read directly. The school column is optional:
            // getColumnIndex gives -1 when it is absent, and an empty string is shown instead.
            int schoolIndex = cursor.getColumnIndex("_school_name");
            // An _admin value of exactly 1 shows the admin icon. Any other value hides it with
            // GONE, so it takes no space.
            int admin = cursor.getInt(cursor.getColumnIndex("_admin"));
            // The position tag is rewritten on every bind, so a recycled view always points at the
            // row it currently shows.
            view.setTag(R.id.position, cursor.getPosition());
            CacheUser cacheUser = new CacheUser(user_id, name, url);
            holder.avatarView.setCacheUser(cacheUser);
            holder.adminIcon.setVisibility(admin == 1 ? View.VISIBLE : View.GONE);
            holder.nameView.setText(cacheUser.getDisplayName());
            LoochaNavigation.setVerifyNameText(holder.nameView, user_id);
            String school_name = "";
            if (schoolIndex != -1) {
                school_name = cursor.getString(schoolIndex);
            }
            holder.phoneView.setText(school_name);
        }

        protected void onItemClicked(View view) {
            // Unboxing relies on bindView having already set this tag on the view.
            int position = (Integer) view.getTag(R.id.position);
            Cursor cursor = getCursor();
            // If the cursor can no longer reach that position, for example after it was swapped
            // for a shorter result, the tap is ignored and the page stays open.
            if (cursor.moveToPosition(position)) {
                String url = cursor.getString(cursor.getColumnIndex("_member_avatar"));
                String name = cursor.getString(cursor.getColumnIndex("_member_name"));
                String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
                CacheUser cacheUser = new CacheUser(user_id, name, url);
                Intent intent = new Intent();
                // The result extra always carries a one-element list holding the tapped member.
                List<CacheUser> list = new ArrayList<CacheUser>();
                list.add(cacheUser);
                // ArrayList is Serializable; the cast selects the Serializable overload of
                // putExtra.
                intent.putExtra("cacheContent", ((Serializable) list));
                // RESULT_OK followed by finish hands the chosen member back to the activity that
                // started this page for a result.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        class MemberViewHolder {
            UserAvatarView avatarView;
            TextView nameView;
            ImageView adminIcon;
            TextView phoneView;
        }
    }

}
