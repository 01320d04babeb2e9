// Stand-in for Meituan's walle channel reader (com.meituan.android.walle:library, not served by any
// registry). Walle writes the channel into the APK's signing block at packaging time; no packaging
// step here writes one, so there is never a channel to read.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    // the channel written into the installed APK, or null when it carries none
    public static String getChannel(Context context) {
        return null;
    }
}
