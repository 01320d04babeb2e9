/*
 * Shows TelecomUser entries as popup list rows: avatar, name, gender icon, school or department or
 * music name, declaration, a rank badge and a count label. Tapping a row opens
 * ActCampusTemplatePre for that entry. getView lets ArrayAdapter inflate or reuse the row and
 * keeps its child views in a TemplatePopViewHolder stored as the row's default tag. It also stores
 * the row position under a second tag key, which onClick reads back. displayMode decides which
 * text, which count and which label appear, so callers set it before the list draws.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

/**
 * One instance serves as the click listener for every row it creates, so click handling depends on
 * the position tag written in getView.
 */
public class AdapterTemplatePop extends ArrayAdapter<TelecomUser> implements View.OnClickListener {
    private int rankStyle;
    /**
     * Modes 0, 1 and 2 have their own branches in getView; any other value leaves rank and vote
     * views as the recycled row had them and uses the "get count" label.
     */
    protected int displayMode = 0;

    public AdapterTemplatePop(Context context) {
        // The third argument names the TextView that ArrayAdapter fills with the item's
        // toString(); getView later overwrites that view with the music name.
        super(context, R.layout.layout_campus_learn_pa_pop_item, R.id.id_campus_top_ten_music_name);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setRankStyle(int rankStyle) {
        this.rankStyle = rankStyle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates a new row or reuses convertView, and fills the music-name
        // TextView before any of the binding below.
        View view = super.getView(position, convertView, parent);
        // A null tag means a freshly inflated row; reused rows keep the holder and listener they
        // were given the first time.
        TemplatePopViewHolder templateViewHolder = (TemplatePopViewHolder) view.getTag();
        if (templateViewHolder == null) {
            templateViewHolder = new TemplatePopViewHolder();
            templateViewHolder.avatar = (UserAvatarView) view.findViewById(R.id.id_space_message_item_avatar);
            templateViewHolder.remindView = view.findViewById(R.id.id_top_ten_contestant_remind);
            templateViewHolder.nameText = (TextView) view.findViewById(R.id.id_campus_top_ten_name);
            templateViewHolder.genderIcon = (ImageView) view.findViewById(R.id.id_campus_top_ten_gender);
            templateViewHolder.schoolText = (TextView) view.findViewById(R.id.id_campus_top_ten_school_info);
            templateViewHolder.musicText = (TextView) view.findViewById(R.id.id_campus_top_ten_music_name);
            templateViewHolder.descText = (TextView) view.findViewById(R.id.id_campus_top_ten_desc);
            templateViewHolder.rankText = (TextView) view.findViewById(R.id.id_campus_top_ten_rank);
            templateViewHolder.voteCountText = (TextView) view.findViewById(R.id.id_campus_top_ten_vote_count);
            // The listener is attached once per inflated row, not once per bind, and finds its
            // item through the position tag set further down.
            view.setOnClickListener(this);
            view.setTag(templateViewHolder);
        }
        // This count view is not cached in the holder, so it is looked up on every bind.
        final TextView activityCount = (TextView) view.findViewById(R.id.id_campus_activity_pop_cout);
        // The vote-count view is hidden in both branches; only the rank badge differs between
        // modes 0/2 and mode 1.
        if (displayMode == 0 || displayMode == 2) {
            templateViewHolder.rankText.setVisibility(View.VISIBLE);
            templateViewHolder.voteCountText.setVisibility(View.GONE);
        } else if (displayMode == 1) {
            templateViewHolder.rankText.setVisibility(View.GONE);
            templateViewHolder.voteCountText.setVisibility(View.GONE);
        }

        final TelecomUser item = getItem(position);
        if (item != null) {
            // Reads id, name and avatar through item.entity, so a non-null item is expected to
            // carry a non-null entity.
            CacheUser entity = new CacheUser(item.entity.id, item.entity.name, item.entity.avatar);
            templateViewHolder.avatar.setCacheUser(entity);

            String name = entity.getDisplayName();
            // Names over seven characters are cut: "abcdefghij" becomes "abcdefg...".
            if (name.length() > 7) {
                name = name.substring(0, 7) + "...";
            }
            templateViewHolder.nameText.setText(name);

            // Only the string "1" selects the boy icon; every other value, null included, selects
            // the girl icon.
            if (String.valueOf(1).equals(item.gender)) {//男
                templateViewHolder.genderIcon.setImageResource(R.drawable.ic_boy_blue);
            } else {
                templateViewHolder.genderIcon.setImageResource(R.drawable.ic_girl_red);
            }

            if (displayMode == 0 || displayMode == 2) {
                templateViewHolder.schoolText.setText(item.school_name);
            } else if (displayMode == 1) {
                templateViewHolder.schoolText.setText(item.depart_name);
            }
            templateViewHolder.musicText.setText(FileUtils.getMusicNameNoEx(item.music_name));

            // The music line and the school line share the row: a non-empty music name hides the
            // school or department text.
            if (!TextUtils.isEmpty(item.music_name)) {
                templateViewHolder.musicText.setVisibility(View.VISIBLE);
                templateViewHolder.schoolText.setVisibility(View.GONE);
            } else {
                templateViewHolder.musicText.setVisibility(View.GONE);
                templateViewHolder.schoolText.setVisibility(View.VISIBLE);
            }

            templateViewHolder.descText.setText(item.declaration);

            // This value is replaced for every non-null item by the labelled count set in the
            // block after the rank badge.
            activityCount.setText(item.follow_count);

            // Values of 10000 and up are shown in units of ten thousand with integer division. For
            // example, 23456 becomes "2" plus the ten_thousand string, while 9999 stays "9999".
            int voteCountInt = ConvertUtil.stringToInt(item.vote_count);
            String votecount = String.valueOf(voteCountInt);
            if (voteCountInt > 9999) {
                votecount = String.valueOf(voteCountInt / 10000)
                        + getContext().getString(R.string.ten_thousand);
            }

            templateViewHolder.voteCountText.setText(getContext().getString(R.string.top_ten_vote_count, votecount));
            ConvertUtil.stringToInt(item.round, 1);
            // The remind view is hidden for every non-null item, and left untouched for a null
            // one.
            templateViewHolder.remindView.setVisibility(View.GONE);

        } else {
            // A recycled row may still show the previous user, so every field is cleared and the
            // gender icon is reset to the boy icon.
            templateViewHolder.avatar.setAvatar(null);
            templateViewHolder.avatar.setCacheUser(null);
            templateViewHolder.nameText.setText("");
            templateViewHolder.genderIcon.setImageResource(R.drawable.ic_boy_blue);
            templateViewHolder.schoolText.setText("");
            templateViewHolder.musicText.setText("");
            templateViewHolder.descText.setText("");
        }

        // The rank comes from the list position alone. Position 0 shows "1" on blue, 1 shows
        // orange, 2 shows red, and all later positions show gray.
        templateViewHolder.rankText.setText(String.valueOf(position + 1));
        switch (position) {
            case 0:
                templateViewHolder.rankText.setBackgroundResource(R.drawable.bg_right_corner_blue);
                break;
            case 1:
                templateViewHolder.rankText.setBackgroundResource(R.drawable.bg_right_corner_orange);
                break;
            case 2:
                templateViewHolder.rankText.setBackgroundResource(R.drawable.bg_right_corner_red);
                break;
            default:
                templateViewHolder.rankText.setBackgroundResource(R.drawable.bg_right_corner_gray);
                break;
        }

        view.setTag(templateViewHolder);
        // onClick reads this tag back and casts it to Integer, so it must be written on every
        // bind, not only when the holder is created.
        view.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        if (item != null) {
            // This runs after the mode-based text above, so a non-null item ends with depart_name
            // in mode 1 and school_name otherwise, or "" when that is empty.
            String name = displayMode == 1 ? item.depart_name : item.school_name;
            templateViewHolder.schoolText.setText(TextUtils.isEmpty(name) ? "" : name);

            // Modes 0 and 1 show vote_count with the vote tip label, mode 2 shows follow_count
            // with the fans label, and any other mode shows vote_count with the get-count label.
            int labelRes;
            String countStr = item.vote_count;
            if (displayMode == 0) {
                labelRes = R.string.learn_pa_vote_count_tip;
            } else if (displayMode == 1) {
                labelRes = R.string.learn_pa_vote_count_tip;
            } else if (displayMode == 2) {
                countStr = item.follow_count;
                labelRes = R.string.learn_pa_fans_count;
            } else {
                labelRes = R.string.learn_pa_get_count;
            }
            // An empty or null count string shows the label followed by " 0".
            if (TextUtils.isEmpty(countStr)) {
                activityCount.setText(getContext().getString(labelRes) + " 0");
            } else {

                int count = ConvertUtil.stringToInt(countStr);
                String maxstr;
                // Counts are capped for display: "999" shows as 999, "1500" shows as "999+".
                if (count <= 999) {
                    maxstr = String.valueOf(count);
                } else {
                    maxstr = "999+";
                }
                activityCount.setText(getContext().getString(labelRes) + " " + maxstr);
            }
        }
        return view;
    }

    /**
     * Passes the item's activity_id as "_activities_info" and its entity id as "userId". A null
     * item starts nothing.
     */
    private void openActivityDetail(int position) {
        final TelecomUser item = getItem(position);
        if (item != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
            intent.putExtra("_activities_info", item.activity_id);
            intent.putExtra("userId", item.entity.id);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The cast unboxes the tag set in getView; a view without that tag would throw here.
        int position = (Integer) view.getTag(com.teltano.loochadroid.vr.R.id.position);
        // The statistics event is logged before the detail screen is launched.
        StatisticsAgentUtil.onEvent(getContext(), "E_22_10_1");
        openActivityDetail(position);
    }

    /**
     * Filled once per inflated row and reused on every later bind of that row.
     */
    public static class TemplatePopViewHolder {
        public UserAvatarView avatar;
        public View remindView;
        public TextView nameText;
        public ImageView genderIcon;
        public TextView schoolText;
        public TextView musicText;
        public TextView descText;
        public TextView rankText;
        public TextView voteCountText;
    }
}
