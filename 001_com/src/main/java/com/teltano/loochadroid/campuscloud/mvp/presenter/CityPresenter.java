/*
 * Declares a presenter for a data-loading view that selects or removes provinces and cities by
 * list index. Some of these calls also carry the Province or City, and the presenter can show
 * text, reload or clear.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface CityPresenter<V extends IViewDataLoading> extends ViewBoundPresenter<V> {
    void showMessage(String text);
    void selectProvince(int index);
    void removeProvince(int index,Province province);
    void selectProvinceItem(int index,Province province);
    void removeCity(int index);
    void selectCity(int index,City city);
    void reload();
    void clear();
}
