/*
 * Drives a single order payment through a chain of loaders. handleExtras reads intent extras into
 * buyInfo and walletBuyInfo. queryPayment then fetches the pre-order from GiftService; on success
 * it copies the server's product, total, count and otherId into both buy infos and chains to
 * proceedPayment. proceedPayment fetches the wallet pre-order and shows the pay dialog.
 * startPayment sends either a third-party purchase or a signed wallet purchase. Each request runs
 * in a static HTTPDataLoader whose onLoadFinished calls a private handler here; every handler
 * dismisses the progress dialog and destroys its loader before acting. setPayState depends on
 * redPackageInfo, which is set only by a successful third-party purchase.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.WalletBuyInfo;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.model.server.pay.BuyInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.utils.AlipayHelper;
import com.teltano.utils.WechatShare;

import java.net.ConnectException;
import java.util.Hashtable;

public class OrderPayPresenter extends PayResultPresenter2 {

    /**
     * Request body for pay types 0 to 2. walletBuyInfo is the body for wallet pay (type 3). Both
     * are built in handleExtras and updated together afterwards.
     */
    BuyInfo buyInfo;
    WalletBuyInfo walletBuyInfo;
    PayRedPackageInfo redPackageInfo;
    PreOrderInfo preOrder;
    /**
     * Returned by shouldShowPayDialog.
     */
    boolean needQueryPreOrder;

    @Override
    protected void handleExtras(Intent intent) {
        // Defaults when an extra is absent: pay type 1, count 1, product id -1.
        int payType = intent.getIntExtra("select_type", 1);
        String other_user = intent.getStringExtra("other_user");
        int count = intent.getIntExtra("count", 1);
        long product = intent.getLongExtra("product_id", -1);
        // Finishes when there is no product id (unless needQuery is set) or no order id. The
        // remaining lines still run, so the buy infos are built either way.
        if ((product == -1 && !needQuery) || TextUtils.isEmpty(orderId)) {
            finishPayment();
        }
        long otherUser = ConvertUtil.stringToLong(other_user);
        buyInfo = new BuyInfo(product, payType, -1, payMoney, count, otherUser);
        // Unlike buyInfo, the wallet body also carries the logged-in user's id, converted to a
        // long.
        walletBuyInfo = new WalletBuyInfo(product, ConvertUtil.stringToLong(LoochaCookie.getLoochaUserId()), payType, payMoney, count, otherUser);
        // The flag may arrive as a String or a boolean extra. A non-empty string is true only if
        // it equals "true", so "false" or "yes" gives false. A missing or empty string falls back
        // to the boolean extra, which defaults to true.
        String needQueryPreOrderStr = intent.getStringExtra("need_query_pay_pre_order");
        if (!TextUtils.isEmpty(needQueryPreOrderStr)) {
            needQueryPreOrder = TextUtils.equals(String.valueOf(true), needQueryPreOrderStr);
        } else {
            needQueryPreOrder = intent.getBooleanExtra("need_query_pay_pre_order", true);
        }
    }

    @Override
    protected void queryPayment() {
        showInteractingProgressDialog("", true);
        Bundle args = new Bundle();
        args.putString("order_id", orderId);
        // This loader and the wallet pre-order loader share id_query_pre_order. onWalletLoaded
        // destroys this one before proceedPayment restarts the id.
        restartLoader(R.id.id_query_pre_order, args, new PreOrderLoader(getContext(), this));
    }

    /**
     * Static, so it reaches the presenter only through getPresenter. That can return null once the
     * presenter is gone, in which case the callback is skipped.
     */
    static class PreOrderLoader extends HTTPDataLoader {

        public PreOrderLoader(Context context, OrderPayPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchPreOrder();
        }

        public PreOrderInfo fetchPreOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            // Reads the order id that queryPayment put into the loader args.
            String orderId = getBundleArgs().getString("order_id");
            return ProcessorFactory.getProcessor(GiftService.class).getPreOrder(orderId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((OrderPayPresenter) getPresenter()).onWalletLoaded(loader, data);
            }
        }
    }

    /**
     * On success, the server's total and product data overwrite what came from the intent, in both
     * buy infos, and the flow moves on to the wallet pre-order. On failure, no toast appears if
     * the wrapper already handled an alert. A status code that converts to a positive int gives
     * the query-failed toast; anything else is treated as a network error. The payment then
     * finishes.
     */
    private void onWalletLoaded(Loader<EntityWrapper<PreOrderInfo>> loader, EntityWrapper<PreOrderInfo> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data.getEntity() != null) {
            preOrder = data.getEntity();
            // payMoney takes the server total, and setParams passes it into both bodies, so the
            // amount charged is the server's, not the intent's.
            payMoney = preOrder.total;
            buyInfo.setParams(ConvertUtil.stringToLong(preOrder.productId), payMoney, preOrder.count, preOrder.otherId);
            walletBuyInfo.setParams(ConvertUtil.stringToLong(preOrder.productId), payMoney, preOrder.count, preOrder.otherId);
            proceedPayment();
        } else {
            if (!data.handleAlert) {
                if (ConvertUtil.stringToInt(data.getStatusCode()) > 0) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.str_query_pre_order_fail, 0, 1);
                } else {
                    ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                }
            }
            finishPayment();
        }
    }

    @Override
    protected boolean shouldShowPayDialog() {
        return needQueryPreOrder;
    }

    @Override
    protected void proceedPayment() {
        showInteractingProgressDialog("", true);
        Bundle args = new Bundle();
        args.putString("order_id", orderId);
        // Uses the same id as queryPayment, so it replaces any pre-order loader still registered
        // under that id.
        restartLoader(R.id.id_query_pre_order, args, new WalletPreOrderLoader(getContext(), this));
    }

    static class WalletPreOrderLoader extends HTTPDataLoader {

        public WalletPreOrderLoader(Context context, OrderPayPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchWalletPreOrder();
        }

        public WalletPreOrder fetchWalletPreOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            String orderId = getBundleArgs().getString("order_id");
            return ProcessorFactory.getProcessor(WalletService2.class).getPreOrder(orderId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((OrderPayPresenter) getPresenter()).onWalletPreOrderLoaded(loader, data);
            }
        }
    }

    /**
     * On success, the server's order id becomes payPreOrderId on both bodies, which the wallet
     * signature covers. The pay dialog opens with walletMoney set. The local preOrder shadows the
     * field, so fillResultIntent still sends the GiftService pre-order. Codes 91031, 91032 and
     * 91033 each get their own toast even when handleAlert is set. Other failures follow the same
     * rule as onWalletLoaded, and every failure finishes the payment.
     */
    private void onWalletPreOrderLoaded(Loader<EntityWrapper<WalletPreOrder>> loader, EntityWrapper<WalletPreOrder> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data.getEntity() != null) {
            WalletPreOrder preOrder = data.getEntity();
            buyInfo.payPreOrderId = preOrder.orderId;
            walletBuyInfo.payPreOrderId = preOrder.orderId;
            walletMoney = preOrder.money;
            showPayDialog();
            dialogShown = true;
        } else {
            if (TextUtils.equals(data.getStatusCode(), String.valueOf(91031))) {
                ToastHelper.showToastWithDuration(getContext(), R.string.str_query_pre_order_fail_2, 0, 1);
            } else if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(91032))) {
                ToastHelper.showToastWithDuration(getContext(), R.string.str_goods_invalid, 0, 1);
            } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(91033))) {
                ToastHelper.showToastWithDuration(getContext(), R.string.str_query_pre_order_fail_3, 0, 1);
            } else if (!data.handleAlert) {
                if (ConvertUtil.stringToInt(data.getStatusCode()) > 0) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.str_query_pre_order_fail, 0, 1);
                } else {
                    ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                }
            }
            finishPayment();
        }
    }

    /**
     * Joins the wallet fields in a fixed order with the MAC as the final key, then hashes the
     * string. For example, user 12, type 3, count 2, total 10, otherId 0, order A1 and mac m give
     * "userId=12&sendType=3&count=2&total=10&otherId=0&orderId=A1&key=m". Changing any field, its
     * order or its formatting changes the hash.
     */
    private String signWalletOrder(WalletBuyInfo buyInfo, String mac) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("userId=").append(buyInfo.userId);
        buffer.append("&sendType=").append(buyInfo.type);
        buffer.append("&count=").append(buyInfo.count);
        buffer.append("&total=").append(buyInfo.total);
        buffer.append("&otherId=").append(buyInfo.otherId);
        buffer.append("&orderId=").append(buyInfo.payPreOrderId);
        buffer.append("&key=").append(mac);
        return HashUtil.hash(buffer.toString());
    }

    /**
     * Sets pay status 2 before any request. Types 0 to 2 go through PayOrderLoader with buyInfo,
     * and type 3 goes through WalletPayLoader with walletBuyInfo. Any other type sends nothing.
     */
    @Override
    protected void startPayment(int payType, String mac, String littlePay) {
        setPayStatus(2);
        Bundle args = new Bundle();
        switch (payType) {
            case 0:
            case 1:
            case 2:
                // WeChat pay (type 0) is refused with a toast if WeChat is not installed. Only
                // type 0 carries the WeChat app id; it is cleared for types 1 and 2 because the
                // same buyInfo object is reused across attempts.
                if (payType == 0) {
                    if (!WechatShare.isInstalled(LoochaApplication.getInstance())) {// 判断是否安装了微信
                        ToastHelper.showToastWithDuration(getContext(), R.string.str_not_installed_wx, 0, 1);
                        finishPayment();
                        break;
                    }
                    buyInfo.app_id = WechatShare.appId;
                } else {
                    buyInfo.app_id = null;
                }
                showInteractingProgressDialog("", true);
                // The chosen type overwrites the pay type set in handleExtras.
                buyInfo.pay_type = payType;
                args.putSerializable("buy_info", buyInfo);
                restartLoader(R.id.id_start_pay, args, new PayOrderLoader(getContext(), this));
                break;
            case 3:
                showInteractingProgressDialog("", true);
                // Signs after onWalletPreOrderLoaded has set payPreOrderId, so the signature
                // covers the server order id.
                walletBuyInfo.sign = signWalletOrder(walletBuyInfo, mac);
                walletBuyInfo.littlePay = ConvertUtil.stringToInt(littlePay);
                args.putSerializable("wallet_pay_info", walletBuyInfo);
                restartLoader(R.id.id_start_wallet_pay, args, new WalletPayLoader(getContext(), this));
                break;
        }
    }

    /**
     * Handles the wallet purchase only. The status first drops to 1, and only server code 0 raises
     * it to 0. Codes 84010 and 0 finish the payment. Codes 84008 and 84012 keep the pay dialog
     * open, as an error message or a masking state. Any other code on HTTP 200 shows a toast and
     * finishes. A non-200 reply keeps the dialog open: if no alert was handled, it shows a network
     * toast and resets the password field so the user can retry.
     */
    private void onPayResultLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        String statusCode = data.getStatusCode();
        setPayStatus(1);
        if (data.getHttpCode() == 200) {
            if (TextUtils.equals(String.valueOf(0), statusCode)) {
                AppFramework.dispatchEvent(9, new Object[0]);
                setFinishOnDismiss(true);
                setPayStatus(0);
                finishPayment();
            } else if (TextUtils.equals(String.valueOf(84010), statusCode)) {
                setFinishOnDismiss(true);
                finishPayment();
            } else if (TextUtils.equals(String.valueOf(84008), statusCode)) {
                String response = null;
                // Passes the server's response text when the reply is a ServerResponsePay, and
                // null otherwise.
                BaseServerResponse sr = data.getServerResponse();
                if (sr != null && sr instanceof ServerResponsePay) {
                    ServerResponsePay pr = (ServerResponsePay) sr;
                    response = pr.response;
                }
                payDialog.showError(response);
            } else if (TextUtils.equals(String.valueOf(84012), statusCode)) {
                payDialog.showMasking();
            } else {
                //其它错误
                if (TextUtils.equals(data.getStatusCode(), String.valueOf(91031))) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.str_query_pre_order_fail_2, 0, 1);
                } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(91033))) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.str_query_pre_order_fail_3, 0, 1);
                } else if (!data.handleAlert) {
                    if (ConvertUtil.stringToInt(data.getStatusCode()) > 0) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.str_pay_fail, 0, 1);
                    } else {
                        ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                    }
                }
                setFinishOnDismiss(true);
                finishPayment();
            }
        } else {
            if (!data.handleAlert) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                payDialog.resetPwdView();
            }
        }
    }

    /**
     * The wallet submission returns no entity; onPayResultLoaded reads only the HTTP and status
     * codes from the wrapper.
     */
    static class WalletPayLoader extends HTTPDataLoader {

        public WalletPayLoader(Context context, OrderPayPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendWalletPay();
        }

        public Void sendWalletPay() throws ConnectException, HttpException, HttpRequestStatusException {
            WalletBuyInfo info = (WalletBuyInfo) getBundleArgs().getSerializable("wallet_pay_info");
            ProcessorFactory.getProcessor(WalletService2.class).submitWalletBuy(info);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((OrderPayPresenter) getPresenter()).onPayResultLoaded(loader, data);
            }
        }
    }

    /**
     * Posts buyInfo as a purchase and returns the third-party payment data that onPayOrderLoaded
     * dispatches.
     */
    static class PayOrderLoader extends HTTPDataLoader {

        public PayOrderLoader(Context context, OrderPayPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestPayOrder();
        }

        public PayRedPackageInfo requestPayOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            BuyInfo buyInfo = (BuyInfo) getBundleArgs().getSerializable("buy_info");
            return ProcessorFactory.getProcessor(WalletService2.class).purchaseRedPackage(buyInfo);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((OrderPayPresenter) getPresenter()).onPayOrderLoaded(loader, data);
            }
        }
    }

    /**
     * Succeeds only with HTTP 200 and status "0". The branch is chosen by the pay type in the
     * server reply, not by the requested type. Type 1 runs Alipay off the UI thread. Type 0 hands
     * a WeChat request over. Type 2 launches the BestPay plugin with request code 75. A null
     * entity, another type or a missing return object does nothing, and the payment is not
     * finished here. On failure, code 4003 shows the not-friend toast, and every failure finishes
     * the payment.
     */
    private void onPayOrderLoaded(Loader<EntityWrapper<PayRedPackageInfo>> loader, EntityWrapper<PayRedPackageInfo> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        String statusCode = data.getStatusCode();
        if (data.getHttpCode() == 200 && TextUtils.equals(String.valueOf(0), statusCode)) {
            redPackageInfo = data.getEntity();
            if (redPackageInfo != null) {
                switch (redPackageInfo.payType) {
                    case 1:
                        // Copied into a final local so the runnable can use it after the method
                        // returns.
                        final String alipayReturn = redPackageInfo.alipayReturnStr;
                        Runnable aliPayRunnable = new Runnable() {
                            @Override
                            public void run() {
                                AlipayHelper alipayHelper = AlipayHelper.getInstance();
                                alipayHelper.init(getContext(), OrderPayPresenter.this);
                                alipayHelper.pay(alipayReturn);
                            }
                        };
                        ThreadPools.getInstance().execute(aliPayRunnable);
                        break;
                    case 0:
                        if (redPackageInfo.wxPayReturnObj != null) {
                            // Set before WeChat opens, so the presenter knows a result is pending.
                            waitingResult = true;
                            com.tencent.mm.opensdk.modelpay.PayReq req = redPackageInfo.wxPayReturnObj.getPayReq();
                            WechatShare.shareMessage(LoochaApplication.getInstance(), req);
                        }
                        break;
                    case 2:
                        if (redPackageInfo.bestpayReturnObj != null) {
                            Hashtable<String, String> returnObj = redPackageInfo.bestpayReturnObj.getHashTableData();
                            PluginLauncher pluginLauncher = new PluginLauncher(PluginLauncher.PluginType.BestPay);
                            Bundle extras = new Bundle();
                            extras.putSerializable("arg_order_info", returnObj);
                            pluginLauncher.launch(getContext(), extras, 75);
                        }
                        break;
                }
            }
        } else {
            if (TextUtils.equals(String.valueOf(4003), statusCode)) {
                ToastHelper.showToast(getContext(), R.string.not_friend, 0);
            }
            finishPayment();
        }
    }

    /**
     * Reports payState for the order in redPackageInfo, so it must only run after onPayOrderLoaded
     * has stored a non-null entity. The status is updated locally before the request goes out.
     */
    @Override
    protected void setPayState(int payType, int payState) {
        setPayStatus(payState);
        showInteractingProgressDialog("", true);
        Bundle args = new Bundle();
        args.putString("order_id", redPackageInfo.orderId);
        args.putInt("pay_state", payState);
        restartLoader(R.id.id_send_pay_state, args, new PayStateLoader(getContext(), this));
    }

    static class PayStateLoader extends HTTPDataLoader {

        public PayStateLoader(Context context, OrderPayPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendPayStateToServer();
        }

        /**
         * Reads the order id and state from the args that setPayState put in, then sends them to
         * the wallet service.
         */
        public Void sendPayStateToServer() throws ConnectException, HttpException, HttpRequestStatusException {
            String orderId = getBundleArgs().getString("order_id");
            int state = getBundleArgs().getInt("pay_state");
            ProcessorFactory.getProcessor(WalletService2.class)
                    .reportBonusResult(orderId, state);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((OrderPayPresenter) getPresenter()).onPayStateSent(loader, wrapper);
            }
        }
    }

    /**
     * Finishes whether or not the report succeeded; the wrapper is not inspected.
     */
    private void onPayStateSent(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        finishPayment();
    }

    /**
     * Adds the GiftService pre-order, which is null if that query never succeeded, under the
     * "preOrder" key that PayResultPresenter reads.
     */
    @Override
    protected void fillResultIntent(Intent intent) {
        super.fillResultIntent(intent);
        intent.putExtra("preOrder", preOrder);
    }
}
