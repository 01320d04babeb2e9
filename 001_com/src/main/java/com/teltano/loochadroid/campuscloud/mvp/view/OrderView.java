/*
 * Extends IViewDataLoading with a method that receives an Order and a no-argument refreshOrder
 * call.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.mvp.view.IViewDataLoading;

public interface OrderView extends IViewDataLoading {

	public void showOrder(Order order);
	public void refreshOrder();
}
