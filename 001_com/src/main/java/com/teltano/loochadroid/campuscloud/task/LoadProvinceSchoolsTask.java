package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.provider.processor.SchoolProcessor;

/**
 * Fetches the schools of a province (school type 5) into the school list ahead of the school
 * picker, which then shows them at once.
 */
public class LoadProvinceSchoolsTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;
    private final String province;

    public LoadProvinceSchoolsTask(Context context, String province) {
        this.context = context.getApplicationContext();
        this.province = province;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return SchoolProcessor.getInstance().fetchSchools(context, String.valueOf(5), province, null);
    }
}
