package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPay;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.view.PreOrderView;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.net.ConnectException;

/**
 * A pre-order that another user asked the viewer to pay. The page shows it, opens the asking
 * user's profile, refuses the order, or pays it through ActPay; a successful pay result closes it.
 */
public class PreOrderPresenter extends BasePresenter2<PreOrderView> implements ViewPresenter3<PreOrderView> {

    private String preOrderId;
    /**
     * Null until the pre-order has loaded; paying needs it.
     */
    private PreOrderInfo preOrderInfo;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        preOrderId = intent != null ? intent.getStringExtra("preOrderId") : null;
        if (TextUtils.isEmpty(preOrderId)) {
            ToastHelper.showToast(getContext(), R.string.judges_sign_up_params_error, Toast.LENGTH_SHORT);
            getContext().finish();
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("infoId", preOrderId);
        restartLoader(R.id.id_query, bundle, new PreOrderLoader(getContext(), this));
    }

    @Override
    public void bindView(View view) {
        if (view.getId() == R.id.id_man_head_person_info) {
            if (view.getTag() instanceof CacheUser) {
                AvatarPresenterImpl.openProfile(getContext(), (CacheUser) view.getTag());
            }
        } else if (view.getId() == R.id.id_refuse_order) {
            Bundle bundle = new Bundle();
            bundle.putString("infoId", preOrderId);
            // 2 refuses the order, as on the gift confirmation page.
            bundle.putInt("code", 2);
            showInteractingProgressDialog(R.string.music_loading);
            restartLoader(R.id.id_refuse_order, bundle, new RefuseLoader(getContext(), this));
        } else if (view.getId() == R.id.id_accept_order && preOrderInfo != null) {
            Intent intent = new Intent(getContext(), ActPay.class);
            intent.putExtra("model_type", 0);
            intent.putExtra("attribute", 15);
            intent.putExtra("pay_money", preOrderInfo.total);
            intent.putExtra("order_id", preOrderInfo.id);
            intent.putExtra("select_type", preOrderInfo.type);
            intent.putExtra("other_user", String.valueOf(preOrderInfo.otherId));
            intent.putExtra("count", preOrderInfo.count);
            intent.putExtra("product_id", preOrderInfo.productId);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    void onPreOrderLoaded(Loader<EntityWrapper<PreOrderInfo>> loader, EntityWrapper<PreOrderInfo> wrapper) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0") && wrapper.getEntity() != null) {
            preOrderInfo = wrapper.getEntity();
            getView().showPreOrder(preOrderInfo);
        } else if (!wrapper.handleAlert) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    void onRefused(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            ToastHelper.showToast(getContext(), R.string.str_store_order_status_2, Toast.LENGTH_SHORT);
            getView().showPayResult();
        } else if (!wrapper.handleAlert) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The pay screen posts its result; code 0 means the order was paid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent event) {
        if (TextUtils.equals(event.getAction(), BroadcastActions.payStatusAction) && event.getCode() == 0) {
            getView().showPayResult();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    static class PreOrderLoader extends HTTPDataLoader<PreOrderInfo, IPresenter> {

        public PreOrderLoader(Context context, PreOrderPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public PreOrderInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(GiftService.class).getPreOrder(getBundleArgs().getString("infoId"));
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<PreOrderInfo>> loader, EntityWrapper<PreOrderInfo> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((PreOrderPresenter) getPresenter()).onPreOrderLoaded(loader, data);
            }
        }
    }

    static class RefuseLoader extends HTTPDataLoader<Void, IPresenter> {

        public RefuseLoader(Context context, PreOrderPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            ProcessorFactory.getProcessor(GiftService.class).confirmOrder(getBundleArgs().getString("infoId"), getBundleArgs().getInt("code"));
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((PreOrderPresenter) getPresenter()).onRefused(loader, data);
            }
        }
    }
}
