/*
 * Loads a paged list of recommended students filtered by a gender code. initUIData picks the code
 * opposite to the user's own profile gender and hands it to the view. Each network page request
 * sends that code and the page index to StudentService, and successful pages go to the view.
 * selectIndex replaces the code and reloads.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IndexPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class StudentListPresenter extends ListDataPresenter<RecommendStudentView2> implements IndexPresenter2<RecommendStudentView2> {

    private int gender;

    @Override
    public void initUIData() {
        super.initUIData();
        CacheStudent student = CampusSettings.getSelfProfile();
        // With no profile the code is 0, the same as for a gender other than 1 or 2.
        if (student == null) {
            gender = 0;
        } else {
            // 推荐异性同学
            switch (student.gender) {
                case 1:
                    gender = 2;
                    break;
                case 2:
                    gender = 1;
                    break;
                default:
                    gender = 0;
                    break;
            }
        }
        // The view is passed the chosen gender code.
        getView().setStudentCount(gender);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        StudentService service = ProcessorFactory.getProcessor(StudentService.class);
        return service.getRecommendStudents(gender, getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // Only status "0" reaches the view; null data or any other status stops after the base
        // handling.
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            List students = (List) data.getEntity();
            // The second argument is true for every page except "0".
            getView().showCursor(students, !TextUtils.equals(getPageIndex(), "0"));
        }
    }

    @Override
    public void selectIndex(int index) {
        // The selected index becomes the gender code as is, replacing the one chosen in
        // initUIData.
        gender = index;
        refreshData();
    }
}
