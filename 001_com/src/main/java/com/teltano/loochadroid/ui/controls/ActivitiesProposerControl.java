package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ListView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.ActivitiesAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

/**
 * Abstract load-more list of activities. It fetches through the activities update URI and reads
 * back through the activities query URI, each paired with its own token. It draws rows with a
 * divider of height 2.
 */
public abstract class ActivitiesProposerControl extends AbstractControlLoadMore {

	private String queryText = "";
	private String filterText = "";
	
	/**
	 * This is separate from the inherited contentAdapter that the load-more scroll check reads.
	 * getLoadContentAdapter builds a new adapter on each call and keeps only the latest one here.
	 */
	private ActivitiesAdapter contentAdapter;

	public ActivitiesProposerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		contentAdapter = new ActivitiesAdapter(getContext());
		return contentAdapter;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 82104;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.ACTIVITIES_UPDATE_URI;
	}

	@Override
	public int getAsyncQueryToken() {
		return 82004;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.ACTIVITIES_QUERY_URI;
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}

	@Override
	protected ListView getListView() {
		return super.getListView();
	}

}
