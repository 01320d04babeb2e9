package com.teltano.loochadroid.college;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;

/**
 * The college flavour's start-up, run once from CampusApplication: the app framework (processors,
 * upload handlers), the stored account and the server settings, which both flavours share; then the
 * start service (InitService: its data sync receiver, the router), as the campus flavour's
 * application starts it.
 */
public class CampusManager {
    private static final CampusManager instance = new CampusManager();

    public static CampusManager getInstance() {
        return instance;
    }

    private CampusManager() {
    }

    public void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (AppFramework.getInstance() == null) {
            AppFramework.install(new SyleNixDelegate(application));
        }
        // the map classes (place search, geocoding) read the context given here
        SDKInitializer.initialize(application);
        LoochaCookie.init(application);
        CampusSettings.initialize(application);
        Intent startIntent = new Intent(application.getPackageName() + ".start_init_service");
        startIntent.setPackage(application.getPackageName());
        application.startService(startIntent);
    }
}
