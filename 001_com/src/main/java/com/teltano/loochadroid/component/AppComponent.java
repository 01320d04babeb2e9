package com.teltano.loochadroid.component;

import android.app.Application;

/**
 * The application's own component: the running application, registered once when it starts.
 */
public class AppComponent {

    private final Application application;

    public AppComponent(Application application) {
        this.application = application;
    }
}
