/*
 * An activity for picking a class from a string-array resource. It loads the options into a
 * MatrixCursor, shows them in the ClassControl grid, and on a tap returns the chosen name under
 * "data" with RESULT_OK and finishes. ClassControl's presenter is added as a sub-presenter of a
 * BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.controls.AbstractGridControl;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusClassSelect extends ActSlidingBase {

    private ClassControl classControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.campus_choose_class);
        classControl = new ClassControl(this);
        classControl.initViews(this);
        // Each row holds the array index in "_id" and the option text in "_name". For example, row
        // 0 is items[0].
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_name"});
        String[] items = getResources().getStringArray(R.array.class_select_options);
        if (items != null) {
            for (int i = 0 ; i < items.length; i ++) {
                String item = items[i];
                cursor.addRow(new Object[]{i, item});
            }
        }
        // The cursor is handed over before setBody, so the grid is filled before it is shown.
        classControl.onCursorLoaded(cursor);
        setBody(classControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(classControl.getPresenter());
    }

    /**
     * The control is static and reaches its activity only through getContext, which is the
     * activity passed to its constructor.
     */
    private static class ClassControl extends AbstractGridControl implements AdapterView.OnItemClickListener {

        private AdapterSchool schoolAdapter = null;

        public ClassControl(Context context) {
            super(context);
        }

        @Override
        public void initViews(Context context) {
            super.initViews(context);
            // The click listener is attached only if the base initViews created gridView.
            if (gridView != null) {
                gridView.setOnItemClickListener(this);
            }
        }

        @Override
        public CursorSelectAdapter getLoadContentAdapter() {
            // The adapter is created on first request and the same instance is returned
            // afterwards. onItemClick reads that adapter's cursor.
            if (schoolAdapter == null)
                schoolAdapter = new AdapterSchool(getContext());
            return schoolAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the position is out of range, moveToPosition returns false and the tap does
            // nothing. Tapping position 2 returns the "_name" of row 2, which is the third array
            // item.
            if (schoolAdapter.getCursor().moveToPosition(position)) {
                Cursor cursor = schoolAdapter.getCursor();
                Intent intent = new Intent();
                intent.putExtra("data",
                        cursor.getString(cursor.getColumnIndex("_name")));
                ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                ((Activity) getContext()).finish();
            }
        }
    }
}
