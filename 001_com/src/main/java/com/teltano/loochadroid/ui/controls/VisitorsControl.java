/*
 * List of visitors with PraisedAdapter rows, loaded from URI_VISITORS and updated through
 * URI_VISITORS_UPDATE, with load-more turned off. A refresh shows the loading indicator until the
 * first data arrives. onUpdateDone then hides it, may toast a network error, and passes the update
 * on only when there is data. When a positive visitor count has been set, the header is a text
 * line showing the count in a coloured span.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.PraisedAdapter;

public class VisitorsControl extends AbstractControl {

	private int visitorCount;

	public VisitorsControl(Context context) {
		super(context);
	}

	public VisitorsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_content_loading_control;
	}

	@Override
	public void requestRefresh() {
		// The loading indicator shows only until the first data has arrived.
		if (!dataLoaded) {
			showLoading();
		}
		super.requestRefresh();
	}

	@Override
	protected void onUpdateDone(int result, boolean hasData) {
		// && binds tighter than ||, so this reads (result == 0 && updating) || !hasData. No data
		// always hides loading. The network toast needs data, a negative result, updating and
		// shouldShowErrorToast.
		if (result == 0 && updating || !hasData) {
			hideLoading();
		} else if (result < 0 && updating) {
			if (shouldShowErrorToast()) {
				Toast.makeText(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
			}
			hideLoading();
		}
		if (hasData) {
			// Without data the base update handling is skipped, so only the loading indicator
			// changes.
			super.onUpdateDone(result, hasData);
		}
	}

	public void setVisitorCount(int count) {
		// Only takes effect if set before getHeadView runs.
		this.visitorCount = count;
	}

	@Override
	public View getHeadView() {
		TextView subTitle = null;
		// A count of 0 or less gives a null header; a count of 7 inflates the header and formats
		// it with 7.
		if (visitorCount > 0) {
			subTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_visitor_head, null);
			// The count is wrapped in a font tag and the whole formatted string goes through
			// Html.fromHtml, so any markup in the resource string is parsed as well.
			subTitle.setText(Html.fromHtml(getResources().getString(R.string.str_campus_visitor_count, "<font color=\"#e5b469\">" + visitorCount + "</font>")));
		}
		return subTitle;
	}

	protected PraisedAdapter adapter;

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new PraisedAdapter(getContext());
		}
		return adapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 9000;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_VISITORS;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 9001;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_VISITORS_UPDATE;
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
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
	protected int getEmptyString() {
		return R.string.has_no_visitors;
	}

}
