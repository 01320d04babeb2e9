/*
 * Pull-to-refresh list of a video channel's schedule, queried from URI_VIDEO_SCHEDULE and updated
 * through URI_VIDEO_SCHEDULE_UPDATE. Each reset of the selection arguments appends the channel id
 * and the current time from SntpTimeService, so setChannelId must be called before any load. Auto
 * loading is off and error toasts are enabled.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.adapter.VideoScheduleAdapter;

public class VideoScheduleControl extends AbstractControlPullToRefresh {

	private VideoScheduleAdapter adapter;
	private String channelId;

	public VideoScheduleControl(Context context) {
		super(context);
	}
	public VideoScheduleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public VideoScheduleAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new VideoScheduleAdapter(getContext());
		}
		return adapter;
	}
	@Override
	public int getAsyncQueryToken() {
		return 5109;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_VIDEO_SCHEDULE;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 5110;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_VIDEO_SCHEDULE_UPDATE;
	}
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		selectionArgs.add(channelId);
		// The time is read on every reset, so each query carries the current value as a decimal
		// string rather than one fixed when the control was created.
		selectionArgs.add(String.valueOf(SntpTimeService.getInstance().getTime()));
	}
	
	public void setChannelId(String channelId){
		this.channelId = channelId;
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}
	
	@Override
	protected Drawable getDividerDrawable() {
		return (getContext().getResources().getDrawable(R.drawable.sc_space_message_divider));
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	public boolean shouldShowErrorToast() {
		return true;
	}

}
