package com.teltano.loochadroid;

import android.content.SharedPreferences;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The tests' settings editor: apply() writes at once, as commit() does. Robolectric's apply()
 * queues the write and waits for it, and its reset between tests drops the queued writes; the
 * app's threads outlive a test, so one that applied a setting just then waited for ever (the
 * database thread, and every later test's database work behind it). Applied by
 * robolectric.properties.
 */
@Implements(className = "android.app.SharedPreferencesImpl$EditorImpl", isInAndroidSdk = false)
public class ShadowSharedPreferencesEditor {

    @RealObject
    private SharedPreferences.Editor realObject;

    @Implementation
    protected void apply() {
        realObject.commit();
    }
}
