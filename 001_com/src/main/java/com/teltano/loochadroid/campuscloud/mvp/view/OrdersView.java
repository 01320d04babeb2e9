/*
 * Extends ListLoadingView with an Orders setter that carries a refresh flag. It also has string
 * setters for a message, an order id and a pay URL, plus an int status setter.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.Orders;
import com.teltano.mvp.view.ListLoadingView;

public interface OrdersView extends ListLoadingView {
    void showOrders(Orders orders,boolean refresh);

    void showOrderMessage(String message);

    void showOrderId(String id);

    void setOrderStatus(int orderStatus);

    void showPayUrl(String payUrl);
}
