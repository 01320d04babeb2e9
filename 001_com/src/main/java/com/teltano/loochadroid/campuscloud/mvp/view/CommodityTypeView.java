/*
 * Declares a view that receives a list of GType values and a list of CacheCommodity objects.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.annotation.SuppressLint;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface CommodityTypeView extends IView {

	public void setTypes(List<GType> types);
	/**
	 * SuppressLint only silences Android lint's NewApi check on this declaration and has no effect
	 * when the app runs.
	 */
	@SuppressLint("NewApi")
	public void setCommodities(List<CacheCommodity> commodities);
}
