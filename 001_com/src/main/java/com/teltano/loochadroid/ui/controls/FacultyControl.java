/*
 * Shows a grid of faculties loaded through an async query, and returns the tapped one to the
 * calling activity. setup stores the id and builds the views through the base class.
 * resetSelectionArgs later adds that id to the query arguments. A click reads the tapped row from
 * the adapter's cursor and packs it into the activity result.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

public class FacultyControl extends AbstractGridControl implements
		AdapterView.OnItemClickListener {
	private String facultyId;
	/**
	 * Set by getLoadContentAdapter; onItemClick reads the tapped row from its cursor.
	 */
	private AdapterSchool adapter3 = null;

	public FacultyControl(Context context) {
		super(context);
	}

	public FacultyControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, String facultyId) {
		// Stored so that resetSelectionArgs can add it to the query arguments.
		this.facultyId = facultyId;
		super.initViews(context);
		// The click listener is attached only when the base setup produced a grid.
		if (gridView != null) {
			gridView.setOnItemClickListener(this);
		}
	}

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		adapter3 = new AdapterSchool(getContext());
		return adapter3;
	}

	@Override
	public int getAsyncQueryToken() {
		return 0x0C21;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.facultyQueryUri;
	}

	@Override
	protected boolean isEmptyViewEnabled() {
		return false;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 0x0C22;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.facultyUpdateUri;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return true;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// Appended after whatever the base class puts in, so the id follows those arguments.
		selectionArgs.add(this.facultyId);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// moveToPosition returns false for a position outside the cursor, and then the click does
		// nothing.
		if (adapter3.getCursor().moveToPosition(i)) {
			Cursor cursor = adapter3.getCursor();
			Intent in = new Intent();
			// The row's server id and name go into a CampusDepartment under "faculty". The hosting
			// activity gets RESULT_OK and is finished; the cast expects the view's context to be
			// an Activity.
			String id = cursor.getString(cursor.getColumnIndex("_server_id"));
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			CampusDepartment fa = new CampusDepartment();
			fa.setId(id);
			fa.name = name;
			in.putExtra("faculty", fa);
			((Activity) getContext()).setResult(Activity.RESULT_OK, in);
			((Activity) getContext()).finish();

		}
	}

}
