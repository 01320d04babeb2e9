/*
 * Lists funny-test entries from a cursor. Each row is filled from a CacheFunnyTest parsed from its
 * cursor row: logo, title, praise and comment counts, and a share flag. Tapping a row hands that
 * row's test to FunnyTestPresenter.setSharedTest and then finishes the hosting screen, so the
 * context passed in must be an Activity.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FunnyTestPresenter;
import com.teltano.loochadroid.college.R;

public class AdapterFunnyTestMore extends ResourceCursorAdapter implements
		View.OnClickListener {
	private Context context;

	public AdapterFunnyTestMore(Context context) {
		// Starts with no cursor and with automatic requery off; rows appear only after a cursor is
		// supplied to the adapter.
		super(context, R.layout.layout_funny_test_more_item, null, false);
		this.context = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View newView = super.newView(context, cursor, parent);
		// A freshly inflated view has no tag, so the holder is built and the click listener is
		// attached once for each view.
		FunnyTestViewHolder holder = (FunnyTestViewHolder) newView.getTag();
		if (holder == null) {
			holder = new FunnyTestViewHolder();
			newView.setTag(holder);
			holder.avatar = (UserAvatarView) newView
					.findViewById(R.id.id_funny_test_item_logo);
			holder.content = (TextView) newView
					.findViewById(R.id.id_test_message_content);
			holder.praiseCount = (TextView) newView
					.findViewById(R.id.id_funny_test_count);
			holder.commentCount = (TextView) newView
					.findViewById(R.id.id_funny_test_comment_count);
			holder.shareFlag = (TextView) newView
					.findViewById(R.id.id_funny_test_share_flag);
			newView.setOnClickListener(this);
		}
		return newView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CacheFunnyTest cacheFunnyTest = new CacheFunnyTest();
		cacheFunnyTest.fromCursor(cursor);
		FunnyTestViewHolder fVH = (FunnyTestViewHolder) view.getTag();
		// A row without a holder is left as it is.
		if (fVH == null)
			return;
		CacheFunnyTest.FunnyTestContent contentObj = cacheFunnyTest
				.getMessage_content();
		CacheRealtimeInfo realtime = cacheFunnyTest.getRealtime_info();
		fVH.avatar.setAvatar(contentObj.logo);
		fVH.content.setText(contentObj.message_title);
		fVH.praiseCount.setText(context.getString(R.string.campus_count_test,
				String.valueOf(realtime.getCommended_count())));
		fVH.commentCount.setText(context.getString(
				R.string.campus_count_comment,
				String.valueOf(realtime.getComment_count())));
		// The share label is shown only when the realtime info marks the test as shared.
		if (!cacheFunnyTest.getRealtime_info().isShared())
			fVH.shareFlag.setVisibility(View.GONE);
		else
			fVH.shareFlag.setVisibility(View.VISIBLE);
		// Stores the bound test on the row, so onClick reads the test of the row the view
		// currently shows rather than an older one.
		view.setTag(R.id.id_cache, cacheFunnyTest);
	}

	static class FunnyTestViewHolder {
		UserAvatarView avatar;
		TextView content;
		TextView commentCount;
		TextView praiseCount;
		TextView shareFlag;
	}

	@Override
	public void onClick(View v) {
		// Reads the test stored by bindView; the cast of the context below fails if the adapter
		// was not created with an Activity.
		CacheFunnyTest cacheFunnyTest = (CacheFunnyTest) v
				.getTag(R.id.id_cache);
		FunnyTestPresenter.setSharedTest(cacheFunnyTest);
		((Activity)context).finish();
	}
}
