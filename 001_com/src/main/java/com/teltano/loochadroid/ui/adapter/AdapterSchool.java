/*
 * Shows school names from a cursor. The super constructor receives the school row layout, newView
 * stores the row's name TextView in a SchoolViewHolder set as the view tag, and bindView reads
 * that holder back to write the _name column, so bindView relies on newView having tagged the same
 * row.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class AdapterSchool extends LoadContentAdapter{

	public AdapterSchool(Context mContext) {
		super(mContext , R.layout.layout_loocha_school_item);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View mContent = super.newView(context, cursor, parent);
		SchoolViewHolder mHolder = new SchoolViewHolder();
		mHolder.nameView = (TextView) mContent.findViewById(R.id.id_loocha_item_name);
		
		mContent.setTag(mHolder);
		return mContent;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SchoolViewHolder mHolder = (SchoolViewHolder) view.getTag();
		String schoolName = cursor.getString(cursor.getColumnIndex("_name"));
		// Records the cursor row index under a separate tag key, leaving the holder tag intact.
		view.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
		mHolder.nameView.setText(schoolName);
	}

	static class SchoolViewHolder{
		public TextView nameView;
	}
}
