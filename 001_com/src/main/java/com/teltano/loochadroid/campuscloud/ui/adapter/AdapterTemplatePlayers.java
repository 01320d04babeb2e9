/*
 * Binds TelecomUser items into simple player rows with avatar, name, gender icon and area, and
 * opens a preview screen for the tapped player. Each newly inflated row gets its own click
 * listener, which reads the position tag refreshed on every bind and hands it to startPreview.
 * startPreview builds the Intent from that item alone.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class AdapterTemplatePlayers extends ArrayAdapter<TelecomUser> {

	/**
	 * getView always inflates layout_campus_top_ten_players_item, so the layout passed here only
	 * reaches the ArrayAdapter superclass.
	 */
	public AdapterTemplatePlayers(Context context, int layout) {
		super(context, layout);
	}
	
	public AdapterTemplatePlayers(Context context) {
		this(context, R.layout.layout_campus_top_ten_players_item);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlayersViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_players_item, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is rewritten at each bind, so on a recycled row this yields the
					// position currently shown.
					int p = (Integer) v.getTag(R.id.position);
					StatisticsAgentUtil.onEvent(getContext(), "E_22_2_2");
					startPreview(p);
				}
			});

			viewHolder = new PlayersViewHolder();
			viewHolder.avatar = (LoadableImageView)convertView.findViewById(R.id.id_space_message_item_avatar);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_name);
			viewHolder.genderView = (ImageView)convertView.findViewById(R.id.id_campus_top_ten_gender);
			viewHolder.areaView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_school_info);

		}else{
			viewHolder = (PlayersViewHolder)convertView.getTag();
		}
		TelecomUser data = getItem(position);
		if(null!=data){
			// Assumes data.entity is non-null. Only the string "1" picks the boy icon; anything
			// else, including null, picks the girl icon.
			viewHolder.avatar.load(data.entity.avatar);
			viewHolder.nameView.setText(data.entity.name);
			if(String.valueOf(1).equals(data.gender)){
				viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
			}else{
				viewHolder.genderView.setImageResource(R.drawable.ic_girl_red);
			}
			viewHolder.areaView.setText(data.area_name);
		}else{
			// Clears a recycled row when the item at this position is null.
			viewHolder.avatar.load(null);
			viewHolder.nameView.setText("");
			viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
			viewHolder.areaView.setText("");
		}
		convertView.setTag(viewHolder);
		convertView.setTag(R.id.position,position);
		return convertView;
	}

	/**
	 * A null item launches nothing. The activity info extra is the item's own activity_id and the
	 * group id is fixed to "0", unlike the participant screen in AdapterTemplate, which takes both
	 * from adapter state.
	 */
	void startPreview(int position){
		TelecomUser user = getItem(position);
		if(null != user){
			Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
			intent.putExtra("_activities_info", user.activity_id);
			intent.putExtra("userId", user.entity.id);
			intent.putExtra("group_Id", "0");
			intent.putExtra("record_id", user.activity_user_id);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}
	
	private static class PlayersViewHolder{
		LoadableImageView avatar;
		TextView nameView;
		ImageView genderView;
		TextView areaView;
	}
}
