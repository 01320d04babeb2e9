/*
 * Runs a PPP dial-up login screen through a JEOperInterface dialer loaded from a plugin jar when
 * the activity is created. bindViews calls refreshConnectionState, which reads the dialer's status
 * and puts the views into one of three states through updateState. updateState stores the state in
 * the static connectionState, where 0 is connected, 1 is disconnected and 2 is connecting. A click
 * in state 1 starts a DialupTask, which dials on a background thread and reports back on the UI
 * thread. A click in state 0 hangs up. uiHandler turns messages 0 and 1 from other threads into a
 * notification plus a state change.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.loader.JEOperInterface;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.DexPluginLoader;
import com.teltano.loochadroid.utils.DownloadUtil;

public class ActChinanetLogin extends ActCampusThirdParent implements DialogInterface.OnDismissListener, View.OnClickListener {
    public static final String TAG = ActChinanetLogin.class.getSimpleName();


    /**
     * The dialer is created by class name from the plugin jar before super.onCreate runs. Any load
     * failure is printed and leaves dialer null, and a null dialer finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            dialer = (JEOperInterface) DexPluginLoader.getInstance().loadClassInstance("loochalibrary.jar", "com.teltano.loochadroid.loader.impl.JEOper");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialer == null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageId() {
        return "P_29_3";
    }

    /**
     * Static flag that ConnectionStatusPoller reads on each loop. Setting it to false ends the
     * polling, and the poller then sends message 1.
     */
    static boolean isPolling = true;
    /**
     * Set in DialupTask.onPreExecute from the trimmed username field and shown after the username
     * label in state 0. Being static, it outlives this activity instance.
     */
    protected static String connectedUsername = "";
    // 0 = connected, 1 = disconnected, 2 = connecting
    protected static int connectionState = 1;

    EditText usernameEdit;
    private EditText passwordEdit;
    private Button connectButton;
    private TextView tipView;
    private TextView getPasswordView;
    private TextView loginUsernameView;
    private ImageView driverIconView;
    ProgressBar progressBar;
    private View contentView;
    /**
     * Stays null when the plugin class cannot be loaded, and every use below checks for null.
     */
    JEOperInterface dialer;


    /**
     * Runs each time the screen becomes visible, so the Wi-Fi prompt can appear again after the
     * user returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkWifiState();
    }

    @Override
    protected View createTitleView() {
        getTitleBar().setTitleText(R.string.str_telecom_net);
        return null;
    }

    /**
     * The layout is inflated only once. Later calls reuse contentView, so bindViews and its state
     * refresh run only on the first call.
     */
    @Override
    protected void initContent() {
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.layout_activity_chinanet_login, null);
            bindViews();
        }
        setBodyContent(contentView);
    }


    /**
     * The notification id and the PendingIntent request code are both R.string.app_name, so each
     * call replaces the previous notification and intent. Tapping the notification reopens this
     * activity with CLEAR_TOP, which delivers onNewIntent to an existing instance.
     */
    void showConnectionNotification(boolean connected) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ActChinanetLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this);
        localBuilder.setAutoCancel(true);
        localBuilder.setContentIntent(contentIntent);
        localBuilder.setSmallIcon(R.drawable.loocha_status_bar_notifications);
        localBuilder.setTicker(getString(R.string.telecom_office_broadband));
        localBuilder.setContentTitle(getString(R.string.telecom_office_broadband));
        localBuilder.setContentInfo(connected ? getString(R.string.telecom_office_broadband_connect)
                : getString(R.string.telecom_office_broadband_disconnect));
        nm.notify(R.string.app_name, localBuilder.build());
    }

    /**
     * Only the DISABLED and DISABLING states prompt. ENABLING, ENABLED and UNKNOWN show no dialog.
     */
    private void checkWifiState() {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            int state = wifiMgr.getWifiState();
            if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) {
                showWifiDialog(getString(R.string.no_connect_wifi));
            }
        }
    }

    private void bindViews() {
        usernameEdit = (EditText) contentView.findViewById(R.id.chinanet_username);
        passwordEdit = (EditText) contentView.findViewById(R.id.chinanet_psw);
        connectButton = (Button) contentView.findViewById(R.id.chinanet_connect);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        tipView = (TextView) contentView.findViewById(R.id.chinanet_tip);
        getPasswordView = (TextView) contentView.findViewById(R.id.chinanet_get_psw);
        loginUsernameView = (TextView) contentView.findViewById(R.id.chinanet_login_username);
        driverIconView = (ImageView) contentView.findViewById(R.id.chinanet_driver);
        connectButton.setOnClickListener(this);

        //update view according to connection status
        refreshConnectionState();
    }

    /**
     * Maps the dialer's status to a UI state. A stored 2 (connecting) wins over everything, status
     * 0 gives connected, and status 1 or 2 gives disconnected. Any other status, including the -1
     * kept when dialer is null, shows a failure dialog and finishes the activity.
     */
    private void refreshConnectionState() {
        int connectionStatus = -1;
        if (dialer != null) {
            dialer.setContext(getApplicationContext());
            connectionStatus = dialer.statusPPP();
        }

        if (2 == connectionState) {
            updateState(2);
        } else if (connectionStatus == 0) {
            updateState(0);
        } else if (connectionStatus == 1 || connectionStatus == 2) {
            updateState(1);
        } else {
            showMessageDialog(getString(R.string.telecom_office_broadband_fail));
            finish();
        }
    }

    void openWifiSettings() {
        CampusActivityManager.launchIntent(this, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }


    /**
     * The UI switches to disconnected whether or not the hang-up succeeds, because no result is
     * checked.
     */
    private void hangupConnection() {
        if (dialer != null) dialer.hangupPPP();
        updateState(1);
    }


    /**
     * Both fields are trimmed first, so input made only of spaces counts as empty and no dial
     * starts.
     */
    private boolean isInputValid() {
        return !TextUtils.isEmpty(usernameEdit.getText().toString().trim())
                && !TextUtils.isEmpty(passwordEdit.getText().toString().trim());
    }

    /**
     * Because the dialog's dismiss listener is this activity, the confirm button and any other way
     * of dismissing the dialog both end in finish().
     */
    private void showMessageDialog(String msg) {
        DownloadUtil.INSTANCE.removeUpdateNotification();

        Dialog dialog = new CustomDialog.Builder(this).setTextContent(msg)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).build();

        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * No dismiss listener is set here, so cancelling leaves the activity open. Confirm opens the
     * system Wi-Fi settings before closing the dialog.
     */
    private void showWifiDialog(String msg) {
        DownloadUtil.INSTANCE.removeUpdateNotification();

        Dialog dialog = new CustomDialog.Builder(this).setTextContent(msg)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWifiSettings();
                        dialog.cancel();
                    }
                })
                .build();
        dialog.show();
    }

    void showToast(String message) {
        ToastHelper.showTextToast(this, message, Toast.LENGTH_SHORT);
    }

    /**
     * In state 0 the inputs are hidden and the username label and icon are shown. State 1 shows
     * the inputs again and enables them. State 2 keeps the inputs in place but disables them and
     * shows the waiting tip. Any other value changes no view, but it is still stored.
     */
    public void updateState(int state) {
        switch (state) {
            case 0:
                connectButton.setText(getString(R.string.chinanet_disconnection));
                tipView.setText(getString(R.string.chinanet_connection_success));
                tipView.setVisibility(View.VISIBLE);
                getPasswordView.setVisibility(View.GONE);
                usernameEdit.setVisibility(View.INVISIBLE);
                passwordEdit.setVisibility(View.INVISIBLE);
                loginUsernameView.setText(getString(R.string.chinanet_username) + connectedUsername);
                loginUsernameView.setVisibility(View.VISIBLE);
                driverIconView.setVisibility(View.VISIBLE);
                break;
            case 1:
                connectButton.setText(getString(R.string.chinanet_connection));
                tipView.setVisibility(View.INVISIBLE);
                getPasswordView.setVisibility(View.VISIBLE);
                usernameEdit.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                usernameEdit.setEnabled(true);
                passwordEdit.setEnabled(true);
                loginUsernameView.setVisibility(View.GONE);
                driverIconView.setVisibility(View.GONE);
                break;
            case 2:
                connectButton.setText(getString(R.string.chinanet_disconnection));
                tipView.setText(getString(R.string.chinanet_waitting));
                tipView.setVisibility(View.VISIBLE);
                getPasswordView.setVisibility(View.GONE);
                usernameEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                loginUsernameView.setVisibility(View.GONE);
                driverIconView.setVisibility(View.INVISIBLE);
                break;
        }

        connectionState = state;
    }

    @Override
    public void onClick(View v) {
        // A click during state 2 matches neither branch, so the button does nothing while a dial
        // is in progress.
        if (1 == connectionState) {
            if (isInputValid()) {
                // The trimmed username and password arrive in doInBackground as params[0] and
                // params[1].
                new DialupTask().execute(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
            }
        } else if (connectionState == 0) {
            hangupConnection();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * An intent such as a notification tap reuses this instance, so the stored connection state is
     * pushed back onto the views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateState(connectionState);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the views. doInBackground runs
     * the blocking dial off the main thread.
     */
    class DialupTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return dialupPppConnection(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleDialupResult(result);
        }

        /**
         * The status is queried again right after dialing. A status of 0 becomes result 0, and any
         * other status becomes 1. With no dialer the result is also 1.
         */
        protected Integer dialupPppConnection(String... params) {
            if (dialer != null) {
                dialer.dialupPPP(params[0], params[1]);
                return dialer.statusPPP() == 0 ? 0 : 1;
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
            updateState(2);
            // Recorded before the dial finishes, so the name is ready for the label when state 0
            // is applied.
            connectedUsername = usernameEdit.getText().toString().trim();
            super.onPreExecute();
        }

        /**
         * Result 0 shows the connected views. Result 1 shows a toast and returns to disconnected.
         * Results 2 to 5 show the raw code in a toast and also post message 1, which adds the
         * disconnected notification.
         */
        protected void handleDialupResult(Integer result) {
            progressBar.setVisibility(View.GONE);
            switch (result) {
                case 0: //success
                    updateState(0);
                    break;
                case 1:
                    showToast(getString(R.string.chinanet_connect_fail));
                    updateState(1);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    showToast("fail code: " + result);
                    uiHandler.sendEmptyMessage(1);
                    updateState(1);
                    break;
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so messages sent from the poller thread are
     * handled on that thread's looper. super.dispatchMessage runs before the switch on msg.what.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    showConnectionNotification(true);
                    updateState(0);
                    break;
                case 1:
                    showConnectionNotification(false);
                    updateState(1);
                    break;
            }
        }
    };

}
