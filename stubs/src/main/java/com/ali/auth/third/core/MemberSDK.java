// Stand-in for Alibaba's ali-auth MemberSDK (a sign-in service, not served by any registry): only
// the debug switch the app sets.
package com.ali.auth.third.core;

public class MemberSDK {
    private static boolean debug;

    public static void turnOnDebug() {
        debug = true;
    }

    public static boolean isDebug() {
        return debug;
    }
}
