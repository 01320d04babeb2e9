/*
 * A list control that queries departments with its own token and shows them through a
 * DepartmentAdapter. Clicking a row hands a result to the hosting activity and closes it, so the
 * control must live in an Activity, since its context is cast to one.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.DepartmentAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class EduStartDateControl extends AbstractControl implements AdapterView.OnItemClickListener{

    public EduStartDateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        return new DepartmentAdapter(getContext());
    }

    @Override
    public int getAsyncQueryToken() {
        return 3105;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.DEPARTMENTS_URI;
    }

    /**
     * Adds nothing, so the department query runs with whatever arguments the base class holds.
     */
    @Override
    public void resetSelectionArgs() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result carries a newly created CampusDepartment under the "faculty" key. It is set
        // as RESULT_OK before finish so the caller receives it.
        Intent intent = new Intent();
        CampusDepartment cd = new CampusDepartment();
        intent.putExtra("faculty", cd);
        ((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity)getContext()).finish();
    }
}
