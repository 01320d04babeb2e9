package com.teltano.loochadroid.campuscloud.service;

import android.content.Context;

import com.teltano.loochadroid.net.ConnectionService;

/**
 * Sets up, once per process, the connection thread of the campus service with its connectivity
 * receiver, whether or not a user is logged in.
 */
final class ServiceBootstrap {

    private static boolean initialized = false;

    private ServiceBootstrap() {
    }

    static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ConnectionService.init();
    }
}
