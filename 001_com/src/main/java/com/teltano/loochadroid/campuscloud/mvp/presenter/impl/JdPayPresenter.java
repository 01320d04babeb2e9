/*
 * Runs a purchase that adds jdMoney to the user's cached gold coin count for a product. It reads
 * the product and amount, asks the wallet service for a pre-order and shows the pay dialog. It
 * then pays from the wallet balance or through WeChat, Alipay or the BestPay plugin. Each network
 * step is a loader whose onLoadFinished calls a private handler here, which releases the loader
 * and hides the progress dialog. Wallet payments end in onPayResult. External payments report
 * through setPayState, which sends the state with PayStateLoader and then shows the result that
 * showToast captured earlier.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.WalletPayInfo;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.utils.AlipayHelper;
import com.teltano.utils.WechatShare;

import java.net.ConnectException;
import java.util.Hashtable;
import com.teltano.mvp.presenter.IPresenter;

public class JdPayPresenter extends PayResultPresenter2 implements DialogInterface.OnClickListener {
    /**
     * Set by onPayInfoLoaded; reportPayState later reads its orderId, so external pay states can
     * be reported only after pay info has loaded.
     */
    PayRedPackageInfo payRedPackageInfo;

    /**
     * Created on the first wallet payment and reused on later attempts, with its sent fields
     * overwritten each time.
     */
    WalletPayInfo walletPayInfo;

    String productId;
    /**
     * Amount added to the cached gold coins on success and inserted into the success text by
     * getSuccessRedirect.
     */
    int jdMoney;

    /**
     * Result captured by showToast and shown by onPayStateSent once the pay state has been
     * reported.
     */
    int resultIcon;
    String resultTitle;
    String resultDesc;
    /**
     * Attached to each result dialog so that dismissing it ends the payment.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finishPayment();
        }
    };

    @Override
    protected void handleExtras(Intent intent) {
        jdMoney = intent.getIntExtra("jd_money", 0);
        productId = intent.getStringExtra("product_id");
        // Ends the flow at once when the product id is missing or when the inherited payMoney or
        // jdMoney is not positive.
        if (TextUtils.isEmpty(productId) || payMoney <= 0 || jdMoney <= 0)
            finishPayment();
    }

    @Override
    protected void queryPayment() {
        Bundle bundle = new Bundle();
        // The pre-order is requested for the full payMoney; onWalletLoaded keeps the wallet
        // balance and order id it returns.
        bundle.putLong("pay_money_sum", payMoney);
        restartLoader(R.id.id_get_wallet_pre_order, bundle, new PreOrderLoader(getContext(), this));
    }

    private void onWalletLoaded(Loader<EntityWrapper<WalletPreOrder>> loader, EntityWrapper<WalletPreOrder> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        WalletPreOrder preOrder = data.getEntity();
        // A returned pre-order supplies the wallet balance and the order id that startPayment
        // later uses for a wallet payment.
        if (preOrder != null) {
            walletMoney = (preOrder.money);
            orderId = String.valueOf(preOrder.orderId);
            showPayDialog();
            dialogShown = true;
        } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(84009))) {
            BaseServerResponse serverResponse = data.getServerResponse();
            if (serverResponse instanceof ServerResponsePay)
                preOrder = ((ServerResponsePay) serverResponse).preorder;
            if (preOrder != null) {
                walletMoney = (preOrder.money);
                orderId = String.valueOf(preOrder.orderId);
            }
            showPayDialog();
            dialogShown = true;
        } else {
            // Any other reply closes the payment without showing the dialog.
            finishPayment();
        }
    }

    @Override
    protected void proceedPayment() {
    }

    @Override
    protected void startPayment(int payType, String sign, String count) {
        // Status 2 is set before dispatching; onPayResult moves it to 1, and to 0 only on success.
        setPayStatus(2);
        Bundle bundle = new Bundle();
        // Types 0 to 2 are external channels resolved through PayInfoLoader with the same
        // arguments, and type 3 pays from the wallet. Any other value does nothing beyond setting
        // the status.
        switch (payType) {
            case 0:
            case 1:
            case 2:
                // 微信
                if (payType == 0 && !WechatShare.isInstalled(LoochaApplication.getInstance())) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.str_not_installed_wx, Toast.LENGTH_SHORT, 1);
                    finishPayment();
                    break;
                }
                showInteractingProgressDialog("", true);
                bundle.putLong("pay_money_sum", payMoney);
                bundle.putInt("pay_type", payType);
                bundle.putString("product_id", productId);
                restartLoader(R.id.id_start_pay, bundle, new PayInfoLoader(getContext(), this));
                break;
            case 3:
                // 余额
                showInteractingProgressDialog("", true);
                // The incoming sign argument acts as the key for buildPaySign, and the hashed
                // result replaces it; count is fixed at 1 and total is payMoney.
                sign = buildPaySign(payMoney, 1, sign);
                if (walletPayInfo == null)
                    walletPayInfo = new WalletPayInfo();
                walletPayInfo.userId = ConvertUtil.stringToLong(LoochaCookie.getLoochaUserId());
                walletPayInfo.total = payMoney;
                walletPayInfo.count = 1;
                walletPayInfo.sign = sign;
                // orderId comes from the pre-order stored by onWalletLoaded; the count string
                // passed in becomes littlePay.
                walletPayInfo.preOrderId = ConvertUtil.stringToLong(orderId);
                walletPayInfo.littlePay = ConvertUtil.stringToInt(count);
                bundle.putString("product_id", productId);
                bundle.putSerializable("wallet_pay_info", walletPayInfo);
                restartLoader(R.id.id_start_wallet_pay, bundle, new WalletPayLoader(getContext(), this));
                break;
        }
    }

    /**
     * numerator is written as total and denominator as count. For example, 500 and 1 hash the text
     * userId=<id>&count=1&total=500&key=<key>. The field order and separators define the exact
     * hashed text, so any change alters the sign.
     */
    private String buildPaySign(long numerator, int denominator, String key) {
        // sign = userId=xxx&count=xxx&total=xxx&key=xxx
        StringBuffer buffer = new StringBuffer();
        buffer.append("userId=").append(LoochaCookie.getLoochaUserId()).append("&count=").append(denominator).append("&total=").append(numerator).append("&key=").append(key);
        return HashUtil.hash(buffer.toString());
    }

    private void onPayResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Status 1 is the default once a reply arrives; only the success branch moves it to 0.
        setPayStatus(1);
        // The pay dialog stays open for the 84008 and 84012 branches, which still use it.
        if (data.getHttpCode() == 200) {
            String code = data.getStatusCode();
            if ("0".equals(code)) {
                // On success the cached coins grow by jdMoney and events 9 and 15 are dispatched.
                // The success dialog then shows getSuccessRedirect's text as its description.
                addGoldCoin();
                AppFramework.dispatchEvent(9, new Object[]{});
                AppFramework.dispatchEvent(15, new Object[]{});
                setFinishOnDismiss(false);
                setPayStatus(0);
                showResultDialog(R.drawable.ic_buy_success, getContext().getString(R.string.str_buy_success), getSuccessRedirect());
            } else if (TextUtils.equals(String.valueOf(84010), code)) {
                setFinishOnDismiss(false);
                showResultDialog(R.drawable.ic_buy_fail, getContext().getString(R.string.str_buy_fail), null);
            } else if (TextUtils.equals(String.valueOf(84008), code)) {
                BaseServerResponse serverResponse = data.getServerResponse();
                String redirect = null;
                if (serverResponse instanceof ServerResponsePay)
                    redirect = ((ServerResponsePay) serverResponse).response;
                // For 84008, the server's response string is passed to the pay dialog's error
                // view.
                payDialog.showError(redirect);
            } else if (TextUtils.equals(String.valueOf(84012), code)) {
                payDialog.showMasking();
            } else if (TextUtils.equals(String.valueOf(84009), code)) {
                setFinishOnDismiss(false);
                showResultDialog(R.drawable.ic_buy_fail, getContext().getString(R.string.str_buy_fail), getContext().getString(R.string.str_wallet_balance_less));
            } else {
                setFinishOnDismiss(false);
                showResultDialog(R.drawable.ic_buy_fail, getContext().getString(R.string.str_buy_fail), null);
            }
        } else {
            // A non-HTTP-200 reply shows a network error toast and closes the pay dialog.
            ToastHelper.showToastWithDuration(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
            payDialog.dismiss();
        }
    }

    @Override
    protected void showToast(int resIcon, String title, String description) {
        resultIcon = resIcon;
        resultTitle = title;
        resultDesc = description;
    }

    private void showResultDialog(int resIcon, String title, String description) {
        // An empty title means there is no result to show, so the payment ends without a dialog.
        if (!TextUtils.isEmpty(title)) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_jd_result, null);
            ((ImageView) view.findViewById(R.id.id_logo)).setImageResource(resIcon);
            ((TextView) view.findViewById(R.id.id_title)).setText(title);
            if (!TextUtils.isEmpty(description))
                ((TextView) view.findViewById(R.id.id_desc)).setText(description);
            else
                view.findViewById(R.id.id_desc).setVisibility(View.GONE);
            // The OK button (through onClick) and dismissal (through dismissListener) both lead to
            // finishPayment.
            CustomDialog dialog = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(view).setPositiveButtonRes(R.string.ok, this).build();
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        } else {
            finishPayment();
        }
    }

    @Override
    protected String getSuccessRedirect() {
        // Formats str_jd_money_result with jdMoney; jdMoney 30, for example, inserts "30".
        return getContext().getString(R.string.str_jd_money_result, String.valueOf(jdMoney));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finishPayment();
    }

    private void onPayInfoLoaded(Loader<EntityWrapper<PayRedPackageInfo>> loader, EntityWrapper<PayRedPackageInfo> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        int code = ConvertUtil.stringToInt(data.getStatusCode());
        // Only an HTTP 200 reply with status 0 and a non-null entity starts a channel payment; any
        // other reply leaves with just the progress dialog hidden.
        if (data.getHttpCode() == 200 && code == 0) {
            payRedPackageInfo = data.getEntity();
            if (payRedPackageInfo != null) {
                switch (payRedPackageInfo.payType) {
                    case 0:
                        if (payRedPackageInfo.wxPayReturnObj != null) {
                            // waitingResult is set only for WeChat, just before the PayReq goes to
                            // WechatShare.
                            waitingResult = true;
                            com.tencent.mm.opensdk.modelpay.PayReq payReq = payRedPackageInfo.wxPayReturnObj.getPayReq();
                            WechatShare.shareMessage(LoochaApplication.getInstance(), payReq);
                        }
                        break;
                    case 1:
                        final String alipayReturn = payRedPackageInfo.alipayReturnStr;
                        // The Alipay call runs on a pool thread with this presenter passed to
                        // AlipayHelper.init; alipayReturn is a final local so the Runnable can
                        // read it.
                        Runnable pay = new Runnable() {
                            @Override
                            public void run() {
                                AlipayHelper instance = AlipayHelper.getInstance();
                                instance.init(getContext(), JdPayPresenter.this);
                                instance.pay(alipayReturn);
                            }
                        };
                        ThreadPools.ThreadPool.getInstance().execute(pay);
                        break;
                    case 2:
                        if (payRedPackageInfo.bestpayReturnObj != null) {
                            Hashtable<String, String> tableData = payRedPackageInfo.bestpayReturnObj.getHashTableData();
                            // BestPay runs as a plugin launched with request code 75, with the
                            // order data under arg_order_info.
                            PluginLauncher launcher = new PluginLauncher(PluginLauncher.PluginType.BestPay);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("arg_order_info", tableData);
                            launcher.launch(getContext(), bundle, 75);
                        }
                        break;
                }
            }
        }
    }

    private void addGoldCoin() {
        CacheStudent selfProfile = CampusSettings.getSelfProfile();
        // goldCoin is kept as a string, so it is parsed, raised by jdMoney and written back: "120"
        // with jdMoney 30 becomes "150". The profile is then saved through updatePreferences.
        int goldCoin = ConvertUtil.stringToInt(selfProfile.realtimeInfo.goldCoin) + jdMoney;
        selfProfile.realtimeInfo.goldCoin = String.valueOf(goldCoin);
        CacheStudent.updatePreferences(selfProfile);
    }

    @Override
    protected void setPayState(final int payType, final int payState) {
        // reportPayState shows a dialog and restarts a loader, so calls from any thread other than
        // the main one are posted to mainHandler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            reportPayState(payType, payState);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportPayState(payType, payState);
                }
            });
        }
    }

    private void reportPayState(int type, int state) {
        // State 0 adds the coins locally before the state is reported.
        if (state == 0) {
            addGoldCoin();// 成功添加金币。
        }
        AppFramework.dispatchEvent(15, new Object[]{});
        setPayStatus(state);
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        // Uses the order id from the pay info stored by onPayInfoLoaded.
        bundle.putString("order_id", payRedPackageInfo.orderId);
        bundle.putInt("pay_state", state);
        restartLoader(R.id.id_send_pay_state, bundle, new PayStateLoader(getContext(), this));
    }

    private void onPayStateSent(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, int payState) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Shows the result stored by showToast, whatever the report's reply was.
        showResultDialog(resultIcon, resultTitle, resultDesc);
    }

    static class PayStateLoader extends HTTPDataLoader<Void, IPresenter> {
        @Override
        public void onLoadFinished(final Loader<EntityWrapper<Void>> loader, final EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                // Reads pay_state back from its own arguments to pass it along with the result.
                int pay_state = getBundleArgs().getInt("pay_state");
                ((JdPayPresenter) getPresenter()).onPayStateSent(loader, data, pay_state);
            }
        }

        public PayStateLoader(Context context, JdPayPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendPayState();
        }

        public Void sendPayState() throws ConnectException, HttpException, HttpRequestStatusException {
            String orderId = getBundleArgs().getString("order_id");
            int payState = getBundleArgs().getInt("pay_state");
            // Sends the order id and state to WalletService2.markBonusRead.
            ProcessorFactory.getProcessor(WalletService2.class).markBonusRead(orderId, payState);
            return null;
        }
    }

    static class PreOrderLoader extends HTTPDataLoader<WalletPreOrder, IPresenter> {

        public PreOrderLoader(Context cxt, JdPayPresenter p) {
            super(cxt, p);
        }

        @Override
        public void onLoadFinished(final Loader<EntityWrapper<WalletPreOrder>> loader, final EntityWrapper<WalletPreOrder> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((JdPayPresenter) getPresenter()).onWalletLoaded(loader, data);
            }
        }

        @Override
        public WalletPreOrder doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchPreOrder();
        }

        public WalletPreOrder fetchPreOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            long money = getBundleArgs().getLong("pay_money_sum");
            WalletService2 service = ProcessorFactory.getProcessor(WalletService2.class);
            // Asks WalletService2 for a pre-order of this amount; onWalletLoaded handles both the
            // entity and the 84009 case.
            return service.createPreOrder(money);
        }
    }

    static class PayInfoLoader extends HTTPDataLoader<PayRedPackageInfo, IPresenter> {

        public PayInfoLoader(Context cxt, JdPayPresenter p) {
            super(cxt, p);
        }

        @Override
        public void onLoadFinished(final Loader<EntityWrapper<PayRedPackageInfo>> loader, final EntityWrapper<PayRedPackageInfo> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((JdPayPresenter) getPresenter()).onPayInfoLoaded(loader, data);
            }
        }

        @Override
        public PayRedPackageInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchPayInfo();
        }

        public PayRedPackageInfo fetchPayInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            long pay_money = getBundleArgs().getLong("pay_money_sum");
            int pay_type = getBundleArgs().getInt("pay_type");
            String product_id = getBundleArgs().getString("product_id");
            WalletService2 service = ProcessorFactory.getProcessor(WalletService2.class);
            // Returns the channel-specific pay info, whose payType field onPayInfoLoaded switches
            // on.
            return service.payRedPackage(pay_money, pay_type, product_id);
        }
    }

    static class WalletPayLoader extends HTTPDataLoader<Void, IPresenter> {

        public WalletPayLoader(Context cxt, JdPayPresenter p) {
            super(cxt, p);
        }

        @Override
        public void onLoadFinished(final Loader<EntityWrapper<Void>> loader, final EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((JdPayPresenter) getPresenter()).onPayResult(loader, data);
            }
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendWalletPay();
        }

        public Void sendWalletPay() throws ConnectException, HttpException, HttpRequestStatusException {
            String productId = getBundleArgs().getString("product_id");
            // The WalletPayInfo built in startPayment arrives serialized in the Bundle.
            WalletPayInfo payInfo = (WalletPayInfo) getBundleArgs().getSerializable("wallet_pay_info");
            WalletService2 service = ProcessorFactory.getProcessor(WalletService2.class);
            // Nothing is returned; onPayResult reads only the HTTP and status codes from the
            // wrapper.
            service.confirmWalletPay(productId, payInfo);
            return null;
        }
    }
}
