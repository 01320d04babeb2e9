/*
 * Drives the store pre-order screen for buying goods, sending them as a gift, or asking another
 * user to pay. initUIData picks the order id and a numeric mode from the launching intent, or
 * works the mode out from the view's class, then fetches a PreOrderInfo through PreOrderInfoLoader
 * and registers for EventBus events. Nothing else should run until onPreOrderLoaded stores
 * preOrderInfo, because the send and pay methods dereference it. The view's callbacks uploadFile,
 * shareFile and cancel each build a fresh PreOrderInfo request and submit it through
 * SendOrderLoader. onSendFinished then finishes the screen or opens ActPay through startPay. A
 * pay-status CodeEvent with code 0 may open the completion screen and closes this one a second
 * later.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFillAddressStore;
import com.teltano.loochadroid.campuscloud.appui.ActPay;
import com.teltano.loochadroid.campuscloud.appui.ActSendGiftStore;
import com.teltano.loochadroid.campuscloud.appui.ActStoreOrderComplete;
import com.teltano.loochadroid.campuscloud.appui.ActStorePayForAnother;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileUploadPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderUserView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.Receipt;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreOrderPayPresenter extends BasePresenter2<OrderUserView> implements FileUploadPresenter2<OrderUserView> {
    /**
     * Null until onPreOrderLoaded succeeds; its id, productId, type, total and count feed every
     * request and the payment intent.
     */
    private PreOrderInfo preOrderInfo;
    /**
     * Replaced as a whole by the friend-selector result in onActivityResult; only entry 0 is used,
     * as otherId in requests and as the other user for payment.
     */
    private List<CacheUser> receivers = new ArrayList<>();
    /**
     * Set false only when the view is ActFillAddressStore and no payMyself extra came in; then a
     * successful type-4 send finishes the screen instead of opening payment.
     */
    private boolean canPayGift = true;
    /**
     * Read from the intent; when true, SendOrderLoader calls submitPreOrder instead of
     * uploadPreOrderImage, and a successful send notifies the repay-for-another URI.
     */
    private boolean rechooseFlag = false;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        String preOrderId =  null;
        String payMyself = null;
        if (intent!=null){
            preOrderId = intent.getStringExtra("preOrderId");
            payMyself = intent.getStringExtra("payMyself");
            rechooseFlag = intent.getBooleanExtra("rechoose_flag", false);
        }
        // Without an extra, the mode follows the view: ActStorePayForAnother gives "2",
        // ActSendGiftStore and ActFillAddressStore give "4", and any other view leaves it null.
        // With an extra, a value ConvertUtil.stringToBoolean reads as true becomes "1" and
        // anything else "2".
        if (TextUtils.isEmpty(payMyself)){
            if (getView() instanceof ActStorePayForAnother) {
                payMyself = String.valueOf(2);
            }else if (getView() instanceof ActSendGiftStore){
                payMyself = String.valueOf(4);
            } else if (getView() instanceof ActFillAddressStore){
                payMyself = String.valueOf(4);
                canPayGift = false;
            }
        }else {
            if (ConvertUtil.stringToBoolean(payMyself))
                payMyself = String.valueOf(1);
            else
                payMyself = String.valueOf(2);


        }
        Bundle bundle = new Bundle();
        bundle.putString("preOrderId",preOrderId);
        bundle.putString("payMyself",payMyself);
        showInteractingProgressDialog(getContext().getResources().getString(R.string.please_wait),false);
        // PreOrderInfoLoader reads preOrderId and payMyself back from this bundle; the progress
        // dialog stays up until onPreOrderLoaded dismisses it.
        initLoader(R.id.id_store_get_advance_order,bundle,new PreOrderInfoLoader(getContext(),this));
        // Any registration exception, such as registering a second time when initUIData runs
        // again, is swallowed so the order still loads.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }

    }

    /**
     * Bound to the main looper, so finishRunnable finishes the activity on the UI thread after its
     * delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            getContext().finish();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent codeEvent) {
        if (TextUtils.equals(codeEvent.getAction(), BroadcastActions.payStatusAction)) {
            if (codeEvent.getCode() == 0) {
                // Types 1 and 4 open the completion screen with the order attached; for any type,
                // the screen still closes after the delay below.
                if (preOrderInfo.type == 4 || preOrderInfo.type == 1) {
                    Intent intent = new Intent(getContext(), ActStoreOrderComplete.class);
                    // The completion screen names the receiver chosen, else the address's receiver.
                    if (receivers.size() > 0)
                        intent.putExtra("name", receivers.get(0).getDisplayName());
                    else if (preOrderInfo.receipt != null)
                        intent.putExtra("name", preOrderInfo.receipt.name);
                    intent.putExtra("preOrder", preOrderInfo);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
                handler.postDelayed(finishRunnable, 1000);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in initUIData, so no events reach the presenter after the
        // screen is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void delete(String orderId) {
        CampusActivityManager.openFriendSelector(getContext(), orderId, null, 1, 0, null, null, null, false,false);
    }

    //转赠
    @Override
    public void uploadFile(String cacheHeader, String cacheComment, int anony, int canPayForSelf, CacheFile cacheContent) {
        // Builds a type-4 request: canPayForSelf goes into anony, anony into surprise,
        // cacheComment into remark, and cacheHeader travels in the bundle under the key
        // "cacheComment".
        PreOrderInfo sendOrderInfo = new PreOrderInfo();
        sendOrderInfo.id = preOrderInfo.id;
        sendOrderInfo.anony = canPayForSelf;
        sendOrderInfo.surprise = anony;
        // At least one receiver must have been chosen, or get(0) throws IndexOutOfBoundsException.
        sendOrderInfo.otherId = ConvertUtil.stringToLong(receivers.get(0).userId);
        sendOrderInfo.remark = cacheComment;
        sendOrderInfo.type = 4;
        sendOrderInfo.productId = preOrderInfo.productId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("store_send_info",sendOrderInfo);
        bundle.putSerializable("cacheContent",cacheContent);
        bundle.putString("cacheComment",cacheHeader);
        showInteractingProgressDialog(R.string.please_wait);
        initLoader(R.id.id_store_send_info,bundle,new SendOrderLoader(getContext(),this));
    }

    @Override
    public void shareFile(String receiver, String phone, String address, String zipCode, String remark) {
        PreOrderInfo sendOrderInfo = new PreOrderInfo();
        Receipt receipt = new Receipt();
        receipt.name = receiver;
        receipt.mobile = phone;
        receipt.address = address;
        receipt.zipCode = zipCode;
        sendOrderInfo.receipt = receipt;
        // The receipt is also stored on preOrderInfo, so onMessageEvent can fall back to
        // receipt.name when no receiver was chosen.
        preOrderInfo.receipt = receipt;
        sendOrderInfo.remark = remark;
        sendOrderInfo.id = preOrderInfo.id;
        sendOrderInfo.productId = preOrderInfo.productId;
        // otherId is set only when a receiver was chosen; otherwise it keeps the default of a new
        // PreOrderInfo.
        if(receivers != null && receivers.size()>0)
            sendOrderInfo.otherId = ConvertUtil.stringToLong(receivers.get(0).userId);
        sendOrderInfo.type = preOrderInfo.type;
        Bundle bundle = new Bundle();
        bundle.putSerializable("store_send_info",sendOrderInfo);
        bundle.putBoolean("rechoose_flag", rechooseFlag);
        showInteractingProgressDialog(R.string.please_wait);
        initLoader(R.id.id_store_send_info,bundle,new SendOrderLoader(getContext(),this));
        //存入本地地址库
        ApplicationUtil.setLoochaString(getContext(), "key_store_address", address);
        ApplicationUtil.setLoochaString(getContext(), "key_store_receiver_name", receiver);
        ApplicationUtil.setLoochaString(getContext(), "key_store_mobile", phone);
        ApplicationUtil.setLoochaString(getContext(), "key_store_zip_code", zipCode);
    }

    @Override
    public void cancel() {
        // Sends a type-2 request for the first chosen receiver; onSendFinished decides what
        // follows from preOrderInfo.type, not from the type sent here.
        PreOrderInfo sendOrderInfo = new PreOrderInfo();
        sendOrderInfo.id = preOrderInfo.id;
        sendOrderInfo.otherId = ConvertUtil.stringToLong(receivers.get(0).userId);
        sendOrderInfo.type = 2;
        sendOrderInfo.productId = preOrderInfo.productId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("store_send_info",sendOrderInfo);
        bundle.putBoolean("rechoose_flag", rechooseFlag);
        showInteractingProgressDialog(R.string.please_wait);
        initLoader(R.id.id_store_send_info,bundle,new SendOrderLoader(getContext(),this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 19 is handled; a missing or empty list keeps the earlier receivers and
        // view.
        if (requestCode == 19) {
            if (resultCode == FragmentActivity.RESULT_OK && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<CacheFriend> resultList = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
                if (resultList != null && !resultList.isEmpty()) {
                    receivers.clear();
                    for (CacheFriend item : resultList) {
                        receivers.add(item.getCacheUser());
                    }
                    getView().showUsers(receivers);
                }
            }
        }
    }

    static class SendOrderLoader extends HTTPDataLoader<Void, StoreOrderPayPresenter> {

        public SendOrderLoader(Context context, StoreOrderPayPresenter presenter) {
            super(context, presenter);
        }

        public Void sendOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            // Only the uploadFile bundle carries "cacheComment" and "cacheContent"; for shareFile
            // and cancel both read back as null.
            String cacheComment = getBundleArgs().getString("cacheComment");;
            CacheFile cacheFile = (CacheFile) getBundleArgs().getSerializable("cacheContent");
            PreOrderInfo sendOrderInfo = (PreOrderInfo) getBundleArgs().getSerializable("store_send_info");
            // The service result is not returned; the entity is always null and onSendFinished
            // acts on the wrapper's status code alone.
            if(getBundleArgs().getBoolean("rechoose_flag", false)) {
                ProcessorFactory.getProcessor(GiftService.class).
                        submitPreOrder(sendOrderInfo);
            } else {
                ProcessorFactory.getProcessor(GiftService.class).
                        uploadPreOrderImage(sendOrderInfo, cacheFile, cacheComment);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            getPresenter().onSendFinished(loader, entityWrapper);
        }


        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendOrder();
        }
    }

    public void onSendFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper){
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Status "0" means success. Type 2, or type 4 with canPayGift false, posts a pay-status
        // event with code 0, which this presenter also receives, and finishes. Every other success
        // opens payment for the first receiver's id, or 0 when none was chosen.
        if(entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), "0")){
            if (preOrderInfo.type == 2 || (preOrderInfo.type == 4 && !canPayGift)){
                EventBus.getDefault().post(new CodeEvent(BroadcastActions.payStatusAction, 0));
                getContext().finish();
            }else if(receivers!=null && receivers.size()>0)
                startPay(ConvertUtil.stringToLong(receivers.get(0).userId));
            else
                startPay(0);
            // The pay-request toast for type 2 shows after either success branch.
            if(preOrderInfo.type == 2) {
                ToastHelper.showToast(getContext(), R.string.str_has_send_pay_request, 0);
            }
            if(rechooseFlag) {
                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.repayForAnotherQueryUri, null);
            }
        }else if(entityWrapper!= null && preOrderInfo.type == 4){
            if(TextUtils.equals(entityWrapper.getStatusCode(), "6")){
                ToastHelper.showToast(getContext(), R.string.str_store_gift_not_exist, 0);
            } else if(TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(91020)))//商品过期
                ToastHelper.showToast(getContext(), R.string.str_goods_expire, 0);
            else if(TextUtils.equals(entityWrapper.getStatusCode(),String.valueOf(91029)))//商品被赠送者退回
                ToastHelper.showToast(getContext(), R.string.str_goods_refuse, 0);
            else
                ToastHelper.showToast(getContext(),R.string.str_store_operation_fail,0);
            // Closes the screen after whichever type-4 failure toast was shown.
            getContext().finish();
        }
    }


    static class PreOrderInfoLoader extends HTTPDataLoader<PreOrderInfo, StoreOrderPayPresenter> {

        @Override
        public PreOrderInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadPreOrder();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<PreOrderInfo>> loader, EntityWrapper<PreOrderInfo> entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            getPresenter().onPreOrderLoaded(loader,entityWrapper);
        }

        public PreOrderInfoLoader(Context context, StoreOrderPayPresenter presenter) {
            super(context, presenter);
        }


        public PreOrderInfo loadPreOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            String preOrderId = getBundleArgs().getString("preOrderId");
            // payMyself may be null here when no extra was given and the view matched none of the
            // three classes; it is converted with ConvertUtil.stringToInt.
            String payMyself = getBundleArgs().getString("payMyself");
            return ProcessorFactory.getProcessor(GiftService.class)
                    .createGiftPreOrder(preOrderId,ConvertUtil.stringToInt(payMyself));
        }
    }

    public void onPreOrderLoaded(Loader<EntityWrapper<PreOrderInfo>> loader, EntityWrapper<PreOrderInfo> entityWrapper){
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // The order is shown only with a non-null wrapper, a non-null entity and status "0"; any
        // other outcome finishes the screen, so the view never shows without an order.
        if(entityWrapper != null && entityWrapper.getEntity()!= null && TextUtils.equals(entityWrapper.getStatusCode(), "0")){
            preOrderInfo = entityWrapper.getEntity();
            getView().showOrder(preOrderInfo);
        }else
            getContext().finish();
    }

    /**
     * The other user goes out as a string, "0" when onSendFinished found no receiver; select_type
     * carries the loaded order type.
     */
    public void startPay(long other_user){
        Intent intent = new Intent(getContext(), ActPay.class);
        intent.putExtra("model_type", 0);
        intent.putExtra("attribute", 15);
        intent.putExtra("pay_money", preOrderInfo.total);
        intent.putExtra("order_id", preOrderInfo.id);
        intent.putExtra("select_type", preOrderInfo.type);
        intent.putExtra("other_user", String.valueOf(other_user));
        intent.putExtra("count",preOrderInfo.count);
        intent.putExtra("product_id", preOrderInfo.productId);
        CampusActivityManager.launchIntent(getContext(), intent);

    }
}
