/*
 * Declares a presenter over CacheStudent entries for any IView. It covers loading, showing a
 * student, binding a fragment View, attaching a StudentView, keyword search, clearing the
 * selection and removal by user name. The selection is returned as a SpaceUserInfo.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentView;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * In this file SpacePresenter names the imported impl class, which shadows the same-package
 * SpacePresenter interface that the other presenters extend.
 */
public interface StudentPresenter<V extends IView> extends BaseViewPresenter<V> {

    public void loadData();

    public void showStudent(CacheStudent student);

    /**
     * Takes a plain android View, while attachTextView requires a StudentView.
     */
    public void bindView(View fragmentView);

    public void attachTextView(StudentView view);

    public void searchStudent(String keyword);

    public void clearSelection();

    public void removeStudent(String userName);

    /**
     * Returns a type nested in SpacePresenter, so this interface depends on that class.
     */
    public SpacePresenter.SpaceUserInfo currentStudentSelection();
}
