package com.teltano.loochadroid.loader.impl;

import android.content.Context;

import com.teltano.loochadroid.loader.JEOperInterface;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The broadband dialer of loochalibrary.jar, which DexPluginLoader finds on the app's class path.
 * Dialling a PPP link takes the system's pppd, which an app without system rights cannot run: the
 * link's state is read from the network interfaces (a ppp interface that is up is connected), and
 * a dial or a hang-up changes nothing.
 */
public class JEOper implements JEOperInterface {

    @Override
    public void setContext(Context context) {
        // the interfaces are read without it
    }

    @Override
    public int statusPPP() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (network.getName().startsWith("ppp") && network.isUp()) {
                    return 0;
                }
            }
            return 1;
        } catch (SocketException e) {
            return -1;
        }
    }

    @Override
    public void dialupPPP(String username, String password) {
    }

    @Override
    public void hangupPPP() {
    }
}
