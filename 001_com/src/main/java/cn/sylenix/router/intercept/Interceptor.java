package cn.sylenix.router.intercept;

import android.content.Context;
import android.content.Intent;

/**
 * Interceptor for urls and {@link Intent}s.
 */
public interface Interceptor {
    /**
     * url interceptor
     */
    boolean handleUrl(Context context, String url);

    /**
     * activity interceptor
     */
    boolean handleIntent(Context context, Intent intent);
}
