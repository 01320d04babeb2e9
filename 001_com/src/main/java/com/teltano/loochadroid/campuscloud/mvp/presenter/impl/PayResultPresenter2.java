/*
 * Base presenter for a payment screen. It reads the order and the amount from the launching
 * intent, then either queries an existing payment or offers pay channels through PayTypeDialog,
 * leaving the channel-specific work to subclasses. Three sources of results all go through
 * setPayState and showToast: Alipay callbacks, the wxPayAction event on EventBus, and an activity
 * result with request code 75. payStatus starts at 2 and cannot change once it reaches 0;
 * returnResult and notifyPayStatus publish it together with orderId. initUIData registers with
 * EventBus, and onDestroy unregisters and dismisses the dialog.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSelectRechargeType;
import com.teltano.loochadroid.campuscloud.appui.view.CommonPwdView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.LoadingView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.PayTypeDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.utils.AlipayCallback;
import com.teltano.utils.AlipayResult;

import java.net.ConnectException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PayResultPresenter2 extends BasePresenter2<LoadingView> implements
        DialogInterface.OnDismissListener, CommonPwdView.PwdCallback, PayPresenter<LoadingView>, AlipayCallback {

    /**
     * Bound to the main looper, so the onResume timeout runs on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The balance shown in the dialog. It comes from the intent if present; otherwise the cached
     * profile value is used until WalletLoader's result replaces it.
     */
    long walletMoney;
    long payMoney;
    /**
     * Bit flags handed to PayTypeDialog; bit 0 decides whether the wallet balance is read and
     * loaded.
     */
    int payAttribute;
    String orderId;
    boolean needQuery = false;
    /**
     * Starts at 2, and setPayStatus keeps it at 0 once it gets there.
     */
    int payStatus = 2;
    /**
     * When true, dismissing the pay dialog finishes the activity.
     */
    boolean finishOnDismiss = true;
    /**
     * Stays false until initUIData shows the pay dialog; while it is false, onBackPressed finishes
     * the screen at once.
     */
    boolean dialogShown = true;
    /**
     * Cleared by the wxPayAction event; onResume uses it to time out a result that is still
     * pending.
     */
    boolean waitingResult = false;

    PayTypeDialog payDialog;

    @Override
    public void initUIData() {
        super.initUIData();
        // Any exception from registration is swallowed so that setup continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            //ignore
        }
        setPayStatus(2);
        Intent intent = getContext().getIntent();
        if (intent == null) {
            finishPayment();
        }
        // need_query may arrive either as the string "true" or as a boolean extra, and the string
        // form is checked first.
        String strNeedQuery = intent.getStringExtra("need_query");
        if (!TextUtils.isEmpty(strNeedQuery)) {
            needQuery = TextUtils.equals(String.valueOf(true), strNeedQuery);
        } else {
            needQuery = intent.getBooleanExtra("need_query", false);
        }
        // Defaults to 15 when the extra is absent.
        payAttribute = intent.getIntExtra("attribute", 15);
        // Without pay_money only a query can go ahead; otherwise the screen closes.
        if (intent.hasExtra("pay_money")) {
            payMoney = intent.getLongExtra("pay_money", 0L);
        } else if (!needQuery) {
            finishPayment();
            return;
        }
        orderId = intent.getStringExtra("order_id");
        boolean needChangeAttribute = intent.getBooleanExtra("can_change_attribute", true);
        if (TextUtils.isEmpty(orderId) && needChangeAttribute) {
            // With no order id and changes allowed, bit 0 is cleared: 15 & 0xe = 14, so the wallet
            // block below is skipped.
            payAttribute = payAttribute & 0xe;
        }
        if ((payAttribute & 1) > 0) {
            long money = intent.getLongExtra("wallet_money", -1);
            // -1 means the extra is absent; the cached profile balance is then shown until
            // WalletLoader's result replaces it.
            if (money != -1) {
                walletMoney = money;
            } else if (!needQuery) {
                walletMoney = CampusSettings.getSelfProfile().realtimeInfo.money;
                restartLoader(R.id.id_get_bill_sum, null, new WalletLoader(getContext(), this));
            }
        }
        // Subclasses read their own extras before the dialog opens or payment starts.
        handleExtras(intent);
        dialogShown = false;
        if (!needQuery) {
            // Because the default shouldShowPayDialog returns false, the dialog is shown here; a
            // subclass that returns true goes straight to proceedPayment.
            if (!shouldShowPayDialog()) {
                showPayDialog();
                dialogShown = true;
            } else {
                proceedPayment();
            }
        } else {
            queryPayment();
        }
    }

    protected boolean shouldShowPayDialog() {
        return false;
    }

    /**
     * The dialog is created once and reused, and each call pushes the current balance and amount
     * into it.
     */
    public void showPayDialog() {
        if (payDialog == null) {
            payDialog = new PayTypeDialog(getContext(), payAttribute);
            payDialog.setCallback(this);
            payDialog.setOnDismissListener(this);
        }
        payDialog.refreshPayState(walletMoney, payMoney, true, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (finishOnDismiss) {
            finishPayment();
        }
    }

    /**
     * Replaces the fallback balance with the server value and refreshes the dialog if one exists;
     * a null entity body leaves both unchanged.
     */
    private void onWalletLoaded(Loader<EntityWrapper<WalletInfo>> loader, EntityWrapper<WalletInfo> entity) {
        destroyLoader(loader.getId());
        WalletInfo info = entity.getEntity();
        if (info != null) {
            walletMoney = info.money;
            if (payDialog != null) {
                payDialog.refreshPayState(walletMoney, payMoney);
            }
        }
    }

    @Override
    public void onAlipayResult(Map<String, String> rawResult) {

        AlipayResult payResult = new AlipayResult(rawResult);
        payResult.parse();

        // 判断resultStatus 为9000则代表支付成功
        String resultStatus = payResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            setPayState(1, 0);
            showToast(R.drawable.ic_buy_success, getContext().getString(R.string.str_pay_success), getSuccessRedirect());
        } else if (TextUtils.equals(resultStatus, "8000")) {
            setPayState(1, 2);
            showToast(R.drawable.ic_buy_waiting, getContext().getString(R.string.str_pay_checking), null);
        } else {
            setPayState(1, 1);
            showToast(R.drawable.ic_buy_fail, getContext().getString(R.string.str_pay_fail), null);
        }
    }

    /**
     * Subclasses may return an action that is passed to showToast on success; the default is null.
     */
    protected String getSuccessRedirect() {
        return null;
    }

    /**
     * The base version ignores drawable and action and shows only non-empty text, so the -2 case
     * of the wxPayAction event shows nothing.
     */
    protected void showToast(int drawable, String text, String action) {
        if (!TextUtils.isEmpty(text)) {
            ToastHelper.showTextToastWithDuration(getContext(), text, 0, 1);
        }
    }

    /**
     * Only resets the password view; finishPayment is what also dismisses the dialog.
     */
    public void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.resetPwdView();
        }
    }

    @Override
    public void onPasswordSetRequested() {
        setFinishOnDismiss(true);
    }

    /**
     * Sets the flag before dismissing, so onDismiss sees the new value: false keeps the activity
     * open for an external payment, and true closes it.
     */
    protected void setFinishOnDismiss(boolean flag) {
        finishOnDismiss = flag;
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    @Override
    public void onPasswordEntered(String nopassDigest) {
        // The entered value is hashed before being passed on, and payMode 3 carries a flag that
        // depends on whether a token is saved.
        String strPwd = HashUtil.hash(nopassDigest);
        String flag = LoochaCookie.isTokenSaved() ? Bonus.SET_NO_PWD_PAY : Bonus.USE_PWD_PAY;
        startPayment(3, strPwd, flag);
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == R.id.id_select_pay_alipay_group) {
            StatisticsAgentUtil.onEvent(getContext(), "E_5_15_1");
            setFinishOnDismiss(false);
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RedPacketAliPay"));
            startPayment(1, null, null);
        } else if (v.getId() == R.id.id_select_pay_weichat_group) {
            StatisticsAgentUtil.onEvent(getContext(), "E_5_15_2");
            setFinishOnDismiss(false);
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RedPacketWXPay"));
            startPayment(0, null, null);
        } else if (v.getId() == R.id.id_select_pay_telecom_best_group) {
            StatisticsAgentUtil.onEvent(getContext(), "E_5_15_3");
            setFinishOnDismiss(false);
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RedPacketYZFPay"));
            startPayment(2, null, null);
        } else if (v.getId() == R.id.id_go_to_charge) {
            Intent intent = new Intent(getContext(), ActSelectRechargeType.class);
            CampusActivityManager.launchIntent(getContext(), intent);
            setFinishOnDismiss(true);
        }
    }

    /**
     * Handles the wxPayAction event: code 0 is success, -2 is failure with no toast text, and any
     * other code is failure. Type 0 matches the payMode of the weichat button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent event) {
        if (TextUtils.equals(event.getAction(), BroadcastActions.wxPayAction)) {
            waitingResult = false;
            switch (event.getCode()) {
                case -2:
                    setPayState(0, 1);
                    showToast(R.drawable.ic_buy_fail, null, null);
                    break;
                case 0:
                    setPayState(0, 0);
                    showToast(R.drawable.ic_buy_success, getContext().getString(R.string.str_pay_success), getSuccessRedirect());
                    break;
                default:
                    setPayState(0, 1);
                    showToast(R.drawable.ic_buy_fail, getContext().getString(R.string.str_pay_fail), null);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 75, result 512 counts as pending and any unknown result as failure;
        // other request codes go to the base class.
        if (requestCode == 75) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    setPayState(2, 0);
                    showToast(R.drawable.ic_buy_success, getContext().getString(R.string.str_pay_success), getSuccessRedirect());
                    break;
                case Activity.RESULT_CANCELED:
                    setPayState(2, 1);
                    showToast(R.drawable.ic_buy_fail, getContext().getString(R.string.str_pay_cancel), null);
                    break;
                case 512:
                    setPayState(2, 2);
                    showToast(R.drawable.ic_buy_waiting, getContext().getString(R.string.str_pay_receiving), null);
                    break;
                default:
                    setPayState(2, 1);
                    showToast(R.drawable.ic_buy_fail, getContext().getString(R.string.str_pay_fail), null);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Synchronized together with setPayStatus, so the read and the sticky check see a consistent
     * value.
     */
    public synchronized boolean isPayFinished() {
        return payStatus == 0;
    }

    /**
     * Once payStatus is 0 it is never overwritten, so a later setPayStatus(2) cannot undo a
     * finished payment.
     */
    public synchronized void setPayStatus(int status) {
        if (payStatus != 0)
            payStatus = status;
    }

    /**
     * Finishes the screen when no dialog was shown or the payment is finished, and still passes
     * the call on to the base handler.
     */
    @Override
    public boolean onBackPressed() {
        if (!dialogShown) {
            setPayStatus(2);
            getContext().finish();
        }
        if (isPayFinished()) {
            setPayStatus(0);
            getContext().finish();
        }
        return super.onBackPressed();
    }

    /**
     * Resets the password view, dismisses the dialog if it is showing, and finishes the activity.
     */
    public void finishPayment() {
        dismissPayDialog();
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        getContext().finish();
    }

    /**
     * Result code 103 carries pay_status plus whatever fillResultIntent adds.
     */
    @Override
    public void returnResult() {
        Intent intent = new Intent();
        fillResultIntent(intent);
        intent.putExtra("pay_status", payStatus);
        getContext().setResult(103, intent);
    }

    @Override
    public void notifyPayStatus() {
        // Posts payStatusAction with the current payStatus and orderId for any EventBus
        // subscriber.
        EventBus.getDefault().post(new CodeEvent(BroadcastActions.payStatusAction,
                payStatus, orderId));
    }

    /**
     * Hook that does nothing by default; subclasses add their own extras to the result intent
     * here.
     */
    protected void fillResultIntent(Intent intent) {

    }

    /**
     * Callers pass the channel as type (0 for the wxPayAction event, 1 for Alipay, 2 for request
     * code 75) and the outcome as state (0 success, 1 failure, 2 pending).
     */
    protected abstract void setPayState(int type, int state);

    protected abstract void startPayment(int payMode, String nopassDigest, String flag);

    protected abstract void handleExtras(Intent intent);

    protected abstract void queryPayment();

    protected abstract void proceedPayment();

    @Override
    public void onResume() {
        super.onResume();
        // If a result is still awaited when the screen resumes, this waits 2000 ms and then
        // finishes, unless the wxPayAction event has cleared waitingResult in the meantime.
        if (waitingResult) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitingResult) {
                        finishPayment();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Fetches wallet info through WalletService2 and hands the result to onWalletLoaded, which
     * destroys this loader.
     */
    static class WalletLoader extends HTTPDataLoader {

        public WalletLoader(Context context, PayResultPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchWallet();
        }

        public WalletInfo fetchWallet() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(WalletService2.class).getWalletInfo();
        }


        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entity) {
            super.onLoadFinished(loader, entity);
            PayResultPresenter2 presenter = (PayResultPresenter2) this.getPresenter();
            if (presenter != null) {
                presenter.onWalletLoaded(loader, entity);
            }
        }
    }
}
