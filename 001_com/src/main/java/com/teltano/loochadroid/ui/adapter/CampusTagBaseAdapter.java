package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

/**
 * Tags from a cursor with a "_tag" column, one text row each. A subclass may bring its own row
 * layout; the row shows the tag in its id_group_tag_name text.
 */
public class CampusTagBaseAdapter extends LoadContentAdapter {

	public CampusTagBaseAdapter(Context context) {
		this(context, R.layout.layout_group_detail_tags_item);
	}

	public CampusTagBaseAdapter(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tagView = (TextView) view.findViewById(R.id.id_group_tag_name);
		if (tagView != null) {
			tagView.setText(cursor.getString(cursor.getColumnIndex("_tag")));
		}
	}
}
