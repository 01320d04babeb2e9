/*
 * Reuses the school selection screen but swaps in a control that queries and updates schools
 * through local provider URIs. Tapping a school sends its name and id back to the caller as an
 * activity result and closes the screen; ActCampusRealName reads the name from the "school" extra.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.controls.SchoolControl;
import com.teltano.loochadroid.utils.Logger;

public class ActCampusSchoolLocalSelect extends ActCampusSchoolSelect {

    @Override
    protected SchoolControl createSchoolControl() {
        // The activity is passed both as the control's Context and to setup, and onItemClick later
        // casts that Context back to Activity to set the result.
        LocalSchoolControl control = new LocalSchoolControl(this);
        control.setup(this, -1, null, null);
        return control;
    }

    private static class LocalSchoolControl extends SchoolControl {

        public LocalSchoolControl(Context context) {
            super(context);
        }

        @Override
        public int getAsyncQueryToken() {
            // The query and update operations each return their own fixed token alongside their
            // own provider URI.
            return 3120;
        }

        @Override
        public Uri getAsyncQueryUri() {
            return ProviderUris.SCHOOL_QUERY;
        }

        @Override
        protected int getAsyncUpdateToken() {
            return 3121;
        }

        @Override
        protected Uri getAsyncUpdateUri() {
            return ProviderUris.SCHOOL_UPDATE;
        }

        /**
         * Moves the adapter cursor to the clicked position and reads "_name" and "_id" into the
         * "school" and "school_server_id" extras. If the move fails, only an error is logged and
         * the screen stays open.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            boolean rst = getAdapterSchool().getCursor().moveToPosition(position);
            if (!rst) {
                Logger.error("AsyncControl", "move cusor error..");
            } else {
                Cursor cursor = getAdapterSchool().getCursor();
                Intent intent = new Intent();
                String schoolName = cursor.getString(cursor.getColumnIndex("_name"));
                String schoolId = cursor.getString(cursor.getColumnIndex("_id"));
                intent.putExtra("school", schoolName);
                intent.putExtra("school_server_id", schoolId);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the result is set and the activity finishes.
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                ((Activity) getContext()).finish();
            }
        }

    }
}
