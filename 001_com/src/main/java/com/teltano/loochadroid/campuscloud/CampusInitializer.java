package com.teltano.loochadroid.campuscloud;

import android.app.Application;

import com.teltano.loochadroid.campuscloud.service.LocationAlarmScheduler;

/**
 * The campus flavour's own start-up, run once from CampusApplicationLike.initApp after the app
 * framework is installed. It starts the location alarm, which re-syncs the login state every ten
 * minutes once a logged-in user is online.
 */
public class CampusInitializer {
    private static final CampusInitializer instance = new CampusInitializer();

    public static CampusInitializer getInstance() {
        return instance;
    }

    private CampusInitializer() {
    }

    public void init(Application application) {
        // The application context keeps the alarm receiver for the life of the process.
        LocationAlarmScheduler.initialize(application);
    }
}
