/*
 * Wraps a push connection that is loaded at runtime from a plugin jar, behind one lazily created
 * singleton. The constructor configures that connection from LoochaCookie settings and registers
 * three observers: pushed payloads go to ProcessorFactory2, traffic sizes go to FlowControlBuffer,
 * and a disconnect asks ConnectionService to reconnect. startPushClient builds a session id, a
 * presence and credentials, then logs in, while the send, keep-alive and stop methods forward to
 * the same connection. If the plugin fails to load, mPushConnect stays null and every method does
 * nothing or returns false.
 */
package com.teltano.loochadroid.net;

import android.os.Build;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.ProcessorFactory2;
import com.teltano.loochadroid.utils.FlowControlBuffer;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.DexPluginLoader;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

public class LoochaPushClient {
    private final static String LIB_NAME = "loochaxmpp.jar";    // lib包名称
    private static LoochaPushClient instance;
    private PushConnectionIf mPushConnect;
    /**
     * Shared tail of the session id, computed once at class load, so the application instance must
     * already exist. It holds the platform release and SDK level, the package name with each run
     * of letters followed by a dot removed (abc.def.ghi becomes ghi), and the app version name.
     */
    private final static String SESSION_ID_COMMON = "#ANDROID#" + android.os.Build.VERSION.RELEASE+"_"+android.os.Build.VERSION.SDK_INT+"#" + LoochaApplication.getInstance().getPackageName().replaceAll("[a-zA-Z]+\\.","")+"_"+ApplicationUtil.getVersionName();

    /**
     * Synchronized so that concurrent first calls create one client and load the plugin once.
     */
    public static synchronized LoochaPushClient getInstance() {
        if (instance == null)
            instance = new LoochaPushClient();
        return instance;
    }

    private LoochaPushClient() {
        try {
            // Any failure to load the class is printed and leaves mPushConnect null instead of
            // propagating.
            mPushConnect = (PushConnectionIf) DexPluginLoader.getInstance().loadClassInstance(LIB_NAME, "com.teltano.loochadroid.net.impl.PushConnection");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPushConnect != null) {

            // The port is stored as text. A non-numeric value throws NumberFormatException out of
            // the constructor, because this call is outside the try block.
            mPushConnect.initPushConfiguration(
                    LoochaCookie.getXmppServerHost(),
                    Integer.parseInt(LoochaCookie.getXmppServerPort()),
                    LoochaCookie.getXmppServiceName(),
                    getKeepAliveTimeout());

            mPushConnect.addPubObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // The payload must be a String array, and its first two entries are handed to
                    // the processor.
                    String[] object = (String[]) data;
                    ProcessorFactory2.getInstance().process(object[0], object[1]);
                }
            });

            mPushConnect.addStatsObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    // The payload is an Object array holding a Boolean direction flag and an
                    // Integer size. The size goes into the upload slot when the flag is true and
                    // into the download slot otherwise.
                    Object[] objects = (Object[]) arg;
                    boolean isUp = (Boolean) objects[0];
                    int size = (Integer) objects[1];
                    FlowControlEntity item = isUp ? new FlowControlEntity(4, null, size, 0L, LoochaCookie.networkConnected) :
                            new FlowControlEntity(4, null, 0L, size, LoochaCookie.networkConnected);
                    FlowControlBuffer.getInstance().addEntity(item);
                }
            });

            mPushConnect.addDisconnectObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ConnectionService.getInstance().reconnect();
                }
            });
        }
    }

    private int getKeepAliveTimeout() {
        // Five minutes (300000 ms) on Wi-Fi and ten minutes (600000 ms) on any other network.
        return NetworkUtils.isWifiConnected(LoochaApplication.getInstance()) ? (60 * 5 * 1000) : (60 * 10 * 1000);
    }

    /**
     * Returns what startPushConnect returns: true only when the connection is up and logged in. Its
     * exceptions are swallowed despite the throws clause.
     */
    public boolean startPushClient() throws Exception {

        boolean result = false;
        if (mPushConnect != null) {
            String deviceToken = ServerSetting.getServerDeviceId();
            String phoneOS = "android_phone";
            try {
                // If encoding fails, the unencoded default android_phone is kept.
                phoneOS = URLEncoder.encode(DeviceUtils.getDeviceInfo().url, "utf-8");
            } catch (Exception e) {

            }

            // Prefix, common tail, device id and encoded device info, joined with # separators.
            String userSessionId = "RC" + SESSION_ID_COMMON + "#" + deviceToken + "#" + phoneOS;

            // The v2 prefix is used once: clearing the flag here sends the next start back to RC.
            if (LoochaCookie.uploadTracking) {
                userSessionId = "RCv2" + SESSION_ID_COMMON + "#" + deviceToken + "#" + phoneOS;
                LoochaCookie.uploadTracking = false;
            }
            // Presence defaults to online. onlineMode is compared with the enum names, so any
            // value other than INVISIBLE or DND stays online.
            Mode xmppPresence = PushToTalkPresence.LoochaOnlineMode.ONLINE.getMode();
            if (LoochaCookie.onlineMode.equals(PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString()))
                xmppPresence = PushToTalkPresence.LoochaOnlineMode.INVISIBLE.getMode();
            else if (LoochaCookie.onlineMode.equals(PushToTalkPresence.LoochaOnlineMode.DND.toString()))
                xmppPresence = PushToTalkPresence.LoochaOnlineMode.DND.getMode();

            String loginAccount, loginPwd;

            // Members log in with their user id and password, and visitors log in with an
            // anonymous id and a per-device password.
            if (LoochaCookie.isLoggedIn()) {
                loginAccount = LoochaCookie.getLoochaUserId();
                loginPwd = LoochaCookie.getUserPassword();
            } else {
                loginAccount = LoochaCookie.getVisitorAnonymousId();
                loginPwd = LoochaCookie.getDevicePassword();
            }

            try {
                result = mPushConnect.startPushConnect(
                        loginAccount,
                        // login
                        loginPwd,
                        // login password
                        userSessionId,
                        xmppPresence.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private Exception getClause(Exception e) {

        Exception clause;
        // getDeclaredField only sees fields declared on the exception's own runtime class, not
        // inherited ones. When there is no field c, the result is null.
        Class<? extends Exception> clz = e.getClass();

        try {
            Field f = clz.getDeclaredField("c");

            f.setAccessible(true);

            clause = (Exception) f.get(e);

        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();

            clause = null;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();

            clause = null;
        }

        return clause;
    }

    public void freePushClient() {
        if (mPushConnect != null) {
            try {
                mPushConnect.stopPushConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean doKeepAlive(boolean needDoAck) {
        // The keep-alive uses a 20000 ms (20 s) timeout, and the method returns false when no
        // connection is loaded.
        return mPushConnect != null && mPushConnect.doKeepAlive(needDoAck, 20 * 1000L);
    }

    public void sendChat(String to, String xmlPayLoad) {
        if (mPushConnect != null) {
            mPushConnect.sendChat(to, xmlPayLoad);
        }
    }

    public void sendPresence(Mode presence) {
        if (mPushConnect != null) {
            mPushConnect.sendPresence(presence.toString());
        }
    }
    
    public void sendPresence(String to, Mode presence) {
        if (mPushConnect != null) {
            mPushConnect.sendPresence(to, LoochaCookie.getXmppServiceName(), presence.toString());
        }
    }

    /**
     * add pushed chat message observer
     *
     * @param o observer to add
     */
    public void addChatObserver(Observer o) {
        if (mPushConnect != null) {
            mPushConnect.addChatObserver(o);
        }
    }
}
