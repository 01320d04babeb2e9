/*
 * Shows a finished order from the launching intent's "name" and "preOrder" extras, and closes the
 * screen if the pre-order or its product is missing. setState maps a clicked view id to
 * navigation: opening the order detail for a result, opening the store and closing this screen, or
 * just closing. preOrder is set in initUIData and read by the check-order action.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusMyOrderDetailOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IPayResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderInfoView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class PayResultPresenter extends BasePresenter2<OrderInfoView> implements IPayResultPresenter<OrderInfoView> {

    private PreOrderInfo preOrder;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // Without an intent, nothing is shown and the screen stays open with preOrder still null.
        if (intent != null) {
            String name = intent.getStringExtra("name");
            preOrder = (PreOrderInfo) intent.getSerializableExtra("preOrder");
            // Both the pre-order and its product are required before the view is asked to render.
            if (preOrder == null || preOrder.product == null) {
                getContext().finish();
                return;
            }
            getView().showOrderInfo(name, preOrder);
        }
    }

    @Override
    public void setState(int viewId) {
        switch (viewId) {
            // Opens the order detail for preOrder.id with request code 19 and keeps this screen
            // open, so a result can come back.
            case R.id.id_check_order:
                Intent intent = new Intent(getContext(), ActCampusMyOrderDetailOfStore.class);
                intent.putExtra("order_id", preOrder.id);
                CampusActivityManager.launchIntentForResult(getContext(), intent, 19);
                break;
            case R.id.id_more_order:
                Intent moreOderIntent = new Intent(getContext(), ActShoppingStore.class);
                // The store opens on its server's home page.
                moreOderIntent.putExtra("intent_url", LoochaCookie.getStoreServerUrl());
                // This screen closes after the store starts, so Back does not return to the
                // payment result.
                CampusActivityManager.launchIntent(getContext(), moreOderIntent);
                getContext().finish();
                break;
            case R.id.id_order_pay_complete:
                getContext().finish();
                break;
            default:
                break;
        }
    }
}
