package com.teltano.loochadroid;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The tests' settings editor: apply() writes at once, as commit() does, and one write runs at a
 * time, so each is written on its caller's thread. Robolectric's apply() and a commit() that
 * meets another write hand the write to a queue, which its reset between tests empties; the app's
 * threads outlive a test, so one that wrote a setting just then waited for ever (the database
 * thread, or a pool's, and every later test's work behind it). Applied by robolectric.properties.
 */
@Implements(className = "android.app.SharedPreferencesImpl$EditorImpl", isInAndroidSdk = false)
public class ShadowSharedPreferencesEditor {

    private static final Object WRITES = new Object();

    @RealObject
    private Object realObject;

    @Implementation
    protected void apply() {
        commit();
    }

    @Implementation
    protected boolean commit() {
        synchronized (WRITES) {
            return reflector(EditorReflector.class, realObject).commit();
        }
    }

    @ForType(className = "android.app.SharedPreferencesImpl$EditorImpl")
    interface EditorReflector {
        @Direct
        boolean commit();
    }
}
