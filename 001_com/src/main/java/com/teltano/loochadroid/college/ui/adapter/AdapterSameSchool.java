/*
 * Feeds a list view with recommended students. addStudents fills or replaces the backing list and
 * refreshes it, and getView binds each row from its RecommendStudent through a ViewHolder.
 * bindReason picks the badge text and style from the student's numeric type code. Each bound row
 * carries a CacheUser under the id_avatar tag, and the adapter's shared onClick reads that tag to
 * open the user's simple profile.
 */
package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterSameSchool extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Public and mutable; getCount, getItem and getView read it directly, so outside edits only
     * show after notifyDataSetChanged.
     */
    public List<RecommendStudent> recommendStudents;

    public AdapterSameSchool(Context context) {
        this.context = context;
        recommendStudents = new ArrayList<RecommendStudent>();
    }

    /**
     * Null or empty input is ignored, so an empty list with append false does not clear the old
     * rows. Otherwise append true adds at the end and false replaces the contents, followed by one
     * refresh.
     */
    public void addStudents(List<RecommendStudent> addedStudents , boolean append){
        if(addedStudents != null && !addedStudents.isEmpty()){
            if(append){
                recommendStudents.addAll(addedStudents);
            }else{
                recommendStudents.clear();
                recommendStudents.addAll(addedStudents);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return recommendStudents.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_loocha_friends_recommend_item,null);

            viewHolder = new ViewHolder();

            viewHolder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_title);
            viewHolder.reasonView = (TextView) convertView.findViewById(R.id.id_campus_friend_recommend_item_reason);
            viewHolder.genderView = (ImageView) convertView.findViewById(R.id.id_gender);

            viewHolder.divider = convertView.findViewById(R.id.id_divider_1);
            // Set once at inflation and never hidden later, so recycled rows keep the divider
            // visible.
            viewHolder.divider.setVisibility(View.VISIBLE);

            // The listener is attached once per new view; which user it opens comes from the tag
            // refreshed on each bind below.
            convertView.setOnClickListener(this);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendStudent recommendStudent = (RecommendStudent) getItem(position);

        // Built from id, name and avatar only; the same object feeds the avatar view and the click
        // tag.
        CacheUser cacheUser = new CacheUser(recommendStudent.getId(),recommendStudent.getName(),recommendStudent.getAvatar());
        viewHolder.avatar.setCacheUser(cacheUser);

        viewHolder.nameView.setText(recommendStudent.getName());

        // The gender string is parsed with DensityUtil.parseInt: 1 picks the boy icon, 2 the girl
        // icon, and any other result also gets the girl icon.
        if(1 == DensityUtil.parseInt(recommendStudent.gender)){
            viewHolder.genderView.setImageResource(R.drawable.ic_boy_near_by);
        }else if(2 == DensityUtil.parseInt(recommendStudent.gender)){
            viewHolder.genderView.setImageResource(R.drawable.ic_girl_near_by);
        }else{
            viewHolder.genderView.setImageResource(R.drawable.ic_girl_near_by);
        }

        viewHolder.titleView.setText(recommendStudent.school_name);

        // The common-friend count arrives as a string and is parsed here; bindReason uses it only
        // for type 2.
        bindReason(viewHolder.reasonView, recommendStudent.type, DensityUtil.parseInt(recommendStudent.count));

        // Replaced on every bind, so a recycled row opens the student it now shows, not the one it
        // was first built for.
        convertView.setTag(R.id.id_avatar, cacheUser);

        return convertView;
    }

    /**
     * Maps the type code to badge text, color and background. Code 1 sets friend_contact, code 2
     * sets friend_common_count formatted with count, and codes 1 and 2 both use plain_text color
     * with no background. Codes 3, 4 and 5 set the school, college and city strings in white over
     * their own backgrounds. For example, reason "2" with count 3 shows friend_common_count filled
     * with 3. A non-empty reason goes through Integer.parseInt, so it has to be a numeric string.
     */
    public void bindReason(TextView reasonView, String reason, int count) {
        if (TextUtils.isEmpty(reason)) {
            reasonView.setText("");
            reasonView.setBackgroundDrawable(null);
        } else {
            switch (Integer.parseInt(reason)) {
                case 1:
                    reasonView.setText(context.getResources().getString(R.string.friend_contact));
                    reasonView.setTextColor(context.getResources().getColor(R.color.plain_text));
                    reasonView.setBackgroundDrawable(null);
                    break;
                case 2:
                    reasonView.setText(context.getResources().getString(R.string.friend_common_count,count));
                    reasonView.setTextColor(context.getResources().getColor(R.color.plain_text));
                    reasonView.setBackgroundDrawable(null);
                    break;
                case 3:
                    reasonView.setText(R.string.str_campus_recommend_school);
                    reasonView.setTextColor(context.getResources().getColor(android.R.color.white));
                    reasonView.setBackgroundResource(R.drawable.bg_message_unread_new);
                    break;
                case 4:
                    reasonView.setText(R.string.str_campus_recommend_college);
                    reasonView.setTextColor(context.getResources().getColor(android.R.color.white));
                    reasonView.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_college);
                    break;
                case 5:
                    reasonView.setText(R.string.str_campus_recommend_city);
                    reasonView.setTextColor(context.getResources().getColor(android.R.color.white));
                    reasonView.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_townee);
                    break;
                default:
                    // Only text and background are cleared; any color set by an earlier bind stays
                    // on the recycled view.
                    reasonView.setText("");
                    reasonView.setBackgroundDrawable(null);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the tag set in getView; a view without it ignores the click.
        CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_avatar);
        if (null != cacheUser) {
            Intent intent = new Intent(context, ActSimpleProfile.class);
            intent.putExtra("cache_user", cacheUser);
            CampusActivityManager.launchIntent(context, intent);
        }
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        public UserAvatarView avatar;
        public TextView nameView;
        public ImageView genderView;
        public TextView titleView;
        public TextView reasonView;
        public View divider;
    }
}
