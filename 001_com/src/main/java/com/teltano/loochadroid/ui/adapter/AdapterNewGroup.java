/*
 * Lists groups from cursor columns and opens a group's screen when a row is tapped. newView builds
 * a GroupViewHolder and stores it as the row's tag. bindView fills that holder and tags both the
 * row and its more button with the cursor position. A click reads that position back and rebuilds
 * the Group from the shared cursor through getGroup. The group then goes either to the
 * GroupActionListener or to openGroup, which picks the group space or the detail screen based on
 * the "group_set" permission.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.util.CampusActivityManager;

public class AdapterNewGroup extends CursorAdapterBase implements View.OnClickListener {

    /**
     * When false, the divider on the last row is made INVISIBLE instead of GONE, so the row keeps
     * its height; every other row always shows its divider.
     */
    private boolean showLastDivider = true;

    public AdapterNewGroup(Context context) {
        super(context, R.layout.layout_my_group_content_item);
    }

    /**
     * Runs once per new row view; recycled views skip it, so listeners and the more icon set here
     * persist across rebinds. The row click always opens the group, while the more button only
     * gets a listener and icon when itemListener is non-null.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);
        GroupViewHolder holder = new GroupViewHolder();
        holder.avatar = (UserAvatarView) view.findViewById(R.id.id_new_group_my_group_logo);
        holder.name = (TextView) view.findViewById(R.id.id_group_name);
        holder.memberCount = (TextView) view.findViewById(R.id.id_member_count);
        holder.description = (TextView) view.findViewById(R.id.id_group_desc);
        holder.moreButton = (ImageView) view.findViewById(R.id.id_more);
        holder.notifyIcon = (ImageView) view.findViewById(R.id.id_notify);
        if(itemListener != null) {
            holder.moreButton.setOnClickListener(this);
            // iconResId 0, the int default, counts as unset and falls back to the ic_menu_add
            // drawable.
            if(iconResId > 0){
                holder.moreButton.setImageResource(iconResId);
            } else{
                holder.moreButton.setImageResource(R.drawable.ic_menu_add);

            }
        }
        view.setTag(holder);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Reads the row's columns by name; getColumnIndex returns -1 for a missing column, which only
     * _notify checks for.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String logo = cursor.getString(cursor.getColumnIndex("_logo"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        int memberCount = cursor.getInt(cursor.getColumnIndex("_member_count"));
        int maxCount = cursor.getInt(cursor.getColumnIndex("_max_member"));
        String description = cursor.getString(cursor.getColumnIndex("_description"));
        int index = cursor.getColumnIndex("_notify");
        // A cursor without a _notify column counts as 1, so the notify icon stays hidden; the icon
        // shows only when the column holds 0.
        int notify = index == -1 ? 1 : cursor.getInt(index) ;


        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        if(!TextUtils.isEmpty(logo)) {
            holder.avatar.setAvatar(logo);
        } else {
            holder.avatar.setImageResource(com.teltano.loochashareutil.R.drawable.ic_group_default);
        }
        holder.name.setText(name);
        holder.memberCount.setText(getContext().getString(R.string.str_students_counts, memberCount));
        holder.description.setText(description);
        holder.notifyIcon.setVisibility(notify == 0 ? View.VISIBLE : View.GONE);
        // The position is re-tagged on every bind because recycled views move between rows;
        // onClick relies on it to find the right cursor row.
        int position = cursor.getPosition();
        view.setTag(com.teltano.loochadroid.R.id.position, position);
        holder.moreButton.setTag(com.teltano.loochadroid.R.id.position, position);
        View divider = view.findViewById(R.id.id_divider);
        // Example: with 5 rows and showLastDivider false, position 4 equals getCount() - 1 and
        // gets INVISIBLE, while positions 0 to 3 stay VISIBLE.
        divider.setVisibility(position == getCount() - 1 && !showLastDivider ? View.INVISIBLE : View.VISIBLE);
    }

    public static class GroupViewHolder {
        public UserAvatarView avatar;
        public TextView name;
        public TextView memberCount;
        public TextView description;
        public ImageView moreButton;
        public ImageView notifyIcon;
    }

    private int iconResId;

    private GroupActionListener itemListener;

    /**
     * Both branches read the position tag set in bindView; a click on the more button goes to
     * itemListener, and any other click on the row opens the group.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.id_more){
            final Group group = getGroup((Integer)view.getTag(com.teltano.loochadroid.R.id.position));
            itemListener.onMoreClick(view, group);
        }else{
            final Group group = getGroup((Integer)view.getTag(com.teltano.loochadroid.R.id.position));
            openGroup(getContext(), group);
        }
    }

    /**
     * Moves the adapter's shared cursor to the given row and returns null if that position is out
     * of range; the cursor is left on that row afterwards.
     */
    public Group getGroup(int position) {
        Cursor cursor = getCursor();
        return !cursor.moveToPosition(position) ? null : AdapterGroups.readGroup(cursor);
    }

    public static interface GroupActionListener {
        public void onMoreClick(View view, Group group);
    }

    /**
     * Opens with only the Group object, so the permission lookup uses group.getId().
     */
    public static void openGroup(Context context, Group group){
        openGroup(context, group, null, null, false);
    }

    /**
     * Passes both a Group and a group id; when group is null, the id alone drives the permission
     * check and the screen choice.
     */
    public static void openGroup(Context context, Group group, String groupId){
        openGroup(context, group,groupId, null, false);
    }

    public static void openGroup(Context context, Group group, String groupId, Notice notice, boolean isOwnerInvate){
        Intent intent = new Intent();
        intent.putExtra("group", group);
        intent.putExtra("group_Id", groupId);
        intent.putExtra("notice", notice);
        intent.putExtra("is_owner_invate", isOwnerInvate);
        // The permission is checked against the Group's id when one is given, otherwise against
        // the groupId string.
        boolean isRole = AccountManager.hasPermission("group_set", group == null ? groupId : group.getId());
        // With the "group_set" permission the group space opens, otherwise the detail page
        try{
            // The space screen needs the permission plus either a Group or a non-empty groupId. If
            // launching it throws, the exception is printed and control falls through to the
            // detail screen instead.
            if((group != null && isRole) || (!TextUtils.isEmpty(groupId) && isRole)){
                intent.setClass(context, ActCampusNewGroupSpace.class);
                CampusActivityManager.launchIntent(context, intent);
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        intent.setClass(context, ActNewGroupGroupDetail.class);
        CampusActivityManager.launchIntent(context, intent);
    }

}
