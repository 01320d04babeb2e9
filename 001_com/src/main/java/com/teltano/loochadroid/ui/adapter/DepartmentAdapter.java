package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * Departments of a school, shown by name in the rows of the school list.
 */
public class DepartmentAdapter extends AdapterSchool {

	public DepartmentAdapter(Context context) {
		super(context);
	}
}
