/*
 * Lists schools for a province and city read from the launching intent, optionally narrowed by a
 * name keyword, by querying the local database and turning the rows into School objects for the
 * view. When a province is present, a background loader requests schools of three kinds (values 5,
 * 4 and 3) from the server and then destroys itself. A content observer on the school URI reruns
 * the local query whenever data under that URI changes. The province, city and keyword fields are
 * shared by the first load, those reloads and keyword searches.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadingStringPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.SchoolProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class SchoolFilterPresenterImpl extends
        BasePresenter2<SchoolListView> implements LoadingStringPresenter<SchoolListView> {
    /**
     * Province and city are set once from the intent and the keyword by loadByName; any of the
     * three may be null when the query runs.
     */
    String province;
    String city;
    String keyword;

    @Override
    public void initUIData() {
        super.initUIData();
        // Registered before the first query and unregistered in onDestroy, after super.onDestroy.
        registerContentObserver(CampusUris.schoolQueryUri);
        Intent intent = getContext().getIntent();
        if (intent != null) {
            province = intent.getStringExtra("province");
            city = intent.getStringExtra("city");
            // Without a province no server fetch starts, but the local query below still runs with
            // whatever province and city hold.
            if (!TextUtils.isEmpty(province)) {
                Bundle args = new Bundle();
                args.putString("province", province);
                args.putString("city", city);
                // The area travels in the bundle because SchoolDataLoader is static and reads it
                // back from its own bundle args, not from these fields.
                restartLoader(R.id.id_school_info, args, new SchoolDataLoader(getContext(), this));
            }
        }
        // Shows stored schools at once, without waiting for the server fetch.
        reloadSchools();
    }

    @Override
    protected void onContentChange(Uri uri) {
        reloadSchools();
    }

    /**
     * Copies every row of the cursor into a School, closes the cursor, and replaces the view's
     * list. No rows gives an empty list; the cursor returned by the processor must not be null.
     */
    private void reloadSchools() {
        Cursor c = SchoolProcessor.getInstance().querySchoolsByArea(getContext(), province, city, keyword);
        List<School> schools = new ArrayList<>();
        School item = null;
        if (c.moveToFirst()) {
            do {
                item = buildSchool(c);
                schools.add(item);
            } while (c.moveToNext());
        }
        c.close();
        getView().showSchools(schools, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterContentObserver(CampusUris.schoolQueryUri);
    }

    @Override
    public void loadByName(String name) {
        // The keyword is stored so later content-change reloads keep the same name filter. The
        // body then repeats reloadSchools.
        keyword = name;
        Cursor c = SchoolProcessor.getInstance().querySchoolsByArea(getContext(), province, city, keyword);
        List<School> schools = new ArrayList<>();
        School item = null;
        if (c.moveToFirst()) {
            do {
                item = buildSchool(c);
                schools.add(item);
            } while (c.moveToNext());
        }
        c.close();
        getView().showSchools(schools, false);
    }

    /**
     * Expects the cursor to sit on a row and copies only five columns, looked up by name: server
     * id, name, group id, short name and city id.
     */
    private School buildSchool(Cursor cursor) {
        School school;
        String id = cursor.getString(cursor
                .getColumnIndex("_server_id"));
        String name = cursor.getString(cursor
                .getColumnIndex("_name"));
        String group_id = cursor.getString(cursor
                .getColumnIndex("_group_id"));
        String short_name = cursor.getString(cursor
                .getColumnIndex("_short_name"));
        String city_id = cursor.getString(cursor
                .getColumnIndex("_city_id"));
        school = new School();
        school.setId(id);
        school.name = name;
        school.group_id = group_id;
        school.short_name = short_name;
        school.city_id = city_id;
        return school;
    }

    /**
     * Static, so it holds no hidden reference to the presenter; it reaches the presenter only
     * through getPresenter.
     */
    static class SchoolDataLoader extends HTTPDataLoader {
        public SchoolDataLoader(Context context, SchoolFilterPresenterImpl presenter) {
            super(context, presenter);
        }

        /**
         * Runs the three requests in order 5, 4, 3. If one throws, the later ones are skipped. It
         * returns null, so the loader carries no entity.
         */
        public Void fetchSchoolData() throws ConnectException,
                HttpException, HttpRequestStatusException {
            String province = getBundleArgs().getString("province");
            String city = getBundleArgs().getString("city");
            SchoolProcessor.getInstance().fetchSchools(
                    getContext(), String.valueOf(5), province, city);
            SchoolProcessor.getInstance().fetchSchools(
                    getContext(), String.valueOf(4), province, city);
            SchoolProcessor.getInstance().fetchSchools(
                    getContext(), String.valueOf(3), province, city);
            return null;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException,
                HttpException, HttpRequestStatusException {
            return fetchSchoolData();
        }

        @Override
        public void onLoadFinished(Loader loader,
                EntityWrapper wrapper) {
            // Destroys the loader by its id after the base handling, so the fetch runs only once
            // per restartLoader call.
            super.onLoadFinished(loader, wrapper);
            ((SchoolFilterPresenterImpl) getPresenter()).destroyLoader(loader.getId());
        }

    }
}
