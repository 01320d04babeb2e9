/*
 * Binds TelecomUser contestants into list rows and opens a participant screen when a row is
 * tapped. Each row shows an avatar, name, gender, school or department, song, capped engagement
 * counts, votes and enrollment time. getView inflates each row once, caches its child views in a
 * TemplateViewHolder, and on every bind stores the row position as a tag that onClick reads back.
 * setTemplateInfo supplies the activity, group, template and user type that both the binding and
 * the launched Intent depend on, so it should be called before rows are shown or tapped. setRound
 * sets the round that feeds the promotion icon.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.TemplateContestantControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterTemplate extends ArrayAdapter<TelecomUser> implements View.OnClickListener{

	/**
	 * Adapter-wide round, handed with each item's own level to TemplateContestantControl when the
	 * promotion icon is set; starts at 1.
	 */
	private int round = 1;

	public AdapterTemplate(Context context) {
		super(context, R.layout.layout_campus_learn_pa_item);
	}

	/**
	 * Passing 1 leaves the field untouched, so once another value has been set this method cannot
	 * bring it back to 1.
	 */
	public void setRound(int round){
		if(round != 1){
			this.round = round;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemplateViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered. The listener registered on a
		// new row is the adapter itself, which depends on the position tag refreshed at the end of
		// each bind.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_learn_pa_item, parent, false);
			viewHolder = new TemplateViewHolder();
			viewHolder.avatar = (UserAvatarView)convertView.findViewById(R.id.id_space_message_item_avatar);
			viewHolder.remindView = convertView.findViewById(R.id.id_top_ten_contestant_remind);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_name);
			viewHolder.genderView = (ImageView)convertView.findViewById(R.id.id_campus_top_ten_gender);
			viewHolder.schoolInfoView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_school_info);
			viewHolder.musicNameView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_music_name);
			viewHolder.commentCountView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_comment_count);
			viewHolder.giftCountView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_gift_count);
			viewHolder.shareCountView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_share_count);
			viewHolder.fansCountView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_fans_count);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_desc);
			viewHolder.voteCountView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_vote_count);
			viewHolder.timeView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_time);
			viewHolder.originalFlagView = (TextView) convertView.findViewById(R.id.id_original_flag);
			convertView .setOnClickListener(this);
		}else{
			// A recycled row carries the holder that an earlier bind stored as its tag.
			viewHolder = (TemplateViewHolder)convertView.getTag();
		}
		final TelecomUser data = getItem(position);
		if(null!=data){
			// Builds a CacheUser from the entity's id, name and avatar, which feeds both the
			// avatar view and the displayed name; assumes data.entity is non-null.
			final CacheUser entity = new CacheUser(data.entity.id,data.entity.name,data.entity.avatar);
			viewHolder.avatar.setCacheUser(entity);
			viewHolder.nameView.setText(entity.getDisplayName());
			// Only the string "1" selects the boy icon; any other value, including null, shows the
			// girl icon.
			if(String.valueOf(1).equals(data.gender)){
				viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
			}else{
				viewHolder.genderView.setImageResource(R.drawable.ic_girl_red);
			}
			if(data.isOriginal()){
				viewHolder.originalFlagView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.originalFlagView.setVisibility(View.INVISIBLE);
			}

			// userType comes from setTemplateInfo. A value of 1 shows the department; any other
			// value, including the default 0, shows the school.
			if(userType==1){
				viewHolder.schoolInfoView.setText(data.depart_name);
			}else{
				viewHolder.schoolInfoView.setText(data.school_name);
			}

			viewHolder.musicNameView.setText(FileUtils.getMusicNameNoEx(data.music_name));
			// A non-empty song name takes the visible slot and hides the school info, and an empty
			// one does the reverse; INVISIBLE keeps both views' space in the layout.
			if(!TextUtils.isEmpty(data.music_name)){
				viewHolder.musicNameView.setVisibility(View.VISIBLE);
				viewHolder.schoolInfoView.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.musicNameView.setVisibility(View.INVISIBLE);
				viewHolder.schoolInfoView.setVisibility(View.VISIBLE);

			}
			viewHolder.commentCountView.setText(data.leave_count);
			viewHolder.giftCountView.setText(data.gift_count);
			viewHolder.shareCountView.setText(data.music_share_count);
			viewHolder.fansCountView.setText(data.follow_count);
			int comentCount = ConvertUtil.stringToInt(data.leave_count);
			int giftCount = ConvertUtil.stringToInt(data.gift_count);
			int shareCount = ConvertUtil.stringToInt(data.music_share_count);
			int fansCount = ConvertUtil.stringToInt(data.follow_count);
			String comentStr = getContext().getString(R.string.comment)+" ";
			String giftStr = getContext().getString(R.string.gift)+" ";
			String shareStr = getContext().getString(R.string.share)+" ";
			String fansStr = getContext().getString(R.string.pop)+" ";
			// Counts above 999 collapse to "999+", so 1234 shows as "999+" while 999 shows in
			// full. The label keeps its trailing space so the count reads apart from it.
			setColoredCount(viewHolder.commentCountView,comentStr,comentCount>999?"999+":String.valueOf(comentCount));
			setColoredCount(viewHolder.giftCountView,giftStr,giftCount>999?"999+":String.valueOf(giftCount));
			setColoredCount(viewHolder.shareCountView,shareStr,shareCount >999?"999+":String.valueOf(shareCount));
			setColoredCount(viewHolder.fansCountView,fansStr,fansCount > 999?"999+":String.valueOf(fansCount));
			viewHolder.descView.setText(data.declaration);
			int voteCount = ConvertUtil.stringToInt(data.vote_count);
			String vote = "";
			// Above 9999, the vote count is shown in whole ten-thousands by integer division:
			// 25000 becomes "2" plus the ten_thousand unit, and 19999 becomes "1". Counts of 9999
			// and below show as they are.
			if(voteCount > 9999){
				vote = String.valueOf(voteCount/10000) + getContext().getString(R.string.ten_thousand);
			}else{
				vote = String.valueOf(voteCount);
			}
			viewHolder.voteCountView.setText(getContext().getString(R.string.top_ten_vote_count , vote));
			// A non-positive enroll_time leaves the time blank instead of formatting it.
			if(data.enroll_time > 0){
				viewHolder.timeView.setText(formatTime(data.enroll_time));
			}else{
				viewHolder.timeView.setText("");
			}
	        // The item's own round level is parsed with 1 as the second argument to
	        // ConvertUtil.stringToInt. It is then passed with the adapter round to set the
	        // promotion icon on remindView.
	        int angleLevel = ConvertUtil.stringToInt(data.round, 1);
	        TemplateContestantControl.setPromotionIcon(viewHolder.remindView, angleLevel, round);
		}else{
			// Clears the row so a recycled view does not keep the previous contestant's content.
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
			viewHolder.originalFlagView.setVisibility(View.INVISIBLE);
		}
		// Both tags are rewritten on every bind, so a click on a recycled row resolves to the item
		// now shown in it, not the one it was inflated for.
		convertView.setTag(viewHolder);
		convertView.setTag(R.id.position,position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The position tag is set by getView before the row can be clicked; the event is logged
		// before the launch.
		int p = (Integer) v.getTag(R.id.position);
		StatisticsAgentUtil.onEvent(getContext(), "E_22_1_11");
		startParticipant(p);
	}

	/**
	 * Looks the item up again at click time, and a null item launches nothing. The extras combine
	 * the item's ids with the values from setTemplateInfo, which are null or 0 if that method was
	 * never called.
	 */
	private void startParticipant(int position) {
		TelecomUser data = getItem(position);
		if(null!=data){
			Intent intent = new Intent(getContext(), ActCampusTemplateParticipant.class);
			intent.putExtra("_activities_info", activityInfo);
			intent.putExtra("userId", data.entity.id);
			intent.putExtra("group_Id", groupId);
			intent.putExtra("record_id", data.activity_user_id);
			intent.putExtra("_template", templateId);
			CampusActivityManager.launchIntent(getContext() , intent);
		}

	}

	/**
	 * Set together by setTemplateInfo. activityInfo, groupId and templateId travel only in the
	 * participant Intent, while userType only chooses the school or department text.
	 */
	private String activityInfo;
	private String groupId;
	private int templateId;
	private int userType;

	public void setTemplateInfo(String activityInfo,String groupId,int userType,int templateId){
		this.activityInfo = activityInfo;
		this.groupId = groupId;
		this.templateId = templateId;
		this.userType = userType;
	}

	private SimpleDateFormat dateFormat;

	/**
	 * Formats epoch milliseconds as month-day and 24-hour time in the default locale and time
	 * zone; the formatter is created on first use and reused afterwards.
	 */
	public String formatTime(long time) {
		Date data = new Date(time);
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		}
		return dateFormat.format(data);
	}

	/**
	 * Gives the label one color and the count another, leaving the label's final character (the
	 * trailing space added by getView) out of the first span. For a label of 5 characters
	 * including the space, the first span covers indices 0 through 3 and the count span starts at
	 * index 5.
	 */
	private void setColoredCount(TextView rightTextView , String blackStr,String colorStr){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String message = blackStr + colorStr;
		builder.append(message);
		builder.setSpan(new ForegroundColorSpan(LoochaApplication.getInstance().getResources().getColor(R.color.learn_pa_item_count_text_color)), 0, blackStr.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(LoochaApplication.getInstance().getResources().getColor(R.color.learn_pa_item_count_color)), blackStr.length() , blackStr.length() + colorStr.length() ,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		rightTextView.setText(builder);
	}

	/**
	 * Holds a row's child views so rebinding a recycled row skips findViewById.
	 */
	static class TemplateViewHolder {
		UserAvatarView avatar;
		View remindView;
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
		TextView originalFlagView;
	}
}
