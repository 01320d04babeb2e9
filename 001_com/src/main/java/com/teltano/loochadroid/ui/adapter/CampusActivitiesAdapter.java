package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * The rows of the college activities field (CampusActivitiesControl), read from the _activities
 * rows that CampusActivityProcessor keeps: the name, the dates, the organizer group, the praises
 * and the cover.
 */
public class CampusActivitiesAdapter extends LoadContentAdapter {

	public CampusActivitiesAdapter(Context context) {
		super(context, R.layout.layout_main_activities_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.id_title);
		holder.timeView = (TextView) view.findViewById(R.id.id_time);
		holder.organizersView = (TextView) view.findViewById(R.id.id_organizers);
		holder.careView = (TextView) view.findViewById(R.id.id_care);
		holder.thumbView = (LoadableImageView) view.findViewById(R.id.id_thumb);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.titleView.setText(cursor.getString(cursor.getColumnIndex("_name")));
		holder.timeView.setText(DateUtil.formatDateRange(cursor.getLong(cursor.getColumnIndex("_start_time")),
				cursor.getLong(cursor.getColumnIndex("_end_time"))));
		holder.organizersView.setText(cursor.getString(cursor.getColumnIndex("_community_name")));
		holder.careView.setText(cursor.getString(cursor.getColumnIndex("_praise_count")));
		holder.thumbView.load(cursor.getString(cursor.getColumnIndex("_logo")));
	}

	static class ViewHolder {
		TextView titleView;
		TextView timeView;
		TextView organizersView;
		TextView careView;
		LoadableImageView thumbView;
	}
}
