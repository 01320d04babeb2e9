/*
 * Shows a list of visitors from a cursor. newView builds each cell, wires its click handlers and
 * stores a VisitorHolder as the view tag. bindView reads avatar, name, time and user id from the
 * current row and fills the holder. It also tags the row group with the user id and the cursor
 * position. A row tap is forwarded to the avatar, and a long tap goes to onItemLongClick, which
 * subclasses can override.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.util.LoochaNavigation;

public class AdapterVisitors extends BaseCursorAdapter {

    public static final String TAG = AdapterVisitors.class.getSimpleName();

    public AdapterVisitors(Context context) {
        super(context, R.layout.layout_loocha_visitors_item);
    }

    @Override
    public int getCount() {
       return super.getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        final VisitorHolder holder = new VisitorHolder();
        holder.avatar = (UserAvatarView) view.findViewById(R.id.id_loocha_friends_item_avatar);
        holder.group = view.findViewById(R.id.id_loocha_friends_item_group);

        // Tapping anywhere on the row group acts as a tap on the avatar view.
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.avatar.performClick();
            }
        });
        // Long taps are delegated so that a subclass can change or disable them;
        // ActivityPraisedControl's adapter returns false to leave them unconsumed.
        holder.group.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(v);
            }
        });

        holder.name = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
        holder.title = (TextView) view.findViewById(R.id.id_loocha_friends_item_title);
        holder.phone = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
        holder.arrow = view.findViewById(R.id.id_loocha_friends_item_arrow);
        // bindView casts getTag back to VisitorHolder, so it only works on views created by this
        // newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        VisitorHolder holder = (VisitorHolder)view.getTag();
        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));

        // _time is parsed as a long and formatted with DateUtil. If it is null or not numeric, the
        // exception is caught and the raw column text is shown instead.
        try {
            //解析时间
            time = DateUtil.formatWithPattern(Long.valueOf(time), "MM\u6708dd\u65e5 HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getColumnIndex returns -1 when the cursor has no _flag column, so the read is guarded
        // for such cursors.
        int flagIndex = cursor.getColumnIndex("_flag");
        if (flagIndex != -1) {
            cursor.getString(flagIndex);
        }

        CacheUser user = new CacheUser(userId, name, avatar);
        holder.avatar.setCacheUser(user);
        holder.name.setText(user.getDisplayName());
        // Runs after setText, so whatever setVerifyNameText does to the name view for this user id
        // applies on top of the display name.
        LoochaNavigation.setVerifyNameText(holder.name, userId);
        // The title is hidden, and the phone field is used to show the formatted visit time.
        holder.title.setVisibility(View.GONE);
        holder.phone.setText(time);

        // Two different tag keys hold the user id and the integer cursor position of the row.
        holder.group.setTag(com.teltano.loochadroid.R.id.indexPosition, userId);
        int position = cursor.getPosition();
        holder.group.setTag(com.teltano.loochashareutil.R.id.position, position);
    }

    /**
     * Holds the cell's child views so that bindView does not call findViewById on every bind.
     */
    public static class VisitorHolder {
        public View group;
        public UserAvatarView avatar;
        public TextView name;
        public TextView title;
        public TextView phone;
        public View arrow;
    }
}
