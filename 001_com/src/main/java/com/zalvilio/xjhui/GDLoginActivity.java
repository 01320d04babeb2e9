/*
 * Runs a campus portal login from an account and password form, with an optional verification
 * code, on a background AsyncTask, and stores credentials and flags in the "GDSDKCDCLogs"
 * SharedPreferences when login succeeds. onCreate binds the views, initdata restores the saved
 * account, password, remember flag and eye state, and initonclick wires the listeners. The login
 * button goes through loginAction to tologin, whose integer result reaches callbackRequest on the
 * UI thread; errors found during the background work reach m_Handler through sendMsg so dialogs
 * show on the main thread. A separate request asks for an SMS verification code and starts a
 * 60-second countdown that flips the shared timeout flag. m_Task holds the one login in flight and
 * is cleared in callbackRequest or onCancelled.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.util.GDHelper;
import com.zalvilio.util.GDHttpAsyncTask;
import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.util.GDWidgetUtils;
import com.zalvilio.util.crypto.CryptoHelper;
import com.zalvilio.xjhui.portal.GDAuthActionUtils;
import com.zalvilio.xjhui.portal.GDAuthCode;
import com.zalvilio.xjhui.portal.GDAuthCore;
import com.zalvilio.xjhui.portal.GDAuthUtils;
import com.zalvilio.xjhui.portal.GDTermActionUtils;
import com.zalvilio.xjhui.portal.GDTicketUtils;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;
import com.example.portalgd_gd_lib.R;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录界面 */
@SuppressLint("NewApi") 
public class GDLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the activity itself in initdata, and used as the Context for helper calls, including
     * calls from the background task.
     */
    private Context mContext;
    /**
     * Shows and hides the blocking loading indicator around network work.
     */
    private GDHelper mHelper;

    // 返回
    private ImageView me_login_back_iv;
    // 账号输入框
    private EditText me_login_user_et;
    // 账号密码输入框
    private EditText me_login_pwd_et;
    // 输入密码是否可见
    private CheckBox me_login_eye_iv;
    // 记住密码
    private CheckBox me_login_checkbox;

    // 点击注册
    private TextView me_login_here_tv1;
    // 点击登录
    private Button me_login_button;

    /**
     * True while no verification-code countdown is running; getVerificatecode sends a request only
     * while it is true, onTick sets it false and onFinish sets it back.
     */
    private boolean timeout = true;
    // 进行本地登录的时间
    private long preTimeMillis = 0;
    /**
     * Preferences holding UID, PID, ischeck, eyeischeck, SID and the flags written after a
     * successful authentication.
     */
    private SharedPreferences m_SP = null;
    // 验证码
    private String verificatecode = "";
    // 获取验证码
    private TextView tv_get_verificatecode_link;
    // 输入验证码
    private EditText et_verificatecode;
    // 需要验证码的验证区
    private RelativeLayout mRelativeLayout;
    // 是否记住密码
    private boolean islogin_check;
    // 获取验证码倒计时
    private MyCountDownTimer mc;

    /**
     * Read from preferences on each getVerificatecode call and hashed into the authenticator; a
     * null value is appended and sent as the text "null".
     */
    private String schoolid;

    // 密码修改
    private TextView mTvModifyPassword;
    // 密码找回
    private TextView mTvRetrievePassword;
    // 短信读取到验证码时的消息类型
    private int addCode = 10010;

    String Account = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xjhui_gd_activity_login);
        mHelper = new GDHelper(this);

        me_login_back_iv = (ImageView) findViewById(R.id.me_login_back_iv);

        me_login_user_et = (EditText) findViewById(R.id.me_login_user_et);
        me_login_pwd_et = (EditText) findViewById(R.id.editTextPassword);
        me_login_eye_iv = (CheckBox) findViewById(R.id.me_login_eye_iv);

        me_login_checkbox = (CheckBox) findViewById(R.id.me_login_checkbox);

        mTvModifyPassword = (TextView) findViewById(R.id.me_login_resetpwd);
        mTvRetrievePassword = (TextView) findViewById(R.id.me_login_retrieve_password);

        me_login_button = (Button) findViewById(R.id.me_login_button);

        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_verificatecode);

        tv_get_verificatecode_link = (TextView) findViewById(R.id.tv_get_verificatecode_link);
        et_verificatecode = (EditText) findViewById(R.id.et_verificatecode);
        tv_get_verificatecode_link.setOnClickListener(this);
        // Underlines the link text; antialiasing smooths the drawn glyphs.
        tv_get_verificatecode_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_get_verificatecode_link.getPaint().setAntiAlias(true);

        me_login_here_tv1 = (TextView) findViewById(R.id.me_login_here_tv1);

        // initdata runs before initonclick, so restoring the checkbox states does not fire the
        // listeners that write eyeischeck back or change islogin_check.
        initdata();
        initonclick();

        // The back arrow only closes the activity; onDestroy then decides whether to save the
        // typed account.
        me_login_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initdata() {
        // Must be assigned first, because the helpers called later in this method and the
        // background task use it.
        mContext = this;

        m_SP = getSharedPreferences("GDSDKCDCLogs", Activity.MODE_PRIVATE);

        // The empty defaults leave both fields blank on first launch.
        String UID = m_SP.getString("UID", "");
        String PID = m_SP.getString("PID", "");
        // ischeck is written only after a successful login in tologin, so the box shows the choice
        // made at the last successful login.
        islogin_check = m_SP.getBoolean("ischeck", false);

        me_login_user_et.setText(UID);
        me_login_pwd_et.setText(PID);
        me_login_checkbox.setChecked(islogin_check);

        // true means plain text with the closed-eye icon, the same mapping as the listener in
        // initonclick.
        boolean iseyeischeck = m_SP.getBoolean("eyeischeck", false);
        if (iseyeischeck) {
            me_login_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_unvisible_eye);
            me_login_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            me_login_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_visible_eey);
            me_login_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // isShowNewFunction decides from the three named keys whether the retrieve-password link
        // replaces the modify-password link; exactly one of the two is visible.
        boolean pwdshow = GDEveryThingsUtils.isShowNewFunction(mContext, "ForgotPasswordEnable",
                "ForgotPasswordWhite", "ForgotPasswordBlack");
        if (pwdshow) {
            mTvModifyPassword.setVisibility(View.GONE);
            mTvRetrievePassword.setVisibility(View.VISIBLE);
        } else {
            mTvModifyPassword.setVisibility(View.VISIBLE);
            mTvRetrievePassword.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initonclick() {

        mTvModifyPassword.setOnClickListener(this);
        mTvRetrievePassword.setOnClickListener(this);
        me_login_button.setOnClickListener(this);
        me_login_here_tv1.setOnClickListener(this);

        // Each toggle updates the field and stores eyeischeck right away, so the choice survives
        // restarts even without a login.
        me_login_eye_iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    me_login_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_unvisible_eye);
                    me_login_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    me_login_eye_iv.setBackgroundResource(R.drawable.xjhui_gd_visible_eey);
                    me_login_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // commit writes synchronously on the UI thread.
                m_SP.edit().putBoolean("eyeischeck", isChecked).commit();
            }
        });

        // Records the choice in memory only; it is stored as PID and ischeck after a successful
        // login, or in onDestroy.
        me_login_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    islogin_check = isChecked;
                } else {
                    islogin_check = isChecked;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // These are separate if checks rather than else-if, but each id belongs to one view, so
        // one action runs per click.
        if (view.getId() == R.id.me_login_resetpwd) {
            startActivity(new Intent(mContext, GDModifyPasswordActivity.class));
        }
        if (view.getId() == R.id.me_login_retrieve_password) {
            startActivity(new Intent(mContext, GDRetrievePasswordActivity.class));
        }
        if (view.getId() == R.id.tv_get_verificatecode_link) {// 获取验证码
            getVerificatecode();
        }
        if (view.getId() == R.id.me_login_button) {
            loginAction();
        }
        if (view.getId() == R.id.me_login_here_tv1) {
            startActivity(new Intent(mContext, GDFreeRegisterAccountActivity.class));
        }

    }

    /**
     * 用户登陆
     */
    private void loginAction() {
        // Only empty strings are rejected here; whitespace-only input is passed on to tologin.
        String UID = me_login_user_et.getText().toString();
        String PID = me_login_pwd_et.getText().toString();
        if ("".equals(UID) || UID == null) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(PID) || PID == null) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // A non-null m_Task means a login is still running; another tap only shows the loading
            // indicator again and starts no second task.
            if (m_Task == null) {
                et_verificatecode.setError(null);
                // The code area becomes visible only after callbackRequest gets a status that asks
                // for a code; while it is visible, the user must type one.
                boolean isVisible = mRelativeLayout.getVisibility() == View.VISIBLE;
                if (isVisible) {
                    verificatecode = et_verificatecode.getText().toString();
                    if (TextUtils.isEmpty(verificatecode)) {
                        Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Otherwise the code saved by the last successful login that used one is
                    // reused, or empty if none was stored.
                    verificatecode = GDPreferencesUtils.getString(this, "verificatecode", "");// 验证码
                }
                // isVisible is passed so the background task skips the needAuthCode query when the
                // user has already typed a code.
                tologin(isVisible, UID, PID);
            } else {
                mHelper.showLoading("通讯中，请稍后...");
            }
        }
    }

    /**
     * [描述] 登陆具体操作 ，下线检查->获取配置->请求ticket->认证登陆->保存登录信息
     */
    private void tologin(final boolean isVisible, final String UID, final String PID) {
        // Every return in doInBackground is an int, so callbackRequest always gets a boxed Integer
        // to parse.
        m_Task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mHelper.showLoading("通讯中，请稍后...");
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Returned unchanged if an exception is thrown before any ticket call; 333 matches
                // no branch in callbackRequest, so the user sees only the error dialog.
                int status = 333;
                try {
                    GDLogger.write("GDSDKCDCLogs", "GDLoginActivity 登录前，判断是否需要调用下线接口");
                    if (GDEveryThingsUtils.isDoTerm(GDLoginActivity.this)) {
                        GDTermActionUtils.FirstTermAction(GDLoginActivity.this);
                    }

                    // The delay from getCurrentAuthTime blocks this worker thread, not the UI;
                    // cancel(true) in onDestroy interrupts the sleep, which ends in the catch,
                    // where isCancelled stops the error dialog.
                    long currentAuthTime = GDAuthActionUtils.getCurrentAuthTime(GDLoginActivity.this);
                    GDLogger.write("GDSDKCDCLogs", "GDLoginActivity 尝试获取配置前，先拖延多少毫秒 : " + currentAuthTime);
                    Thread.sleep(currentAuthTime);// 时间顺延

                    GDLogger.write("GDSDKCDCLogs", "GDLoginActivity 尝试获取配置信息");
                    // When already online, the login steps are skipped and the result is 991 or
                    // 992, depending on isHaveNet.
                    boolean isOnline = GDAuthCore.isOnline("LAtl", GDLoginActivity.this);
                    if (!isOnline) {
                        // Before logging in from the offline state, the service is unbound and
                        // stored login and school data are cleared, then getUsefulUrl is called
                        // ahead of the IP and WiFi checks.
                        GDMainUiActivity.unBindService();
                        GDEveryThingsUtils.logoutRemoveSPdata(GDLoginActivity.this);
                        GDEveryThingsUtils.SchoolRemoveSPdata(GDLoginActivity.this);
                        GDEveryThingsUtils.getUsefulUrl(GDLoginActivity.this);
                        boolean isIP = GDEveryThingsUtils.checkip(GDLoginActivity.this);

                        // If either check fails, 992 is returned without calling the ticket
                        // endpoint.
                        if (!isIP) {
                            GDLogger.write("GDSDKCDCLogs", "GDLoginActivity IP不一致");
                            return 992;
                        }
                        if (!GDEveryThingsUtils.isschoolwifi(GDLoginActivity.this)) {
                            GDLogger.write("GDSDKCDCLogs", "GDLoginActivity 不是校园WiFi");
                            return 992;
                        } else {
                            GDLogger.write("GDSDKCDCLogs", "GDLoginActivity 获取配置成功，请求ticket接口");
                            // A result of 200 or 13 causes exactly one retry, and the second
                            // result replaces the first: 200 then 0 goes on to auth, while 200
                            // then 200 ends in the ticket-failure branch.
                            status = GDTicketUtils.doTicket(mContext, UID, false);
                            if (status == 200 || status == 13) {
                                status = GDTicketUtils.doTicket(mContext, UID, false);
                            }
                            // Skipped when the code area is visible, because the user has already
                            // entered a code.
                            if (!isVisible) {
                                boolean needAuthCode = GDAuthCore.needAuthCode(UID, mContext);
                                if(needAuthCode){
                                    // This local hides the schoolid field; if it is missing and
                                    // SID is "0", getUsefulUrl is called and the value is read
                                    // again, and it can still be null.
                                    String schoolid = GDPreferencesUtils.getString(GDLoginActivity.this,
                                            "schoolid", null);
                                    if (schoolid == null || "".equals(schoolid)) {
                                        String sid = GDPreferencesUtils.getString(GDLoginActivity.this, "SID", "0");
                                        if (sid.equals("0")) {
                                            GDEveryThingsUtils.getUsefulUrl(mContext);
                                        }
                                        schoolid = GDPreferencesUtils.getString(GDLoginActivity.this, "schoolid", null);
                                    }
                                    int authcode = GDAuthCore.queryAuthCode(mContext, UID, schoolid);
                                    // A query result of 11061000 keeps the ticket status; any
                                    // other value replaces it. For example, ticket 0 followed by
                                    // query 11062000 becomes 11062000 and returns early, so
                                    // callbackRequest shows the code area.
                                    if(authcode != 11061000){// 不是 11061000 时，覆盖之前的错误码
                                        status = authcode;
                                    }
                                    
                                    if(status == 11062000){// 需要验证码
                                        return 11062000;
                                    }
                                }
                            }
                            // Auth runs only when the status is 0 and isDoTicketSuccess agrees;
                            // otherwise the description of the status is shown through sendMsg.
                            if (status == 0 && GDEveryThingsUtils.isDoTicketSuccess(mContext)) { // Ticket成功
                                status = GDAuthUtils.doAuth(mContext, UID, PID, verificatecode);
                                // The same single-retry rule as the ticket call, for 200 or 13.
                                if (status == 200 || status == 13) {
                                    status = GDAuthUtils.doAuth(mContext, UID, PID, verificatecode);
                                }
                                if (status == 0 && GDEveryThingsUtils.isloginSuccess(mContext)) {
                                    // Everything goes into one editor and one commit. UID and both
                                    // password copies are saved whatever the remember choice is,
                                    // while PID is cleared when the box is unchecked.
                                    SharedPreferences.Editor edit = m_SP.edit();
                                    edit.putString("SID", "1");
                                    edit.putString("UID", UID);
                                    edit.putString("portal_user_password", PID);// 专用于门户登陆密码的保存
                                    edit.putString("zdlj_password", PID);// 专用于wifi自动连接密码的保存
                                    if (islogin_check) {
                                        edit.putString("PID", PID);
                                        edit.putBoolean("ischeck", true);
                                    } else {
                                        edit.putString("PID", "");
                                        edit.putBoolean("ischeck", false);
                                    }
                                    // The code is saved only when the user typed it this time, so
                                    // a later loginAction can reuse it without showing the area.
                                    if (mRelativeLayout.getVisibility() == View.VISIBLE) {
                                        edit.putString("verificatecode", verificatecode);// 验证码
                                    }
                                    edit.putBoolean("iscandozdcl", true);// 可以进行自动补连
                                    edit.putBoolean("isPortalNetwork", true);
                                    // Kept in the field and also stored under preTimeMillis.
                                    preTimeMillis = System.currentTimeMillis();
                                    edit.putLong("preTimeMillis", preTimeMillis);
                                    edit.commit();// 提交修改
                                } else { // 认证失败
                                    // 11061000 is not reported here, and m_Handler also drops any
                                    // message text that contains it.
                                    if (status != 11061000) {
                                        String msg = GDAuthCode.getErrorDesc(status);
                                        sendMsg(msg);
                                    }
                                }
                            } else { // Ticket失败
                                String msg = GDAuthCode.getErrorDesc(status);
                                sendMsg(msg);
                            }
                        }
                    } else {
                        if (GDEveryThingsUtils.isHaveNet(GDLoginActivity.this)) {
                            return 991;
                        } else {
                            return 992;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends here, including an interrupt from cancel, and the current
                    // status is then returned.
                    GDLogger.write("GDSDKCDCLogs", e, "GDLoginActivity tologin Exception");
                    if (!isCancelled()) {
                        sendMsg("登录失败，请稍后重试");
                    }
                }
                return status;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Not called after a cancel, which is why onCancelled does its own cleanup.
                callbackRequest(result);
            }

            @Override
            protected void onCancelled() {
                // Clearing m_Task lets loginAction start a new attempt.
                m_Task = null; // 清除
                mHelper.hideLoading(); // 隐藏loading
            }
        };
        // On newer platform levels the task runs on the shared executor from GDMainUiActivity;
        // otherwise it uses the default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            m_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
        } else {
            m_Task.execute();
        }
    }

    private void callbackRequest(Object result) {
        GDLogger.write("GDSDKCDCLogs", "GDLoginActivity callbackRequest : " + result);
        mHelper.hideLoading(); // 隐藏loading
        m_Task = null; // 清除
        // Status 0 means both ticket and auth succeeded and the preferences were committed.
        int status = Integer.parseInt(result.toString());
        if (status == 0) {
            // 发送广播，需要补连
            boolean prevent = GDPreferencesUtils.getBoolean(mContext, "PreventBrokenNetwork", true);
            if (prevent) {
                sendBroadcast(new Intent("com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE").putExtra("DATA",
                        "PreventBrokenNetwork"));
            } else {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            }
            // The follow-up calls run in this order, then the service unbound in tologin is bound
            // again and the activity closes.
            GDEveryThingsUtils.setwifiinfo(mContext);// 联网成功补充必要数据的信息
            // 发送营销信息
            GDAuthCore.sendPhoneMarketingData(this);
            GDAuthCore.uploadLog(this);
            GDMainUiActivity.bindService();
            finish(); // finish
        } else if (status == 11060000) {
            // 需要验证码
            mRelativeLayout.setVisibility(View.VISIBLE);
        } else if (status == 11062000) {
            mRelativeLayout.setVisibility(View.VISIBLE);
        } else if (status == 11063000) {
            mRelativeLayout.setVisibility(View.VISIBLE);
        } else if(status == 991){
            // Both statuses are turned into text by getErrorDesc and shown through the handler's
            // dialog.
            sendMsg(GDAuthCode.getErrorDesc(991));
        } else if(status == 992){
            sendMsg(GDAuthCode.getErrorDesc(992));
        }

    }

    /**
     * Lets the background task request a dialog; m_Handler was created with the activity on the
     * main thread, so handleMessage runs there.
     */
    private void sendMsg(String msg) {
        Message m1 = new Message();
        m1.what = 3;
        m1.obj = msg;
        m_Handler.sendMessage(m1);
    }

    /**
     * Counts down 60 seconds in 1-second ticks and disables the link so it cannot be tapped while
     * counting.
     */
    private void countdown() {
        mc = new MyCountDownTimer(60000, 1000);
        mc.start();
        tv_get_verificatecode_link.setEnabled(false);
    }

    /**
     * onTick shows whole seconds left: 59500 ms / 1000 = 59, shown as "59s".
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the label, enables the link again and allows new requests.
         */
        public void onFinish() {
            tv_get_verificatecode_link.setText("获取验证码");
            tv_get_verificatecode_link.setEnabled(true);
            timeout = true;
        }

        public void onTick(long millisUntilFinished) {
            timeout = false;
            long time = millisUntilFinished / 1000;
            tv_get_verificatecode_link.setText(time + "s");

        }
    }

    /**
     * [描述] 获取验证码
     */
    private void getVerificatecode() {
        // A fixed URL is used when none is stored.
        String QueryAuthCodeURL = GDPreferencesUtils.getString(mContext, "QueryAuthCodeURL", "");
        if (TextUtils.isEmpty(QueryAuthCodeURL)) {
            GDLogger.write("GDSDKCDCLogs", "getVerificatecode url == null");
            QueryAuthCodeURL = "http://portal.example:10001/client/verificatecode";

        }

        GDLogger.write("GDSDKCDCLogs", "getVerificatecode do");
        schoolid = GDPreferencesUtils.getString(this, "schoolid", null);
        if (schoolid == null || schoolid.equals("")) {
        }
        // While a countdown runs, the tap is ignored without any message.
        if (timeout) {
            // The same timestamp goes into both the hash and the request body.
            long timestamp = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            String username = me_login_user_et.getText().toString();
            if (TextUtils.isEmpty(username)) {
                me_login_user_et.setError("请输入该参数");
                return;
            }
            mHelper.showLoading("通讯中，请稍后...");

            try {

                StringBuilder sb = new StringBuilder();
                // The authenticator is the uppercase MD5 of schoolid, timestamp and a fixed
                // suffix, joined in that order.
                sb.append(schoolid).append(timestamp).append("SALT_PLACEHOLDER");

                String authenticator = CryptoHelper.encryptMD5(sb.toString().getBytes()).toUpperCase();

                js.put("schoolid", schoolid + "");
                js.put("authenticator", authenticator);
                js.put("username", username);
                js.put("timestamp", timestamp + "");
            } catch (Exception e) {
                GDLogger.write("GDSDKCDCLogs", e, "GDLoginActivity getVerificatecode Exception");
            }

            // onSuccess passes the raw body to parseJSON3, which hides the loading indicator;
            // onError hides it here.
            GDHttpAsyncTask.post(QueryAuthCodeURL, js.toString(), new GDHttpAsyncTask.CallBack() {
                @Override
                public void onSuccess(String result) {
                    parseJSON3(result);
                }

                @Override
                public void onError(String error) {

                    mHelper.hideLoading();
                    Toast.makeText(GDLoginActivity.this, "获取验证码失败！请稍后重试", Toast.LENGTH_LONG).show();
                }
            }, false);

        }
    }

    /**
     * rescode "0" starts the countdown and shows the phone from the response; "11061000" shows
     * nothing; any other code shows a failure toast.
     */
    private void parseJSON3(String result) {
        try {
            JSONObject js = new JSONObject(result);
            // optString gives "" for a missing key, so a missing rescode leads to the failure
            // toast.
            String code = js.optString("rescode");
            String msg = js.optString("resinfo");
            if (code.equals("0")) {
                String phone = js.optString("phone");
                countdown();
                Toast.makeText(this, "验证码已发送至" + phone + "的手机，请注意查收！", Toast.LENGTH_LONG).show();
            } else if (code.equals("11061000")) {
            } else {
                Toast.makeText(this, "获取验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            GDLogger.write("GDSDKCDCLogs", e, "GDLoginActivity parseJSON3 Exception");
        }
        // Placed after the catch, so the indicator is hidden even when the body is not valid JSON.
        mHelper.hideLoading();
    }

    /**
     * The one login task in flight; set in tologin and cleared by callbackRequest or onCancelled.
     */
    private AsyncTask<Object, Object, Object> m_Task = null;
    private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 3:
                // Text that contains "11061000" is dropped; all other text is shown in a dialog.
                if (!msg.obj.toString().contains("11061000")) {
                    GDWidgetUtils.showAlertDialog(mContext, "温馨提示", msg.obj.toString());
                }
                break;
            case 5:
                // Puts the code carried in msg.obj into both the field and verificatecode.
                verificatecode = msg.obj + "";
                et_verificatecode.setText(verificatecode);
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // SID "1" is written only after a successful login. When the stored SID is "0", the typed
        // account, and the password if remember is checked, are saved so the form is filled next
        // time; a missing SID (default "") saves neither.
        String SID = m_SP.getString("SID", "");
        if (SID.equals("0")) {
            String UID = me_login_user_et.getText().toString();
            if (UID != null) {
                m_SP.edit().putString("UID", UID).commit();
            }
        }

        if (SID.equals("0") && islogin_check) {
            String PID = me_login_pwd_et.getText().toString();
            if (PID != null) {
                m_SP.edit().putString("PID", PID).commit();
            }
        }

        // Cancelling with interrupt ends the sleep in doInBackground early; onCancelled then
        // clears m_Task and the loading indicator.
        if (m_Task != null && !m_Task.isCancelled()) { // 结束前，判断是否已取消
            m_Task.cancel(true);
        }
    }

    /**
     * 监听短信
     */
    public class AutoSMS extends BroadcastReceiver {
        private String TAG = "AutSMS";
        public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "引发接收事件");
            // Only SMS-received broadcasts go further; any other action is ignored.
            if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {// 收到短信
                    // Each PDU in "pdus" is turned into one SmsMessage, using the single-argument
                    // createFromPdu.
                    Object[] objArray = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[objArray.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) objArray[i]);

                    } // PDU
                    for (SmsMessage message : messages) {
                        String messagebody = message.getMessageBody();
                        String oa = message.getOriginatingAddress();
                        // Only messages from this one sender address are parsed.
                        if ("10006011".equals(oa)) {
                            // Takes the text from just after the four-character marker "验证码是" up
                            // to one character before "请您尽快". For a body "…验证码是 123456，请您尽快…" this
                            // cuts off the "，", and the trim below leaves "123456".
                            String VerificatecodeMsg = messagebody.substring(messagebody.indexOf("验证码是") + 4,
                                    messagebody.indexOf("请您尽快") - 1);
                            // obtainMessage takes a pooled Message bound to m_Handler, and the
                            // code is posted with what set to addCode.
                            Message m = m_Handler.obtainMessage();
                            m.what = addCode;
                            m.obj = VerificatecodeMsg.trim();
                            m_Handler.sendMessage(m);
                        }
                    }
                }
            }
        }
    }



}
