package com.teltano.loochadroid.net;

import java.util.Observer;

/**
 * The push connection that the push jar (loochaxmpp.jar) implements; LoochaPushClient loads it at
 * run time and drives it through this interface.
 */
public interface PushConnectionIf {

    void initPushConfiguration(String host, int port, String serviceName, int connTimeoutMs);

    /**
     * @return true when the connection is up and logged in
     */
    boolean startPushConnect(String username, String password, String deviceId, String mode);

    void stopPushConnect();

    /**
     * @return true when the server answered the ping within timeout
     */
    boolean doKeepAlive(boolean immediate, long timeout);

    /**
     * Gets the items published to this user, as {node, payload}.
     */
    void addPubObserver(Observer observer);

    void addChatObserver(Observer observer);

    /**
     * Gets {up, size} for each packet sent or received.
     */
    void addStatsObserver(Observer observer);

    void addDisconnectObserver(Observer observer);

    void sendChat(String jid, String msg);

    void sendPresence(String mode);

    void sendPresence(String user, String domain, String mode);
}
