/*
 * Runs one background thread that keeps a push-client connection alive. Each pass of run schedules
 * an alarm, waits on the service's own monitor until notified, then connects, tears down, or sends
 * a keep-alive. Failed connects double reconnectDelay, and successful keep-alives stretch
 * keepAliveDelay by half, each within caps set by network, login and foreground state. init must
 * run once before the loop, since initInstance supplies the push client, wake lock and
 * connectivity manager it uses. Listeners hear connects and disconnects, and while disconnected a
 * DataSyncWorker broadcasts periodic sync requests.
 */
package com.teltano.loochadroid.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionService extends HandlerThread {

    private static final String LOG_TAG = "ConnectionService";
    private static final int RETRY_TIME_GAP = 10000;
    /**
     * Floor in milliseconds (10 s) for every alarm delay, reconnect delay and keep-alive interval.
     */
    static final int KEEP_ALIVE_MIN_DELAY = 10000;
    static final int KEEP_ALIVE_DELAY = 600000;
    static final int KEEP_ALIVE_DELAY_WIFI = 300000;
    static final int KEEP_ALIVE_DELAY_FOREGROUND = 60000;
    /**
     * Reconnect backoff caps used by setReconnectDelay: 8 hours by default, 10 minutes when logged
     * in, 1 hour when no network is available.
     */
    static final int RETRY_TIME_MAX_REGISTERED_USER = 28800000;
    static final int RETRY_TIME_MAX_LOGGEDIN_USER = 600000;
    static final int RETRY_TIME_MAX_NETWORK_UNAVAILABLE = 3600000;
    /**
     * Growth factor for keepAliveDelay: each normal keep-alive multiplies it by 1.5.
     */
    static final double KEEP_ALIVE_ALPHA = 0.5;
    static final int KEEP_ALIVE_TIMEO = 20000;
    static ConnectionService instance = null;
    /**
     * Guarded by its own monitor; being a set, it ignores repeat registration of the same
     * listener.
     */
    private final Collection<NetworkNotificationListener> networkNotificationListeners = new HashSet<NetworkNotificationListener>();
    private ConnectivityReceiver receiver = null;
    private Context mContext;
    ConnectivityManager mgr;
    /**
     * True between a successful startPushClient and the next teardown; written only by the loop
     * thread and by restart.
     */
    boolean connectionState = false;
    private boolean reconnect = false;
    /**
     * When set, the next keep-alive pass restarts interval growth from zero, which
     * setKeepAliveDelay then lifts to the 10 s floor.
     */
    private boolean resetTimer = false;
    /**
     * Backoff before the next connect attempt, in milliseconds; reset to 10 s after a successful
     * connect or a forced reconnect.
     */
    private int reconnectDelay = 10000;
    //Push Client Heart Beat delay
    private int keepAliveDelay = KEEP_ALIVE_MIN_DELAY;
    /**
     * Recomputed at the top of every loop pass from foreground and Wi‑Fi state.
     */
    private int maxDelay = KEEP_ALIVE_DELAY_WIFI;
    /**
     * Created non-reference-counted in initInstance, so a single release frees it however many
     * times wakeup or the connect path acquired it.
     */
    private PowerManager.WakeLock wakeLock;
    private static boolean initDone = false;
    private static final String KEEP_ALIVE_DELAY_SAVE_KEY = ConnectionService.class.getCanonicalName() + ".KEEP_ALIVE";
    /**
     * Serializes ConnectivityReceiver callbacks; the connection loop itself uses this object's
     * monitor instead.
     */
    final Object infoLock = new Object();

    /**
     * Private so that the singleton comes only from getInstance.
     */
    private ConnectionService() {
        super("ConnectionService");
    }

    private LoochaPushClient mPushClient;
    private boolean paused = false;
    private boolean testConnection = false;
    boolean dataSyncWorkerRunning = false;

    //统计当前连接情况
    private Map<Long, Boolean> stateMap = new HashMap<>();

    /**
     * Must run before the thread loops, because it supplies the connectivity manager, push client
     * and wake lock that run, setReconnectDelay and wakeup dereference. It also registers
     * ConnectivityReceiver for connectivity change broadcasts.
     */
    private void initInstance(Context context) {
        this.mContext = context;
        receiver = new ConnectivityReceiver();
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mPushClient = LoochaPushClient.getInstance();
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ConnectionService.class.getCanonicalName());
        wakeLock.setReferenceCounted(false);
        // Restores the last persisted keep-alive interval; getAlarmDelay still clamps it to at
        // least 10 s.
        keepAliveDelay = ApplicationUtil.getLoochaInt(mContext, KEEP_ALIVE_DELAY_SAVE_KEY);
    }

    /**
     * 初始化connection service
     */
    public static void init() {
        // The static flag turns repeat calls into no-ops, so this method registers the receiver
        // only once.
        if (!initDone) {
            instance = getInstance();
            instance.initInstance(LoochaApplication.getInstance());
            initDone = true;
        }
    }

    static boolean initDone() {
        return initDone;
    }

    /**
     * If the thread is running, this frees any live push client, marks the state disconnected and
     * sets reconnect, and resumeService's notify then wakes the loop so its next pass connects
     * afresh. Otherwise it simply starts the thread.
     */
    public synchronized void restart() {
        if (isAlive()) {
            pauseService();
            if (connectionState) {
                LoochaPushClient.getInstance().freePushClient();
            }
            connectionState = false;
            reconnect = true;
            resumeService();
        } else
            start();
    }

    @Override
    public void start() {
        synchronized (this) {
            if (!isAlive()) {
                paused = false;
                // the loop's first pass connects: the notify below comes before it waits
                reconnect = true;
                super.start();
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    /**
     * The loop checks paused only after a wait returns, so a pass already in progress completes
     * before the thread parks.
     */
    public synchronized void pauseService() {
        if (isAlive()) {
            log(LOG_TAG, "pauseService");
            paused = true;
        }
    }

    /**
     * Clearing paused before notify lets the inner while loop in run exit; a notify alone would
     * send it straight back to waiting.
     */
    public void resumeService() {
        synchronized (this) {
            if (isAlive()) {
                log(LOG_TAG, "resumeService");
                paused = false;
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    /**
     * Lazily creates the singleton under the class lock; the while body runs at most once, acting
     * as an if.
     */
    public synchronized static ConnectionService getInstance() {
        while (instance == null) {
            instance = new ConnectionService();
        }
        return instance;
    }

    /**
     * 注册网络change listener
     *
     * @param listener
     */
    public void registerNetworkNotificationListener(NetworkNotificationListener listener) {
        synchronized (networkNotificationListeners) {
            networkNotificationListeners.add(listener);
        }
    }

    /**
     * 解除网络change listener
     *
     * @param listener
     */
    public void unregisterNetworkNotificationListener(NetworkNotificationListener listener) {
        synchronized (networkNotificationListeners) {
            networkNotificationListeners.remove(listener);
        }
    }

    /**
     * Reads the flag kept by the loop thread; it turns true only after startPushClient reports
     * success.
     */
    public boolean isConnected() {
        return connectionState;
    }

    /**
     * 强制重连
     */
    public void reconnect() {
        // Synchronizes on the singleton, the same monitor run waits on, so the notify wakes the
        // loop. When connected, the next pass tears the link down. When disconnected, it resets
        // backoff to 10 s and connects at once.
        log(LOG_TAG, "Reconnect");
        synchronized (ConnectionService.instance) {
            reconnect = true;
            ConnectionService.instance.notify();
        }
    }

    /**
     * 唤醒
     */
    public void wakeup() {
        // Acquires the wake lock before notifying so the device stays awake through the pass it
        // triggers; the loop releases it just before its next wait.
        log(LOG_TAG, "wakeup");
        synchronized (this) {
            wakeLock.acquire();
            notify();
        }
    }

    /**
     * 测试连接
     */
    public void testConnection() {
        // Acts only after init and while disconnected. The flag makes the loop skip its wait and
        // attempt a connect, and a failed tested attempt resets backoff to 10 s instead of
        // doubling it.
        if (initDone && !connectionState) {
            testConnection = true;
            wakeup();
        }
    }

    /**
     * Replaces HandlerThread's own run without calling it, so this thread runs the loop below
     * instead of a Looper and never returns.
     */
    @Override
    public void run() {
        while (true) {
            // The alarm is set from the state before blocking; getAlarmDelay never returns less
            // than 10 s.
            int delay = getAlarmDelay();
            if (delay != 0) {
                ServiceHelper.startAlarm(delay);
                log(LOG_TAG, "start alarm");
            } else {
                ServiceHelper.stopAlarm();
                log(LOG_TAG, "not start alarm");
            }
            // maxDelay for this pass caps keep-alive growth: 1 minute in the foreground, otherwise
            // 5 minutes on Wi‑Fi or 10 minutes off it.
            if (LoochaApplication.isBackground()) {
                if (NetworkUtils.isWifiConnected(LoochaApplication.getInstance())) {
                    maxDelay = KEEP_ALIVE_DELAY_WIFI;
                } else {
                    maxDelay = KEEP_ALIVE_DELAY;
                }
            } else {
                maxDelay = KEEP_ALIVE_DELAY_FOREGROUND;
            }
            synchronized (this) {
                // Blocks only when nothing is pending: a set testConnection or reconnect flag,
                // including the one start sets, lets the pass proceed at once. Any notify from
                // wakeup, reconnect, restart or resumeService ends the wait.
                if (!testConnection && !reconnect) {
                    // Releasing before the wait lets the device sleep while idle; wakeup or the
                    // connect attempt acquires the lock again.
                    if (wakeLock.isHeld()) {
                        log(LOG_TAG, "release wakelock");
                        wakeLock.release();
                    }
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After waking, the thread keeps waiting while paused; only resumeService
                    // clears the flag and notifies.
                    while (paused) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!connectionState) {
                if (reconnect) {
                    // A forced reconnect discards the backoff built up so far.
                    reconnectDelay = 10000;
                    reconnect = false;
                }
                // Captured before clearing so the failure path below knows this attempt came from
                // testConnection.
                boolean tested = testConnection;
                testConnection = false;
                try {
                    log(LOG_TAG, "Connecting");
                    wakeLock.acquire();
                    // startPushClient may return false or throw; both leave connectionState false
                    // and reach the backoff step below.
                    if (startPushClient()) {
                        log(LOG_TAG, "Connected");
                        connectionState = true;
                        notifyListeners(connectionState);
                        changeConnectionState(true);
                        reconnectDelay = 10000;
                    }
                } catch (Exception e) {
                    log(LOG_TAG, "Connection exception: ", e.toString());
                    e.printStackTrace();
                    if (!isDataSyncWorkerRunning()) {
                        try {
                            executorService.submit(new DataSyncWorker());
                        } catch (Exception e1) { }
                    }
                }
                if (!connectionState) {
                    log(LOG_TAG, "Connection failed");
                    stopPushClient();
                    // Backoff example while logged in: repeated failures give 20 s, 40 s, 80 s,
                    // 160 s, 320 s, then 600 s, since 640 s exceeds the 10-minute cap.
                    if (tested || reconnectDelay == 0) {
                        reconnectDelay = 10000;
                    } else {
                        setReconnectDelay();
                    }
                }
            } else {
                // Teardown does not reconnect in the same pass: reconnect is cleared, so the next
                // pass waits with a 10 s alarm before it connects.
                if (reconnect) {
                    reconnect = false;
                    log(LOG_TAG, "Disconnecting");
                    stopPushClient();
                    connectionState = false;
                    notifyListeners(connectionState);
                    log(LOG_TAG, "Disconnected");
                    reconnectDelay = 10000;
                    if (!isDataSyncWorkerRunning()) {
                        try {
                            executorService.submit(new DataSyncWorker());
                        } catch (Exception e) { }
                    }
                } else {
                    if (resetTimer) {
                        keepAliveDelay = 0;
                        resetTimer = false;
                    }
                    boolean result;
                    // A forced test checks the link without growing keepAliveDelay.
                    if (testConnection) {
                        log(LOG_TAG, "Force test connection");
                        testConnection = false;
                        result = mPushClient.doKeepAlive(true);
                    } else {
                        log(LOG_TAG, "Testing ", keepAliveDelay);
                        result = mPushClient.doKeepAlive(false);
                        // Each normal keep-alive stretches the next interval and persists it.
                        setKeepAliveDelay();
                    }
                    // On failure, reconnect is set, so the next pass skips waiting and takes the
                    // teardown branch above.
                    if (!result) {
                        reconnect = true;
                        changeConnectionState(false);
                        log(LOG_TAG, "KeepAlive failed");
                    } else {
                        // Uses the time since the stored "key_last_pm_time", clamped to the range
                        // 10 s to 10 minutes, e.g. 3 minutes ago gives 180000; the clamp also
                        // keeps the cast to int in range.
                        long lastPmTime = ApplicationUtil.getLoochaLong(mContext, "key_last_pm_time", 0L);
                        reconnectDelay = (int) Math.min(KEEP_ALIVE_DELAY, Math.max(KEEP_ALIVE_MIN_DELAY, System.currentTimeMillis() - lastPmTime));
                        log(LOG_TAG, "reconnectDelay: ", reconnectDelay);
                    }
                    log(LOG_TAG, "do keep alive by connection service thread.");
                }
            }
        }
    }

    /**
     * Picks the sleep before the next pass: 10 s when a reconnect or test is pending,
     * keepAliveDelay while connected, reconnectDelay otherwise, never below 10 s; e.g. a connected
     * state with a restored keepAliveDelay of 0 yields 10000.
     */
    private int getAlarmDelay() {
        int delay;
        if (reconnect || testConnection)
            delay = KEEP_ALIVE_MIN_DELAY;
        else if (connectionState)
            delay = keepAliveDelay;
        else
            delay = reconnectDelay;
        return Math.max(delay, KEEP_ALIVE_MIN_DELAY);
    }

    /**
     * Doubles the backoff, lifts it to at least 10 s (so 0 becomes 10 s), then caps it; having no
     * usable network takes precedence over being logged in when the cap is chosen.
     */
    private void setReconnectDelay() {
        reconnectDelay *= 2;

        reconnectDelay = Math.max(reconnectDelay, KEEP_ALIVE_MIN_DELAY);

        NetworkInfo currNetwork = mgr.getActiveNetworkInfo();
        int maxRetry = RETRY_TIME_MAX_REGISTERED_USER;
        if ((currNetwork == null) || (!currNetwork.isAvailable())) {
            maxRetry = RETRY_TIME_MAX_NETWORK_UNAVAILABLE;
        } else if (LoochaCookie.isLoggedIn()) {
            maxRetry = RETRY_TIME_MAX_LOGGEDIN_USER;
        }
        if (reconnectDelay > maxRetry) {
            reconnectDelay = maxRetry;
        }
    }

    private void setKeepAliveDelay() {
        // Grows the interval by half, then clamps it, e.g. 10000, 15000, 22500, 33750, 50625, then
        // 60000 in the foreground, where 75937 exceeds the cap. The result is saved under
        // KEEP_ALIVE_DELAY_SAVE_KEY for initInstance.
        keepAliveDelay = (int) (keepAliveDelay + keepAliveDelay * KEEP_ALIVE_ALPHA);
        if (keepAliveDelay < KEEP_ALIVE_MIN_DELAY) {
            keepAliveDelay = KEEP_ALIVE_MIN_DELAY;
        } else if (keepAliveDelay > maxDelay) {
            keepAliveDelay = maxDelay;
        }
        ApplicationUtil.setLoochaInt(mContext, KEEP_ALIVE_DELAY_SAVE_KEY, keepAliveDelay);
    }

    /**
     * 通知网络连接状态给监听者
     *
     * @param status 连接状态
     */
    private void notifyListeners(boolean status) {
        log(LOG_TAG, "receive NetWork Connect Notification");
        // LoochaCookie.networkConnected follows whether Wi‑Fi is connected, independent of the
        // status being reported.
        if (mContext != null) {
            if (NetworkUtils.isWifiConnected(mContext)) {
                LoochaCookie.networkConnected = true;
                log(LOG_TAG, "receive NetWork Connect Notification and wifi on");
            } else {
                LoochaCookie.networkConnected = false;
                log(LOG_TAG, "receive NetWork Connect Notification and wifi off");
            }
        }
        // Listeners are copied under the lock and called outside it, so a callback can register or
        // unregister without deadlock or disturbing the iteration.
        List<NetworkNotificationListener> list = new ArrayList<NetworkNotificationListener>();
        synchronized (networkNotificationListeners) {
            list.addAll(networkNotificationListeners);
        }
        for (NetworkNotificationListener listener : list) {
            if (status) {
                listener.connect();
            } else {
                listener.disconnect();
            }
        }
    }

    private void sendBroadcast(int status) {
        // Only when the debug setting is on; status 0 reports success and 1 failure, as
        // changeConnectionState passes.
        if (ServerSettingManager.debug) {
            Intent intent = new Intent(BroadcastActions.xmppObserverAction);
            intent.putExtra("type", status);
            LoochaApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Exceptions propagate to run, which treats them as a failed attempt.
     */
    private boolean startPushClient() throws Exception {
        boolean result = false;
        result = mPushClient.startPushClient();
        return result;
    }

    /**
     * Swallows exceptions so teardown in run always proceeds to updating connectionState.
     */
    private void stopPushClient() {
        try {
            mPushClient.freePushClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void log(String tag, Object... s) {
        // Log output is disabled
        if (LoochaCookie.shouldShowLog()) {
        }
    }

    /**
     * A single worker thread, so submitted DataSyncWorkers run one at a time.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory());

    /**
     * While the push connection is down and some network is up, broadcasts dataSyncPmAction, then
     * sleeps 15 s on Wi‑Fi or 2 minutes otherwise. It stops once connected or offline and then
     * clears the running flag.
     */
    class DataSyncWorker implements Runnable {
        private static final long WAIT_TIME_WIFI = 15000L;
        private static final long WAIT_TIME_3G = 120000L;

        @Override
        public void run() {
            // Checked again here because the worker sets the flag itself when it starts, not when
            // it is submitted.
            if (!isDataSyncWorkerRunning()) {
                log(LOG_TAG, "DataSyncWorker start");
                setDataSyncWorkerRunning(true);
                while (true) {
                    if (!connectionState) {
                        Application app = LoochaApplication.getInstance();
                        if (NetworkUtils.isNetworkConnected(app)) {
                            log(LOG_TAG, "Online - send data sync repeat action");
                            Intent dataSyncPmIntent = new Intent();
                            dataSyncPmIntent.setAction(BroadcastActions.dataSyncPmAction);
                            LoochaApplication.getInstance().sendBroadcast(dataSyncPmIntent);
                            long sleepTime = WAIT_TIME_3G;
                            try {
                                if (NetworkUtils.isWifiConnected(app)) {
                                    sleepTime = WAIT_TIME_WIFI;
                                }
                                log(LOG_TAG, "sleep ", sleepTime);
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            log(LOG_TAG, "Offline - break");
                            break;
                        }
                    } else {
                        break;
                    }
                }
                setDataSyncWorkerRunning(false);
                log(LOG_TAG, "DataSyncWorker stop");
            } else {
                log(LOG_TAG, "DataSyncWorker already running");
            }
        }
    }

    /**
     * Read and written from both the loop thread and the worker thread, hence synchronized on the
     * service.
     */
    synchronized void setDataSyncWorkerRunning(boolean running) {
        this.dataSyncWorkerRunning = running;
    }

    synchronized boolean isDataSyncWorkerRunning() {
        return dataSyncWorkerRunning;
    }

    /**
     * Records each outcome keyed by the current millisecond, so two outcomes in the same
     * millisecond keep only the later one.
     */
    private void changeConnectionState(boolean success) {
        stateMap.put(System.currentTimeMillis(), success);
        sendBroadcast(success ? 0 : 1);
    }

    /**
     * Returns the live HashMap rather than a copy, so callers see entries added later.
     */
    public Map<Long, Boolean> getStateMap() {
        return stateMap;
    }

    /**
     * 网络change receiver
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Any connectivity change carrying network info asks the loop to test the connection;
         * testConnection ignores the request while already connected.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (infoLock) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    log(LOG_TAG, "Connectivity event: ", networkInfo.getState().toString(), " ", networkInfo.getTypeName());
                    NetworkInfo activeNetWorkInfo = mgr.getActiveNetworkInfo();
                    if (activeNetWorkInfo != null) {
                        log(LOG_TAG, "Active: ", activeNetWorkInfo.getState().toString(), " ", activeNetWorkInfo.getTypeName());
                    }
                    instance.testConnection();
                }
            }
        }
    }
}
