package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The rows of the rush pair's lists: a user's name, and their school and department, read from
 * the pair rows (_name, _school_name, _depart_name).
 */
public class CompletePairAdapter extends LoadContentAdapter {

	public CompletePairAdapter(Context context) {
		this(context, android.R.layout.simple_list_item_2);
	}

	protected CompletePairAdapter(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("_name")));
		String school = cursor.getString(cursor.getColumnIndex("_school_name"));
		String depart = cursor.getString(cursor.getColumnIndex("_depart_name"));
		((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(depart) ? school : school + " " + depart);
	}
}
