package com.teltano.loochadroid.util;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;

/**
 * The process's campus state, made ready again by a screen that reads the user's school from it:
 * initialize reloads the campus settings from their preferences, as the start does.
 */
public class RuntimeManager {
    private static RuntimeManager instance;

    public static synchronized RuntimeManager getInstance() {
        if (instance == null) {
            instance = new RuntimeManager();
        }
        return instance;
    }

    public void initialize() {
        CampusSettings.initialize(LoochaApplication.getInstance());
    }
}
