/*
 * Drives the actual payment for a red package after ActPay is opened, on top of
 * PayResultPresenter2, which supplies payMoney, orderId, payDialog and the status and finish
 * helpers. handleExtras reads the values PayPresenterImpl put in the intent. startPayment then
 * picks one of two paths. Types 0 to 2 ask the server for payment details through
 * PayRequestLoader, and onRedPackageInfoLoaded hands those details to WeChat, Alipay or the
 * BestPay plugin. Type 3 signs a WalletPayInfo and uploads it with the image and voice files
 * through WalletPayLoader, and onWalletLoaded maps the returned status code to a toast, a dialog
 * state or finishing. setPayState reports a state for the red package order through
 * PayStateLoader, and finishPayment runs once that call completes.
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
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.WalletPayInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.utils.AlipayHelper;
import com.teltano.utils.WechatShare;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 钱包支付的逻辑控制器
 */
public class WalletPayPresenterImpl extends PayResultPresenter2 {

    /**
     * 是群或者个人标识
     */
    int sendType;
    /**
     * 收到钱的对象（userId / groupId）
     */
    String otherUser;
    /**
     * Filled by onRedPackageInfoLoaded. setPayState reads its orderId, so a successful red package
     * load must come first.
     */
    PayRedPackageInfo redPackageInfo;
    /**
     * Created on the first wallet (type 3) payment and updated in place on later attempts, such as
     * a retry after a wrong password.
     */
    WalletPayInfo walletPayInfo;
    /**
     * 语音文件
     */
    CacheFile voiceFile;
    /**
     * 凭证图片
     */
    CacheFile imageFile;
    /**
     * Forwarded as "infoId" to both the red package request and the wallet upload.
     */
    String division;
    /**
     * 红包提示语
     */
    String payMessage;
    /**
     * 红包个数，默认为1
     */
    int count;
    @Override
    protected void handleExtras(Intent intent) {
        sendType = intent.getIntExtra("type", 0);
        otherUser = intent.getStringExtra("other_user");
        // Unlike in PayPresenterImpl, an empty string also triggers the fallback to type 4 and
        // user "0".
        if (TextUtils.isEmpty(otherUser)) {
            sendType = 4;
            otherUser = String.valueOf(0);
        }
        voiceFile = (CacheFile) intent.getSerializableExtra("voice_file");
        imageFile = (CacheFile) intent.getSerializableExtra("image_file");
        division = intent.getStringExtra("division");
        payMessage = intent.getStringExtra("pay_message");
        // The count defaults to 1 when the extra is absent.
        count = intent.getIntExtra("count",1);
    }

    @Override
    protected void queryPayment() {

    }


    @Override
    protected void proceedPayment() {

    }

    @Override
    protected void startPayment(int type, String signature,String little) {
        // Status 2 is set before branching, so it is already set when the WeChat check returns
        // early and when the type matches no case.
        setPayStatus(2);
        Bundle args = new Bundle();
        switch (type) {
            case 0:
            case 1:
            case 2:
                // A WeChat payment (type 0) needs WeChat to be installed. Otherwise the user is
                // told and the payment ends without any request.
                if (type == 0 && !WechatShare.isInstalled(LoochaApplication.getInstance())) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.str_not_installed_wx, 0,1);
                    finishPayment();
                    return;
                }
                showInteractingProgressDialog("", true);
                args.putLong("pay_money_sum", payMoney);
                args.putInt("pay_people_count", count);
                args.putString("pay_message",payMessage);
                args.putInt("pay_type", type);
                args.putInt("send_type", sendType);
                // otherUser is passed through ConvertUtil.stringToLong and back to text before it
                // is sent.
                args.putString("other_user",""+ ConvertUtil.stringToLong(otherUser));
                args.putString("infoId",division);
                restartLoader(R.id.id_start_pay, args, new PayRequestLoader(getContext(), this));
                break;
            case 3:
                showInteractingProgressDialog("", true);
                // The caller's signature string is used as the key appended to the hashed text.
                String sign = buildSignature(payMoney, count, signature, sendType, otherUser);
                if (walletPayInfo != null) {
                    walletPayInfo.total = payMoney;
                    walletPayInfo.count = count;
                    walletPayInfo.message = payMessage;
                    walletPayInfo.sign = sign;
                    walletPayInfo.preOrderId = ConvertUtil.stringToLong(orderId);
                } else {
                    // chatType is 0 for sendType 0 or 1 and 1 for anything else; for example, the
                    // fallback sendType 4 gives 1.
                    int chatType = sendType == 0 || sendType == 1 ? 0 : 1;
                    walletPayInfo = new WalletPayInfo(ConvertUtil.stringToLong(LoochaCookie.getLoochaUserId()), ConvertUtil.stringToLong(orderId), chatType, sendType,
                            ConvertUtil.stringToLong(otherUser), payMoney, count, payMessage, sign);
                }
                // littlePay is refreshed on every attempt, in both branches above.
                walletPayInfo.littlePay = ConvertUtil.stringToInt(little);
                args.putSerializable("wallet_pay_info", walletPayInfo);
                // The keys "cache_element" and "cacheContent" must match the ones
                // WalletPayLoader.submitWalletPay reads.
                args.putSerializable("cache_element", imageFile);
                args.putSerializable("cacheContent", voiceFile);
                args.putString("infoId",division);
                restartLoader(R.id.id_start_wallet_pay, args, new WalletPayLoader(getContext(), this));
                break;
        }
    }

    /**
     * 构建签名
     */
    private String buildSignature(long payMoneySum, int payPeopleCount, String signature,int sendType,String otherUser) {
        // The text hashed has the form userId=U&sendType=S&count=C&total=T&otherId=O&key=K. For
        // example, user 7, sendType 1, count 3, total 500 and other user 42 give
        // "userId=7&sendType=1&count=3&total=500&otherId=42&key=K". Field names and order are part
        // of the hash, so changing either changes the signature.
        StringBuffer signatureDate = new StringBuffer();
        signatureDate.append("userId=").append(LoochaCookie.getLoochaUserId()).append("&sendType=").append(sendType).append("&count=")
                .append(payPeopleCount).append("&total=").append(payMoneySum).
                append("&otherId=").append(otherUser).append("&key=").append(signature);
        return HashUtil.digest(signatureDate.toString());
    }

    /**
     * Uploads the signed WalletPayInfo with the optional image and voice files and passes the
     * result back to the presenter.
     */
    static class WalletPayLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException,
                HttpRequestStatusException {
            return submitWalletPay();
        }

        public WalletPayLoader(Context context, WalletPayPresenterImpl payPresenter) {
            super(context, payPresenter);
        }

        public Void submitWalletPay() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            WalletPayInfo walletPayInfo = (WalletPayInfo) args.getSerializable("wallet_pay_info");
            CacheFile imageFile = (CacheFile) args.getSerializable("cache_element");
            CacheFile voiceFile = (CacheFile) args.getSerializable("cacheContent");
            String division = getBundleArgs().getString("infoId");
            // The image file goes first, then the voice file, and null files are skipped, so the
            // list can hold zero, one or two files.
            List<CacheFile> fileList = new ArrayList<>();
            if (imageFile != null) {
                fileList.add(imageFile);
            }
            if (voiceFile != null) {
                fileList.add(voiceFile);
            }
            ProcessorFactory.getProcessor(WalletService2.class).uploadWalletPayment(walletPayInfo, fileList,division);
            // Nothing is returned, so onWalletLoaded works only from the HTTP and status codes in
            // the wrapper.
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            final WalletPayPresenterImpl payPresenter = (WalletPayPresenterImpl) getPresenter();
            if (payPresenter != null) {
                payPresenter.onWalletLoaded(loader, data);
            }
        }
    }

    private void onWalletLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Status 1 is set for every outcome; only the success branch below changes it to 0.
        setPayStatus(1);
        payDialog.resetPwdView();
        String code = String.valueOf(data.getHttpCode());
        // The HTTP code is compared as text, and only 200 leads on to the status-code checks.
        if (code != null && "200".equals(code)) {
            String errorCode = data.getStatusCode();
            // Status "0" is the only success: event 9 is dispatched, then the success toast is
            // shown and the payment finishes with status 0.
            if ("0".equals(errorCode)) {
                AppFramework.dispatchEvent(9, new Object[0]);
                ToastHelper.showToastWithDuration(getContext(), R.string.str_pay_success, 0, 1);
                setFinishOnDismiss(true);
                setPayStatus(0);
                finishPayment();
            } else if (TextUtils.equals(String.valueOf(84010), errorCode)) {
                setFinishOnDismiss(true);
                finishPayment();
            } else if (TextUtils.equals(String.valueOf(84008), errorCode)) {
                // Status 84008 keeps the dialog open and passes the server's response text,
                // possibly null, to the dialog's error text.
                BaseServerResponse serverResponsePayment = data.getServerResponse();
                String responseDate = null;
                if (null != serverResponsePayment && serverResponsePayment instanceof ServerResponsePay) {
                    ServerResponsePay serverResponsePay = (ServerResponsePay) serverResponsePayment;
                    responseDate = serverResponsePay.response;
                }
                payDialog.showError(responseDate);
            } else if (TextUtils.equals(String.valueOf(84012), errorCode)) {
                // 84012 leaves the dialog open and shows its masking.
                payDialog.showMasking();
            } else {
                // Any other status code counts as a failure, and the payment finishes.
                ToastHelper.showToastWithDuration(getContext(), R.string.str_pay_fail, 0, 1);
                setFinishOnDismiss(true);
                finishPayment();
            }
        } else {
            // Any HTTP code other than 200 leaves the dialog open with a cleared password, so the
            // user can try again.
            ToastHelper.showToastWithDuration(getContext(), R.string.network_error_try_later, 0, 0);
            payDialog.resetPwdView();
        }
    }

    /**
     * Requests the payment details for a WeChat, Alipay or BestPay red package and passes the
     * result back to the presenter.
     */
    static class PayRequestLoader extends HTTPDataLoader {

        public PayRequestLoader(Context context, WalletPayPresenterImpl walletPayPresenter) {
            super(context, walletPayPresenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestPay();
        }

        public PayRedPackageInfo requestPay() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            // Each value is read under the key that startPayment wrote, and "other_user" arrives
            // as a string.
            long payMoneySum = bundle.getLong("pay_money_sum");
            int payPeopleCount = bundle.getInt("pay_people_count");
            String payMessage = bundle.getString("pay_message");
            int payType = bundle.getInt("pay_type");
            int sendType = bundle.getInt("send_type");
            String otherUser = bundle.getString("other_user");
            String infoId = bundle.getString("infoId");
            return ProcessorFactory.getProcessor(WalletService2.class).payRedPackageWithDetails(payMoneySum, payPeopleCount, payMessage, payType, sendType, otherUser, infoId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            WalletPayPresenterImpl waletPayPresenter = (WalletPayPresenterImpl) getPresenter();
            if (waletPayPresenter != null) {
                waletPayPresenter.onRedPackageInfoLoaded(loader, data);
            }
        }
    }

    /**
     * 请求支付结果，如果是微信和支付宝，需要启动第三方插件
     */
    private void onRedPackageInfoLoaded(Loader<EntityWrapper<PayRedPackageInfo>> loader, EntityWrapper<PayRedPackageInfo> resultData) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        int errorCode = ConvertUtil.stringToInt(resultData.getStatusCode());
        // Both HTTP 200 and status code 0 are needed. A status code that does not parse goes
        // through ConvertUtil.stringToInt like any other.
        if (resultData.getHttpCode() == 200 && errorCode == 0) {
            redPackageInfo = resultData.getEntity();
            if (redPackageInfo != null) {
                // The provider is chosen by the payType the server returned, not by the type
                // passed to startPayment.
                switch (redPackageInfo.payType) {
                    case 0:
                        if (redPackageInfo.wxPayReturnObj != null) {
                            // waitingResult is set only when a WeChat payment object is present.
                            // Without one, nothing is launched.
                            waitingResult = true;
                            PayReq payReq = redPackageInfo.wxPayReturnObj.getPayReq();
                            WechatShare.shareMessage(LoochaApplication.getInstance(), payReq);
                        }
                        break;
                    case 1:
                        final String alipayReturn = redPackageInfo.alipayReturnStr;
                        // The Alipay call runs on a ThreadPool thread, and this presenter is
                        // passed to init along with the context.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                AlipayHelper alipayHelper = AlipayHelper.getInstance();
                                alipayHelper.init(getContext(), WalletPayPresenterImpl.this);
                                alipayHelper.pay(alipayReturn);
                            }
                        };
                        ThreadPool.getInstance().execute(runnable);
                        break;
                    case 2:
                        if (redPackageInfo.bestpayReturnObj != null) {
                            Hashtable<String, String> result = redPackageInfo.bestpayReturnObj.getHashTableData();
                            PluginLauncher pluginLauncher = new PluginLauncher(PluginLauncher.PluginType.BestPay);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("arg_order_info",result);
                            // The BestPay plugin is launched with request code 75 and the order
                            // data under "arg_order_info".
                            pluginLauncher.launch(getContext(), bundle, 75);
                        }
                        break;
                }
            }
        } else {
            // Only errors 3000, 3002 and 4003 produce a toast. Any other failure is silent,
            // although the dialog and the loader are still cleaned up above.
            if (errorCode == 3000) {
                ToastHelper.showToast(getContext(), R.string.not_member, 0);
            } else if (errorCode == 3002) {
                ToastHelper.showToast(getContext(), R.string.group_valid, 0);
            } else if (errorCode == 4003) {
                ToastHelper.showToast(getContext(), R.string.not_friend, 0);
            }
        }
    }

    @Override
    protected void setPayState(int type, int state) {
        setPayStatus(state);
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        // Depends on redPackageInfo having been set by a successful onRedPackageInfoLoaded.
        bundle.putString("order_id", redPackageInfo.orderId);
        bundle.putInt("pay_state", state);
        restartLoader(R.id.id_send_pay_state, bundle, new PayStateLoader(getContext(), this));
    }

    /**
     * The result is not inspected: the payment finishes whether or not the state update succeeded.
     */
    private void onPayStateSent(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        finishPayment();
    }

    /**
     * Sends the order id and pay state from its bundle to the server, then calls back
     * onPayStateSent on the presenter.
     */
    static class PayStateLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException,
                HttpRequestStatusException {
            return sendPayState();
        }

        public PayStateLoader(Context context, WalletPayPresenterImpl walletPayPresenter) {
            super(context, walletPayPresenter);
        }

        public Void sendPayState() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String orderId = bundle.getString("order_id");
            int payState = bundle.getInt("pay_state");
            // Nothing is returned, so the callback receives a wrapper with no entity.
            ProcessorFactory.getProcessor(WalletService2.class).updateBonusStatus(orderId, payState);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            WalletPayPresenterImpl walletPayPresenter = (WalletPayPresenterImpl) getPresenter();
            if (walletPayPresenter != null) {
                walletPayPresenter.onPayStateSent(loader, data);
            }
        }
    }

}
