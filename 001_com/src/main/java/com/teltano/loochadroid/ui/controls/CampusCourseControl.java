/*
 * List of campus courses loaded through the async query on CAMPUS_COURSE_QUERY, with
 * pull-to-refresh turned off. The query arguments are the base arguments followed by the type
 * value "1" and, when set, one extra value.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.CampusCourseAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CampusCourseControl extends AbstractControlPullToRefresh {

	private CampusCourseAdapter adapter;
	private String typeParam = "1";
	private String extraParam;

	public CampusCourseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new CampusCourseAdapter(getContext());
		}
		return adapter;
	}

	@Override
	public void resetSelectionArgs() {
		// Base arguments come first and the type value follows them. extraParam adds one more
		// argument only when it is non-null.
		super.resetSelectionArgs();
		selectionArgs.add(typeParam);
		if (extraParam != null)
			selectionArgs.add(extraParam);
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public int getAsyncQueryToken() {
		return 6300;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.CAMPUS_COURSE_QUERY;
	}
}
