/*
 * Shows contest participants, each a TelecomUser, as rows of an ArrayAdapter. getView fills each
 * row with avatar, gender, school or department line, song name, capped counters, vote total,
 * enroll time and a round reminder, and tags the row with its position. A click reads that
 * position back and opens the participant screen. The screen receives the participant's ids plus
 * the activity info, group id and template id given earlier to setActivityInfo. setRound and
 * setActivityInfo fill state that later binds and clicks read; before they are called, those
 * fields are null or zero.
 */
package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.TemplateContestantControl;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterTemplate extends ArrayAdapter<TelecomUser> implements View.OnClickListener {
    private String activitiesInfo;
    private String groupId;
    /**
     * Sent as _template when a participant is opened.
     */
    private int templateId;
    /**
     * The contest's current round, compared with each participant's round in
     * TemplateContestantControl.showRemind; 0 until setRound is called.
     */
    private int currentRound;
    /**
     * 1 shows department names on the school line; any other value, including the default 0, shows
     * school names.
     */
    private int displayType;
    /**
     * Created by the first formatTime call and reused for every row after that.
     */
    private SimpleDateFormat dateFormat;

    public void setRound(int round) {
        currentRound = round;
    }

    public AdapterTemplate(Context context) {
        // The superclass gets this layout id, but getView inflates the layout itself and never
        // calls super.getView.
        super(context, R.layout.layout_campus_learn_pa_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated against parent without attaching it, so the root keeps its layout
            // parameters.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_learn_pa_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_space_message_item_avatar);
            viewHolder.divider = convertView.findViewById(R.id.id_top_ten_contestant_remind);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_name);
            viewHolder.genderView = (ImageView) convertView.findViewById(R.id.id_campus_top_ten_gender);
            viewHolder.schoolInfoView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_school_info);
            viewHolder.musicNameView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_music_name);
            viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_comment_count);
            viewHolder.giftCountView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_gift_count);
            viewHolder.shareCountView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_share_count);
            viewHolder.fansCountView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_fans_count);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_desc);
            viewHolder.voteCountView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_vote_count);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_time);

            // Clicks are resolved through the position tag set at the end of getView, so one
            // listener per new view is enough.
            convertView.setOnClickListener(this);

        } else {
            // getView sets the holder tag at the end of every call, so a recycled view already
            // carries it.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An ArrayAdapter can hold null items; those rows are blanked in the else branch instead
        // of bound.
        TelecomUser data = getItem(position);
        if (data != null) {
            CacheUser cacheUser = new CacheUser(data.entity.getId(), data.entity.getName(), data.entity.getAvatar());
            viewHolder.avatar.setCacheUser(cacheUser);
            viewHolder.nameView.setText(cacheUser.getDisplayName());

            // Only the string "1" gets the boy icon; every other value, null included, gets the
            // girl icon.
            if (String.valueOf(1).equals(data.gender)) {
                viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
            } else {
                viewHolder.genderView.setImageResource(R.drawable.ic_girl_red);
            }

            if (displayType == 1) {
                viewHolder.schoolInfoView.setText(data.depart_name);
            } else {
                viewHolder.schoolInfoView.setText(data.school_name);
            }

            // The displayed name comes from FileUtils.getMusicNameNoEx, but visibility below is
            // decided on the raw music_name.
            String music = FileUtils.getMusicNameNoEx(data.music_name);

            viewHolder.musicNameView.setText(music);

            // Song name and school line share one slot: a non-empty music_name shows the song and
            // hides the school line, otherwise the reverse, both using INVISIBLE so the layout
            // does not shift.
            if (!TextUtils.isEmpty(data.music_name)) {
                viewHolder.musicNameView.setVisibility(View.VISIBLE);
                viewHolder.schoolInfoView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.musicNameView.setVisibility(View.INVISIBLE);
                viewHolder.schoolInfoView.setVisibility(View.VISIBLE);
            }

            // These raw texts are replaced just below by setCountText with capped, styled values.
            viewHolder.commentCountView.setText(data.leave_count);
            viewHolder.giftCountView.setText(data.gift_count);
            viewHolder.shareCountView.setText(data.music_share_count);
            viewHolder.fansCountView.setText(data.follow_count);

            int commentCount = DensityUtil.parseInt(data.leave_count);
            int giftCount = DensityUtil.parseInt(data.gift_count);
            int shareCount = DensityUtil.parseInt(data.music_share_count);
            int fansCount = DensityUtil.parseInt(data.follow_count);

            // Counts above 999 show as 999+, so 1500 displays 999+ while 999 stays 999.
            setCountText(viewHolder.commentCountView, getContext().getString(R.string.comment) + " ", commentCount <= 999 ? String.valueOf(commentCount) : "999+");
            setCountText(viewHolder.giftCountView, getContext().getString(R.string.gift) + " ", giftCount <= 999 ? String.valueOf(giftCount) : "999+");
            setCountText(viewHolder.shareCountView, getContext().getString(R.string.share) + " ", shareCount <= 999 ? String.valueOf(shareCount) : "999+");
            setCountText(viewHolder.fansCountView, getContext().getString(R.string.pop) + " ", fansCount <= 999 ? String.valueOf(fansCount) : "999+");

            viewHolder.descView.setText(data.declaration);

            int voteCount = DensityUtil.parseInt(data.vote_count);
            String voteText = String.valueOf(voteCount);
            // Votes above 9999 are shown in ten-thousands by integer division: 25000 becomes 2
            // followed by the ten_thousand string, while 9999 is shown as is.
            voteText = voteCount > 9999 ? String.valueOf(voteCount / 10000) + getContext().getString(R.string.ten_thousand) : voteText;
            viewHolder.voteCountView.setText(getContext().getString(R.string.top_ten_vote_count, voteText));

            // When enroll_time is 0 or less, the time text is cleared.
            if (data.enroll_time > 0) {
                viewHolder.timeView.setText(formatTime(data.enroll_time));
            } else {
                viewHolder.timeView.setText("");
            }
            // Parses the round string, passing 1 as the second argument, and lets showRemind
            // update the reminder view from it and currentRound.
            int round = DensityUtil.parseInt(data.round, 1);
            TemplateContestantControl.showRemind(viewHolder.divider, round, currentRound);
        } else {
            // For a null item every field is cleared and the gender icon reset, so a recycled row
            // shows no leftover data.
            viewHolder.avatar.setAvatar(null);
            viewHolder.avatar.setCacheUser(null);
            viewHolder.nameView.setText("");
            viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
            viewHolder.schoolInfoView.setText("");
            viewHolder.musicNameView.setText("");
            viewHolder.commentCountView.setText("");
            viewHolder.giftCountView.setText("");
            viewHolder.shareCountView.setText("");
            viewHolder.fansCountView.setText("");
            viewHolder.descView.setText("");
            viewHolder.voteCountView.setText("");
            viewHolder.timeView.setText("");
        }


        // Set after binding, for new and recycled views alike; onClick reads the position tag, so
        // it has to be refreshed on every bind.
        convertView.setTag(viewHolder);
        convertView.setTag(R.id.position, position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the position stored in getView; openParticipant does nothing when the item at
        // that position is null.
        int position = (Integer) v.getTag(R.id.position);
        openParticipant(position);
    }

    private void openParticipant(int position) {
        // Looked up at click time, so the participant is whatever the adapter holds at that
        // position now.
        TelecomUser telecomUser = getItem(position);

        if (telecomUser != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplateParticipant.class);
            intent.putExtra("_activities_info", activitiesInfo);
            intent.putExtra("userId", telecomUser.entity.getId());
            intent.putExtra("group_Id", groupId);
            intent.putExtra("record_id", telecomUser.activity_user_id);
            intent.putExtra("_template", templateId);
            getContext().startActivity(intent);
        }
    }

    /**
     * Stores what openParticipant sends and the displayType read by getView; it triggers no
     * refresh, so rows already drawn keep their school text until they are bound again.
     */
    public void setActivityInfo(String activitiesInfo, String groupId, int displayType, int templateId) {
        this.activitiesInfo = activitiesInfo;
        this.groupId = groupId;
        this.templateId = templateId;
        this.displayType = displayType;
    }

    private class ViewHolder {
        UserAvatarView avatar;
        View divider;
        TextView nameView;
        ImageView genderView;
        TextView schoolInfoView;

        TextView musicNameView;
        TextView commentCountView;
        TextView giftCountView;
        TextView shareCountView;
        TextView fansCountView;
        TextView descView;
        TextView voteCountView;

        TextView timeView;
    }

    /**
     * Treats time as epoch milliseconds, as Date(long) does, and formats it as month-day
     * hour:minute with no year, using the default locale and time zone.
     */
    public String formatTime(long time) {
        Date date = new Date(time);
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        return dateFormat.format(date);
    }

    /**
     * Colors the label and the number separately. For a prefix of six characters ending in a space
     * and the value 999+, the label color covers 0 to 5 (the five label characters, leaving the
     * space uncolored), and the count color covers 6 to 10. Both spans are EXCLUSIVE_INCLUSIVE, so
     * text inserted at either span's end would take that span's color.
     */
    private void setCountText(TextView textView, String prefix, String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(prefix + value);
        ssb.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().
                        getColor(R.color.learn_pa_item_count_text_color)),
                0,
                prefix.length() - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ssb.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().
                        getColor(R.color.learn_pa_item_count_color)),
                prefix.length(),
                prefix.length() + value.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(ssb);
    }

}
