/*
 * A picker that lists class names from a string-array resource and returns the tapped name to the
 * caller under "data". It builds an in-memory cursor of (_id, _name) rows and hands it to a grid
 * control. The grid's item clicks read the row back and finish the activity with RESULT_OK.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.AbstractGridControl;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusClassSelect extends ActSlidingBase {

	private ClassControl classControl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.campus_choose_class);
		classControl = new ClassControl(this);
		classControl.init(this);
		// Each option becomes a row whose _id is its index, so options {"A","B"} give rows (0,"A")
		// and (1,"B").
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "_name"});
		String[] options = getResources().getStringArray(R.array.class_select_options);
		if(options != null){
			for(int i = 0;i < options.length;i ++){
				String name = options[i];
				matrixCursor.addRow(new Object[]{i,name});
			}
		}
		classControl.setCursor(matrixCursor);
		setBody(classControl);
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(classControl.getPresenter());
	}

	/**
	 * Static, so it reaches its host only through getContext, which must be an Activity for the
	 * result cast in onItemClick.
	 */
	private static class ClassControl extends AbstractGridControl implements AdapterView.OnItemClickListener {

		private AdapterSchool schoolAdapter = null;
		
		public ClassControl(Context context) {
			super(context);
		}
		
		@Override
		public void init(Context context) {
			super.init(context);
			// The grid may be absent after base init, in which case taps are never handled.
			if(gridView != null){
				gridView.setOnItemClickListener(this);
			}
		}

		@Override
		public LoadContentAdapter getLoadContentAdapter() {
			// Created lazily once and reused; onItemClick relies on this having run before any
			// tap.
			if(schoolAdapter == null) {
				schoolAdapter = new AdapterSchool(getContext());
			}
			return schoolAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// A position the cursor cannot reach is logged and ignored, leaving the picker open.
			if(!schoolAdapter.getDataCursor().moveToPosition(position)){
				Logger.warn("AsyncControl", "move cusor error..");
				return;
			}
			Cursor cursor = schoolAdapter.getDataCursor();
			Intent data = new Intent();
			// Reads the same _name column that onCreate put in the cursor.
			data.putExtra("data", cursor.getString(cursor.getColumnIndex("_name")));
			((Activity)getContext()).setResult(Activity.RESULT_OK, data);
			((Activity) getContext()).finish();
		}
	}
}
