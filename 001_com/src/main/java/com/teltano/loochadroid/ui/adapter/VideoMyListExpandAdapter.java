package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.processor.schedule.ProcessorManager;

/**
 * The user's videos as the groups of an expandable list, each with the times that the channel's
 * schedule (ProcessorManager) plays it as its children. A tap on a video goes to the item click
 * listener, with the group's position and whether it is open as the row's tags.
 */
public class VideoMyListExpandAdapter extends AbstractLoochaExpandAdapter {

	private View.OnClickListener itemClickListener;
	private String channelId;

	/** A change of the videos makes the control query them again. */
	private final ContentObserver changeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			if (control != null) {
				control.onDataChanged();
			}
		}
	};

	public VideoMyListExpandAdapter(Context context) {
		super(context);
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/** The list comes into view: the control queries the videos. */
	@Override
	public void onResume() {
		if (control != null) {
			control.onActivated();
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		if (cursor != null) {
			cursor.registerContentObserver(changeObserver);
		}
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		return ProcessorManager.getInstance().querySchedules(channelId, groupCursor.getString(groupCursor.getColumnIndex("_video_id")));
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.campus_video_my_list_group_item, parent, false);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		((TextView) view.findViewById(R.id.id_campus_video_name)).setText(cursor.getString(cursor.getColumnIndex("_name")));
		view.setTag(R.id.position, cursor.getPosition());
		view.setTag(R.id.isExpanded, isExpanded);
		view.setOnClickListener(itemClickListener);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.campus_video_my_list_child_item, parent, false);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		long start = cursor.getLong(cursor.getColumnIndex("_start_time"));
		long end = cursor.getLong(cursor.getColumnIndex("_end_time"));
		((TextView) view.findViewById(R.id.id_campus_video_name_time)).setText(
				DateFormat.format("yyyy-MM-dd HH:mm", start) + " - " + DateFormat.format("HH:mm", end));
	}
}
