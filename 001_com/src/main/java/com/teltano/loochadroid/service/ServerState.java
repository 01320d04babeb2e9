package com.teltano.loochadroid.service;

/**
 * What the app knows of its server's state: set while the server announces an update
 * (the "com.teltano.loochadroid.broadcast.SERVER_UPDATE" broadcast tells the screens to look).
 */
public class ServerState {

    public static boolean needUpdate = false;
}
