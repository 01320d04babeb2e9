/*
 * Lists users as rows showing an avatar, a name and a school name, and opens a user's profile when
 * a row is tapped. getView stores each row's position on its clickable group. onClick reads that
 * position back and builds a CacheUser from the same entity fields getView uses for the avatar.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.campus.FollowUser;
import com.teltano.loochadroid.model.server.campus.FollowUsers;
import com.teltano.loochadroid.util.CampusActivityManager;

public class AdapterTemplateFans extends BaseTemplateAdapter<FollowUser> implements View.OnClickListener {
    public AdapterTemplateFans(Context context) {
        super(context, R.layout.layout_learn_pa_personal_item, R.id.id_loocha_friends_item_title);
    }

    @Override
    protected QueryCollection<FollowUser> createQuery() {
        return new FollowUsers();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
            holder.itemGroup = convertView.findViewById(R.id.id_loocha_friends_item_group);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
            holder.titleText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_time);
            // The listener is attached once per inflated view; the position it reads is refreshed
            // on every bind below.
            holder.itemGroup.setOnClickListener(this);
            convertView.setTag(holder);
        }
        FollowUser followUser = getItem(position);
        // Avatar and name come only from the entity. A row without an entity hides the avatar and
        // clears the name.
        if (followUser != null && followUser.entity != null) {
            CacheUser cacheUser = new CacheUser(followUser.entity.id, followUser.entity.name, followUser.entity.avatar);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setCacheUser(cacheUser);
            holder.nameText.setText(followUser.entity.name);
        } else {
            holder.avatarView.setVisibility(View.INVISIBLE);
            holder.nameText.setText("");
        }
        // The title line is always made visible and shows the school name, or "" when that name is
        // null.
        holder.titleText.setVisibility(View.VISIBLE);
        if (followUser != null) {
            holder.titleText.setText(followUser.school_name == null ? "" : followUser.school_name);
        }
        // onClick reads this position back to find the row's item.
        holder.itemGroup.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        // The last row gets the bottom background without a divider, and the others get the middle
        // background with one. This is reset on every bind because views are recycled.
        if (position >= getCount() - 1) {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
        }
        // The time line is hidden on every row.
        holder.timeText.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Taps on rows without an entity do nothing. Other taps open the simple profile screen
        // with a CacheUser made from the entity's id, name and avatar.
        final int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
        FollowUser followUser = getItem(position);
        if (followUser != null && followUser.entity != null) {
            CacheUser cacheUser = new CacheUser(followUser.entity.id, followUser.entity.name, followUser.entity.avatar);
            Intent intent = new Intent(getContext(), ActSimpleProfile.class);
            intent.putExtra("cache_user", cacheUser);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }
}
