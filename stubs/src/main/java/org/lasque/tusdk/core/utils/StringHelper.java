// Stand-in for TuSDK's StringHelper (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.core.utils;

public class StringHelper {
    private static long last;

    /** The current time in milliseconds as text, never the same twice, for unique file names. */
    public static synchronized String timeStampString() {
        long now = System.currentTimeMillis();
        last = now > last ? now : last + 1;
        return String.valueOf(last);
    }
}
