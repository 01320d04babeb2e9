/*
 * Shows one gift order and lets the user accept or refuse it. initUIData reads the order id,
 * sender id, voice url and message from the Intent, or finishes the screen when there is no
 * Intent. Each onResume starts PreOrderInfoLoader, and onPreOrderLoaded stores the result and
 * hands it to the view. open and close record in accepting which action was asked for, then start
 * OrderActionLoader. onOrderActionDone then reads accepting to pick the toast and the view state.
 * open needs preOrderInfo, so it can run only after a successful load.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFillAddressStore;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PreOrderDetailView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * 确认接收礼物
 */
public class PreOrderPresenter2 extends BasePresenter2<PreOrderDetailView> implements TextContentPresenter<PreOrderDetailView>{

    private String orderId;
    private String otherId;
    private String voiceUrl;
    private PreOrderInfo preOrderInfo;
    private String messageContent;
    /**
     * True after open and false after close. onOrderActionDone reads it to choose the success
     * message and the enabled state.
     */
    private boolean accepting;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent!=null){
            orderId = intent.getStringExtra("order_id");
            otherId = intent.getStringExtra("other_id");
            voiceUrl = intent.getStringExtra("voice_url");
            messageContent = intent.getStringExtra("message_content");
        }else{
            ToastHelper.showToast(getContext(), R.string.judges_sign_up_params_error, Toast.LENGTH_SHORT);
            getContext().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is requested on every resume, so it is reloaded after returning from
        // ActFillAddressStore.
        Bundle bundle = new Bundle();
        bundle.putString("infoId", orderId);
        initLoader(R.id.id_query, bundle, new PreOrderInfoLoader(getContext(), this));
    }

    void onPreOrderLoaded(Loader<EntityWrapper<PreOrderInfo>> loader, EntityWrapper<PreOrderInfo> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), "0")
                && wrapper.getEntity()!=null){
            // preOrderInfo is set only for status "0" with a non-null entity. Otherwise the
            // earlier value, or null, stays.
            preOrderInfo = wrapper.getEntity();
            getView().showPreOrderDetail(preOrderInfo, otherId,messageContent, voiceUrl);
        }
    }

    @Override
    public void open() {
        // accepting is set even on the path below that starts no loader.
        accepting = true;
        // Product type 0 is accepted directly with code 1. Any other type needs an address, so it
        // goes to ActFillAddressStore, but only while a network connection exists.
        if(preOrderInfo.product.type==0){
            Bundle bundle = new Bundle();
            bundle.putString("infoId", orderId);
            bundle.putInt("code",1);
            initLoader(R.id.id_accept_order, bundle, new OrderActionLoader(getContext(), this));
            showInteractingProgressDialog(R.string.music_loading);
        }else{
            if(!NetworkUtils.isNetworkConnected(getContext())){
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }else {
                Intent intent = new Intent(getContext(),ActFillAddressStore.class);
                intent.putExtra("preOrderId",orderId);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        }
    }

    @Override
    public void close() {
        accepting = false;
        // Refusing sends code 2 through the same loader class as accepting, under its own loader
        // id.
        Bundle bundle = new Bundle();
        bundle.putString("infoId", orderId);
        bundle.putInt("code",2);
        initLoader(R.id.id_refuse_order, bundle, new OrderActionLoader(getContext(), this));
    }

    @Override
    public String getText() {
        // The text this presenter provides is the voice url from the Intent, not the message
        // content.
        return voiceUrl;
    }

    void onOrderActionDone(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Status "0" shows the accept or refuse message and sets the enabled state to accepting:
        // true after accepting, false after refusing.
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), "0")){
             if(accepting) {
                 ToastHelper.showToast(getContext(), R.string.str_receiver_gift_success, Toast.LENGTH_SHORT);
             }else{
                 ToastHelper.showToast(getContext(), R.string.str_store_order_status_2, Toast.LENGTH_SHORT);
             }
            if(preOrderInfo.product.type==0){
            }
            getView().setPreOrderEnabled(accepting);
        }
       else if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), "6")){
            ToastHelper.showToast(getContext(), R.string.str_store_gift_not_exist, Toast.LENGTH_SHORT);
            getView().setPreOrderEnabled(false);
        }else if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(91020))){
            ToastHelper.showToast(getContext(), R.string.str_goods_expire, Toast.LENGTH_SHORT);
            getView().setPreOrderEnabled(false);
        }else if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(91029))){
            ToastHelper.showToast(getContext(), R.string.str_goods_refuse, Toast.LENGTH_SHORT);
            getView().setPreOrderEnabled(false);
        }else if(!wrapper.handleAlert){
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    static class OrderActionLoader extends HTTPDataLoader{

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // The order id and action code are read back from the Bundle that open or close built.
            String infoId = getBundleArgs().getString("infoId");
            int code = getBundleArgs().getInt("code");
            ProcessorFactory.getProcessor(GiftService.class).confirmOrder(infoId, code);
            return null;
        }


        public OrderActionLoader(Context context, PreOrderPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // The presenter callback is skipped when the loader holds no presenter.
            if(getPresenter()!=null){
                ((PreOrderPresenter2)getPresenter()).onOrderActionDone(loader, wrapper);
            }
        }
    }
    static class PreOrderInfoLoader extends HTTPDataLoader{

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadPreOrderInfo();
        }

        public PreOrderInfo loadPreOrderInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String infoId = getBundleArgs().getString("infoId");
            // The order id from the Bundle is sent with the fixed value 4, and the returned
            // PreOrderInfo becomes the wrapper's entity.
            return ProcessorFactory.getProcessor(GiftService.class).createGiftPreOrder(infoId, 4);
        }

        public PreOrderInfoLoader(Context context, PreOrderPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // Forwards to onPreOrderLoaded only while a presenter is attached, as
            // OrderActionLoader does.
            if(getPresenter()!=null){
                ((PreOrderPresenter2)getPresenter()).onPreOrderLoaded(loader, wrapper);
            }
        }
    }
}
