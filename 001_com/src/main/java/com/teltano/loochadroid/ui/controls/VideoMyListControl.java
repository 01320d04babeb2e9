/*
 * Pull-to-refresh list of the user's own videos, queried from URI_MY_VIDEOS with token 5107 and
 * updated through URI_MY_VIDEOS_UPDATE with token 5108. Auto loading is turned off.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.VideoMyListAdapter;

public class VideoMyListControl extends AbstractControlPullToRefresh {

	private VideoMyListAdapter adapter;
	private String channelId;

	public VideoMyListControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		// The channel id is copied only when the adapter is created, so setMyChannelId must be
		// called before the first getLoadContentAdapter call; a later change does not reach the
		// adapter.
		if (adapter == null) {
			adapter = new VideoMyListAdapter(getContext());
			adapter.setChannelId(channelId);
		}
		return adapter;
	}

	@Override
	protected int getDividerHeight() {
		return 4;
	}

	@Override
	public int getAsyncQueryToken() {
		return 5107;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_MY_VIDEOS;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 5108;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_MY_VIDEOS_UPDATE;
	}
	
	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	public void setMyChannelId(String channel_id) {
		this.channelId = channel_id;
	}
}
