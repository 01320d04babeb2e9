/*
 * Broad view-bound presenter contract for a campus form screen. It takes form fields as strings,
 * drives tabs by index, selects by long id, controls the loading display and title, and adds pause
 * and destroy hooks. Every member is a void command except the getter for the cached student, so
 * all state sits in the implementation.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface CampusPresenter<V extends IView> extends BaseViewPresenter<V> {

    void submitForm(String cityId, String university, String college);

    /**
     * College arrives here as an int, while submitForm and updateForm take it as a string.
     */
    void setStatus(String status, int college);

    void updateSchool(boolean isShow, SchoolNew school);

    void selectTab(int position);

    void setTabEnabled(int index, boolean enabled);

    void selectById(long id);

    void refresh();

    void onPause();

    void onDestroy3();

    CacheStudent getStudent();

    void setPosition(int position);

    void setColumn(int column);

    void setCity(String city);

    void setName(String name);

    void showLoading();

    void hideLoading();

    void setTitle(String title);

    void updateForm(String school, String college, String specialty);

    void clear();

}
