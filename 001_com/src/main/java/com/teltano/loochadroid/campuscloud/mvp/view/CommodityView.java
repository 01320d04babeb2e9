/*
 * Plain view, without the loading contract, that renders a List of CacheCommodity.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface CommodityView extends IView {

    void showCommodities(List<CacheCommodity> commodities);
}
