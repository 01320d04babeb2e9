package com.teltano.loochadroid.live.crash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native crash hook library "nativeCrash" (outside code that no registry serves,
 * packed in the device's apk) that NativeCrashHandler loads and registers with: the host has no
 * native library to load, and registering always succeeds; no native crash is ever reported.
 * Robolectric applies it to every run (robolectric.properties).
 */
@Implements(NativeCrashHandler.class)
public class ShadowNativeCrashHandler {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean nRegisterForNativeCrash() {
        return true;
    }

    @Implementation
    protected void nUnregisterForNativeCrash() {
    }
}
