package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * Groups found by a search, a tag or an owner, shown in the rows of the group list.
 */
public class GroupSearchAdapter extends AdapterGroups {

	public GroupSearchAdapter(Context context) {
		super(context);
	}
}
