package com.teltano.loochadroid.net;

/**
 * Told by ConnectionService when the push connection comes up or goes down.
 */
public interface NetworkNotificationListener {

    void connect();

    void disconnect();
}
