/*
 * Searches students with filters taken from the intent and feeds the results to a paged list view.
 * doNetDataLoadingTask calls searchStudents, which empties the shared students list and passes it
 * with the filters to StudentService. onNetDataLoadFinished then reads that list and the returned
 * String. Both methods are synchronized on the presenter, so one request's fill and the result
 * handling cannot interleave. Page "1" replaces the shown rows and later pages add to them.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmptyListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentPickView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;

public class StudentSearchPresenter2 extends ListDataPresenter<StudentPickView> implements EmptyListPresenter<StudentPickView> {
    private String groupId;
    private String faculty;
    private String schoolYear;
    private String searchKeyword;
    private String gender;
    /**
     * Reused for every page and cleared before each request, so it holds only the latest page's
     * rows.
     */
    private ArrayList<RecommendStudent> students = new ArrayList<RecommendStudent>();
    private String province;
    private String city;
    private String birthProvince;
    private String birthCity;
    private String schoolType;

    /**
     * Mode 0 gives the search title and any other value the relation title. The title is also sent
     * to the service as a search parameter.
     */
    private int friendRequestMode;
    private String title;

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return searchStudents();
    }

    @Override
    public void initUIData() {
        super.initUIData();
        final Intent intent = getContext().getIntent();
        if (intent != null) {
            province = intent.getStringExtra("province");
            // The key is "group_Id" with a capital I, and callers must use it exactly.
            groupId = intent.getStringExtra("group_Id");
            faculty = intent.getStringExtra("faculty");
            schoolYear = intent.getStringExtra("school_year");
            searchKeyword = intent.getStringExtra("search_student_keyword");
            gender = intent.getStringExtra("gender");
            city = intent.getStringExtra("city");
            birthProvince = intent.getStringExtra("birth_province");
            birthCity = intent.getStringExtra("birth_city");
            schoolType = intent.getStringExtra("school_type");
            friendRequestMode = intent.getIntExtra("friend_request_mode", 0);
            title = friendRequestMode == 0 ? getContext().getString(R.string.cs_search) : getContext().getString(R.string.cs_relation);
        } else {
            // Without an intent the screen closes and all filters stay null.
            getContext().finish();
        }
    }

    /**
     * Returns the String entity from the service. The caller parses it as a number for
     * showPickedStudent.
     */
    public synchronized String searchStudents() throws ConnectException, HttpException, HttpRequestStatusException {
        students.clear();
        return ProcessorFactory.getProcessor(StudentService.class).submitRecommendStudents(students, getPageIndex(), 1, gender, groupId,
                null, faculty, schoolYear, searchKeyword, province, title, city, birthProvince, birthCity, schoolType,0);
    }

    @Override
    public synchronized void onNetDataLoadFinished(EntityWrapper<Object> data) {
        if (data != null) {
            // Null data or a non-zero status leaves the view unchanged.
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                Object statusCode = data.getEntity();
                // Shown only when the entity is a String; it is converted to an int first.
                if (statusCode instanceof String) {
                    getView().showPickedStudent(ConvertUtil.stringToInt((String) statusCode));
                }
                // An empty result on page "0" shows a no-content toast. On page "1" the empty
                // state shows, unless the HTTP code is -1. Later pages stay as they are.
                if (students.isEmpty()) {
                    if (TextUtils.equals("0", getPageIndex())) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.no_content_to_send, 0, 1);
                    } else {
                        if (data.getHttpCode() != -1 && TextUtils.equals("1", getPageIndex())) {
                            getView().showEmpty();
                        }
                    }
                } else {
                    // Page "1" replaces the rows already shown. Any other page, for example "2"
                    // with ten rows, appends to them.
                    boolean clearPreData = TextUtils.equals("1", getPageIndex());
                    getView().showCursor(students, clearPreData);
                }
            }
        }
    }
}
