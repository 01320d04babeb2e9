/*
 * Declares a data-loading view that shows a list of Province objects and plain message strings. It
 * also shows a list of City objects paired with an int argument.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface CityProvinceView extends IViewDataLoading {

    public void showProvinces(List<Province> provinceList);

    public void showCities(int aid, List<City> cityList);

    public void showMessage(String msg);
}
