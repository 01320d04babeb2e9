package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Groups found by a search, a tag or an owner, shown in the rows of the group list. Type 1 picks
 * one (the organizers of an activity): the tapped group goes back to the caller as "group".
 */
public class GroupSearchAdapter extends AdapterGroups {

	public GroupSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public void onGroupClicked(int position) {
		Cursor cursor = getCursor();
		if (type == 1 && getHostContext() instanceof Activity && cursor.moveToPosition(position)) {
			Activity activity = (Activity) getHostContext();
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("group", readGroup(cursor)));
			activity.finish();
		} else {
			super.onGroupClicked(position);
		}
	}
}
