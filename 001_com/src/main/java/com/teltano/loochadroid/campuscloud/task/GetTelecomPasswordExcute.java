/*
 * Singleton that gets a telecom Wi-Fi password. It fetches it from the server through
 * TelecomWifiPresenter on a worker thread, or, when offline, opens the SMS app with an encoded
 * request and later parses the reply in receiverSms. execute is the entry point. It acts only when
 * no countdown is running, resets state, then starts the server fetch, the SMS request or a rebind
 * signal. A CountDownTimer started alongside the server fetch reports ticks. When it ends, it
 * interrupts the fetch thread and reports onStatusChanged. Results go to the single listener
 * through onPasswordReceived: 3 and 10 for success, 4 for not bound or failed, 9 with a reason
 * text. Fields are plain and are read and written from the main thread, the worker threads and the
 * timer.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Crypto2;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetTelecomPasswordExcute {
    /**
     * Prefix of the password SMS, whose parts are joined with "$". The bind SMS prefix below uses
     * "|" instead.
     */
    public static final String PSW_PRE = "XYJJ";
    public static final String PSW_BIND_PRE = "XYBD";

    /**
     * Server status string meaning the password was returned. Statuses are compared as strings, so
     * the int codes below go through String.valueOf.
     */
    private static final String STATUS_SUCCESS = "0";

    public static final long TIME_INTERVAL = 1000;
    public static final long DEFAULT_TIME_OUT = 60 * 1000l;

    /**
     * onStatusChanged reports the rebind limit as used up once rebindCount reaches 3.
     */
    private static final int RESEND_COUNT = 3;

    /**
     * 25007 triggers the not-bound path (code 4 plus a rebind count). 25008 is reported through
     * getFail.
     */
    private static final int ERR_WIFI_MOBILE_NOT_BIND = 25007;
    private static final int ERR_WIFI_MOBILE_NOT_MATCH = 25008;

    /**
     * With status "1" the server's error text arrives in data.password and is passed on as the
     * failure reason.
     */
    private static final int ERR_WIFI_MOBILE_OTHER = 1;

    /**
     * Key set on Crypto2 before each SMS payload is transformed in getEncryptionSMS.
     */
    private static final String PSW = "YOUR_SMS_KEY";
    static final String LOG_TAG = GetTelecomPasswordExcute.class.getSimpleName();
    /**
     * Replaced on every execute that runs, and read by startTimer for the countdown length and the
     * tick totals.
     */
    long timeOut = DEFAULT_TIME_OUT;
    boolean hasSuccess = false;
    private boolean needInit = false;
    //-1代表短信号码没有设置
    int timeoutTime = -1;
    /**
     * Non-zero while a countdown is active, and execute does nothing while it is. It is set to the
     * full timeout in milliseconds by startTimer and never decremented per tick. It is zeroed on
     * finish, forced stop, destroy or a not-bound result.
     */
    int remainTime = 0;
    /**
     * Raised on each not-bound result and each shouldExecute call, lowered by sendIdenSms, and
     * reset to 0 by a successful server fetch.
     */
    int rebindCount = 0;

    TelecomPasswordListener listener;
    CountDownTimer timer;
    FetchPasswordThread excuteTask;
    private boolean needShowSendIdenSmsConfirmDialog = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first execute. Until then receiverSms ignores every SMS.
     */
    private boolean hasStarted = false;
    private boolean isForBind = false;
    /**
     * Created lazily on the first getInstance call and kept for the process, so state carries over
     * between screens.
     */
    private static GetTelecomPasswordExcute sInstance;

    private GetTelecomPasswordExcute() {
    }

    public static GetTelecomPasswordExcute getInstance() {
        if (sInstance == null) {
            sInstance = new GetTelecomPasswordExcute();
        }
        return sInstance;
    }

    public void setIsForBind(boolean isForBind) {
        this.isForBind = isForBind;
    }

    public void setNeedShowSendIdenSmsConfrimDialog(boolean needShowSendIdenSmsConfrimDialog) {
        this.needShowSendIdenSmsConfirmDialog = needShowSendIdenSmsConfrimDialog;
    }

    public void setOnGetTelecomPasswordListener(TelecomPasswordListener listener) {
        if (this.listener == null || this.listener != listener)
            this.listener = listener;
    }


    /**
     * Return values: 0 when a countdown is still running and nothing was done. -2 when a server
     * fetch started. -1 when shouldExecute is set and a listener got code 4. 1 otherwise: SMS
     * sent, offline bind failure, or no listener. For example, a call while online with
     * shouldExecute false returns -2.
     */
    public int execute(Context context, long timeout, boolean isNeedInit, boolean shouldExecute) {
        hasStarted = true;
        if (remainTime == 0) {
            needInit = isNeedInit;
            // Drops the previous countdown and interrupts the previous fetch thread. An interrupt
            // during the thread's delay sleep makes it return without reporting.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (excuteTask != null && !excuteTask.isInterrupted()) {
                excuteTask.interrupt();
            }
            this.timeOut = timeout;
            hasSuccess = false;
            if (!shouldExecute) {
                if (NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())) {
                    getPasswordFromServer(context);
                    return -2;
                } else {
                    // Offline in bind mode there is no password SMS path, so the listener gets
                    // code 9 with the network error text.
                    if (!isForBind) {
                        getPasswordBySms(context);
                    } else {
                        getFailOther(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
                    }
                }
            } else {
                // shouldExecute skips fetching altogether. It counts one rebind attempt and
                // reports code 4 as if the number were not bound.
                rebindCount++;
                if (listener != null) {
                    listener.onPasswordReceived(4, "");
                    return -1;
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * Parses a reply SMS only when started and when both the network check and ConnectionService
     * report no connection. The password is the text inside angle brackets after the resource
     * match text. With that text written as T, the body "aT<8812>,b" yields 8812. replaceAll
     * returns the body unchanged when nothing matches, so the matcher.find() check is what rejects
     * other messages.
     */
    public void receiverSms(String number, String content) {
        if (hasStarted && !NetworkUtils.isNetworkConnected(LoochaApplication.getInstance()) && !ConnectionService.getInstance().isConnected()) {
            String matcherStr = ".*" + LoochaApplication.getInstance().getString(R.string.get_telecom_pwd_sms_match) + "<(.*)>,.*";
            Pattern pattern = Pattern.compile(matcherStr);
            Matcher matcher = pattern.matcher(content);
            String pwd = content.replaceAll(matcherStr, "$1");
            if (TextUtils.isEmpty(content) || !LoochaCookie.isLoggedIn() || LoochaCookie.getLoginUser() == null || !CampusSettings.isCollegeVersion() || !LoochaCookie.getLoginUser().isPermittedTelecomCarrier()
                    || TextUtils.isEmpty(pwd) || !matcher.find()) {
            } else {
                // When the app is not shown, it saves status 3, the password and a success flag
                // under preference keys instead of calling the listener.
                if (CampusApplication.getInstance().isShown) {
                    getSuccess(pwd);
                } else {
                    ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "getPasswordStatus", 3);
                    ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "getPasswordPassword", pwd);
                    ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "getPasswordSuccessed", true);
                }
            }
        }
    }


    private void getPasswordFromServer(Context context) {
        // -1 marks that no SMS number has been used yet. onFinish then leaves it alone, and
        // sendSms lifts it to 0 on first use.
        timeoutTime = -1;
        excuteTask = new FetchPasswordThread(context);
        startTimer();
        excuteTask.start();
    }

    /**
     * Cancels without clearing the timer object, so startTimer can restart the same timer. It
     * reports force=true and does nothing if no timer exists.
     */
    public void forceStopTimer() {
        if (timer != null) {
            timer.cancel();
            remainTime = 0;
            if (listener != null)
                //第3个参数：是否不需要提示获取失败
                listener.onStatusChanged(hasSuccess, rebindCount >= RESEND_COUNT ? true : false, true);
        }
    }

    /**
     * The listener is cleared only when a timer exists. The fetch thread is interrupted and
     * dropped either way.
     */
    public void destoryTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            remainTime = 0;
            listener = null;
        }
        if (excuteTask != null && !excuteTask.isInterrupted()) {
            excuteTask.interrupt();
            excuteTask = null;
        }
    }

    /**
     * Builds "userId|deviceIdPart|ranNum", transforms it, and sends it with the "XYBD" prefix and
     * a resource suffix joined by "|". Each bind SMS lowers rebindCount by one.
     */
    void sendIdenSms(Context context) {
        --rebindCount;
        String userId = LoochaCookie.getLoochaUserId();
        String deviceId = ServerSetting.getServerDeviceId();
        String[] deviceIds = deviceId.split("-");
        // Keeps the part before the first dash. The length check covers an id made only of dashes,
        // for which split returns an empty array.
        deviceId = deviceIds.length > 0 ? deviceIds[0] : deviceId;
        String content = userId + "|" + deviceId;
        // Math.random() * 1000 gives 0 to 999. Values under 100 gain 100, so the result is always
        // three digits: 42 becomes 142.
        int ranNum = (int) (Math.random() * 1000);
        if (ranNum < 100) {
            ranNum = ranNum + 100;
        }
        content = PSW_BIND_PRE + "|" + getEncryptionSMS(content + "|" + ranNum) + "|" + LoochaApplication.getInstance().getString(R.string.telecom_password_sms_bind_extend);
        sendSms(context, content, false);
    }

    /**
     * Content is "mobile$seconds", with the clock in whole seconds: 12345678 ms gives "12345". It
     * is transformed, then wrapped as "XYJJ$<payload>$<suffix>". Without a logged-in user no SMS
     * is sent.
     */
    void getPasswordBySms(Context context) {
        if (LoochaCookie.getLoginUser() != null) {
            long time = System.currentTimeMillis();
            String currentTime = String.valueOf(time / 1000);
            String content = LoochaCookie.getLoginUser().mobile + "$" + currentTime;
            content = PSW_PRE + "$" + getEncryptionSMS(content) + "$" + LoochaApplication.getInstance().getString(R.string.telecom_password_sms_extend);
            sendSms(context, content, true);
        }
    }

    /**
     * Picks the target number by rotating through the server-supplied list with timeoutTime modulo
     * its size. For example, with 3 numbers and timeoutTime 4 it uses index 1. It falls back to
     * the resource number when the list is missing or empty or the entry is empty.
     */
    private void sendSms(Context context, String content, boolean isForPwd) {

        String phoneNumber = LoochaApplication.getInstance().getString(R.string.china_telecom_password_phone_number);
        String sendPhone = "";

        // 多个发送号码的时候轮询发送
        if (timeoutTime < 0)
            timeoutTime = 0;
        if (ServerSetting.getServerSetting().getPasswordPhoneNumber() != null
                && !ServerSetting.getServerSetting().getPasswordPhoneNumber().isEmpty())
            sendPhone = ServerSetting.getServerSetting().getPasswordPhoneNumber()
                    .get(timeoutTime
                            % ServerSetting.getServerSetting().getPasswordPhoneNumber().size());

        if (TextUtils.isEmpty(sendPhone) == false)
            phoneNumber = sendPhone;

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", content);
        intent.addFlags(524288);

        // Request code 1000 marks the password SMS and 1001 the bind SMS for the caller's activity
        // result. The context must be an Activity for the cast.
        if (isForPwd)
            CampusActivityManager.launchIntentForResult((Activity) context, intent, 1000);
        else
            CampusActivityManager.launchIntentForResult((Activity) context, intent, 1001);
    }

    /**
     * 自动查询password,当设置中的安全码发送情况下不进行自动查询
     */
    public void autoQueryPassword() {
        // Not used in bind mode. The thread waits 40 seconds, queries the server, waits the
        // configured delay, then reports 3 or 10 on success or 4 on a number mismatch. Every other
        // status or exception is dropped without any callback.
        if (!isForBind) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(40 * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    String status = null;
                    TelecomWifiRes data = null;
                    try {
                        Pair<String, TelecomWifiRes> result = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResult();
                        status = result.first;
                        data = result.second;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(ServerSetting.getServerSetting().telecomWifiDelayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.equals(status, STATUS_SUCCESS)) {
                        if (data != null && data.code == 1) {
                            getCZSuccess(data.password);
                        } else if (data != null) {
                            getSuccess(data.password);
                        }
                    } else if (TextUtils.equals(status, String.valueOf(ERR_WIFI_MOBILE_NOT_MATCH))) {
                        getFail();
                    }
                }
            }).start();
        }
    }


    /**
     * Performs one server query for the password and turns the status into a listener callback. It
     * falls back to the SMS request when the query throws anything other than
     * HttpRequestStatusException.
     */
    private class FetchPasswordThread extends Thread {
        Context context;

        public FetchPasswordThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String status = null;
            TelecomWifiRes data = null;
            try {
                Pair<String, TelecomWifiRes> result = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResult();
                status = result.first;
                data = result.second;
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (Exception e) {
                getPasswordBySms(context);
                e.printStackTrace();
                return;
            }

            // The delay sleep is where an interrupt from onFinish or a new execute stops this
            // thread without reporting.
            try {
                Thread.sleep(ServerSetting.getServerSetting().telecomWifiDelayTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            if (TextUtils.equals(status, STATUS_SUCCESS)) {
                rebindCount = 0;

                // A success whose data code is 1 is reported as 10, any other code as 3. Missing
                // data on success becomes a code 9 failure.
                if (data != null && data.code == 1) {
                    getCZSuccess(data.password);
                } else if (data != null) {
                    getSuccess(data.password);
                } else {
                    getFailOther(context.getString(R.string.get_telecom_psw_fail_other));
                }
            } else if (TextUtils.equals(status, String.valueOf(ERR_WIFI_MOBILE_NOT_BIND))) {
                // Not bound: counts a rebind, signals code 4 and stops the countdown. All three
                // steps are skipped when there is no listener.
                rebindCount++;
                if (listener != null) {
                    listener.onPasswordReceived(4, "");
                    if (timer != null) {
                        timer.cancel();
                        remainTime = 0;
                    }
                }
            } else if (TextUtils.equals(status, String.valueOf(ERR_WIFI_MOBILE_NOT_MATCH))) {
                getFail();
            } else if (TextUtils.equals(status, String.valueOf(ERR_WIFI_MOBILE_OTHER))) {
                // Status "1" uses the server text in data.password as the reason, with a default
                // text when it is empty.
                if (data == null) {
                    data = new TelecomWifiRes();
                }
                if (TextUtils.isEmpty(data.password)) {
                    data.password = context.getString(R.string.get_telecom_psw_fail_other);
                }
                getFailOther(data.password);
            } else {
                String errStr = context.getString(R.string.get_telecom_psw_fail_other);
                getFailOther(errStr);
            }
        }
    }

    /**
     * Sets PSW as the Crypto2 key on every call, only logging a failure, then returns
     * Crypto2.decrypt of the input as the SMS payload.
     */
    private String getEncryptionSMS(String str) {
        try {
            Crypto2.setKey(PSW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Crypto2.decrypt(str);
    }


    /**
     * The timer is built only when none exists, using the timeOut of that moment. execute nulls it
     * first, so each run gets its current timeout. cancel() before start() restarts a timer kept
     * by forceStopTimer.
     */
    public void startTimer() {
        remainTime = (int) timeOut;
        if (this.timer == null)
            this.timer = new CountDownTimer(timeOut, TIME_INTERVAL) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // allTime is the timeout in whole seconds, and the remaining time is truncated
                    // to seconds. For example, 60000 ms gives 60 and then a falling count.
                    if (listener != null)
                        listener.onCountdownTick((int) (timeOut / 1000),
                                (int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    if (excuteTask != null && !excuteTask.isInterrupted()) {
                        excuteTask.interrupt();
                    }

                    // After an unsuccessful SMS attempt the index advances, so the next sendSms
                    // goes to the next number in the list.
                    if (!hasSuccess && timeoutTime != -1)
                        timeoutTime++;
                    if (listener != null) {
                        //是否不需要提示获取失败
                        listener.onStatusChanged(hasSuccess, rebindCount >= RESEND_COUNT ? true : false, false);
                    }
                    remainTime = 0;
                }
            };
        timer.cancel();
        timer.start();
    }

    /**
     * Code 3. hasSuccess is what onFinish later reports as the success flag.
     */
    public void getSuccess(String password) {
        hasSuccess = true;
        if (listener != null) {
            listener.onPasswordReceived(3, password);
        }
    }

    /**
     * Code 10, used when the server data has code 1.
     */
    public void getCZSuccess(String password) {
        hasSuccess = true;
        if (listener != null) {
            listener.onPasswordReceived(10, password);
        }
    }

    /**
     * Code 4 with an empty password. The same code is used for a mismatched number.
     */
    public void getFail() {
        hasSuccess = false;
        if (listener != null) {
            listener.onPasswordReceived(4, "");
        }
    }

    /**
     * Code 9. The password argument carries the failure reason text.
     */
    public void getFailOther(String reason) {
        hasSuccess = false;
        if (listener != null) {
            listener.onPasswordReceived(9, reason);
        }
    }

    /**
     * Besides 3 and 4, this class also sends 9 with a reason in place of the password and 10 for a
     * success whose server code is 1.
     */
    public interface TelecomPasswordListener {

        /**
         * 接收到密码后触发回调
         *
         * @param status 成功返回3，失败返回4
         */
        void onPasswordReceived(int status, String password);

        /**
         * 获取密码计时结束或被强制停止时触发
         *
         * @param success              是否成功获取密码，true是，false否
         * @param mExceedMaxRebindTime 是否绑定次数用完
         * @param force                是否强制停止计时
         */
        void onStatusChanged(boolean success, boolean mExceedMaxRebindTime, boolean force);

        /**
         * 倒计时动作回调
         *
         * @param allTime       设定的总时间
         * @param remainingTime 剩余时间
         */
        void onCountdownTick(int allTime, int remainingTime);
    }
}
