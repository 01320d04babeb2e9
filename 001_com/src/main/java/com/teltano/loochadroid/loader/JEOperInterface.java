package com.teltano.loochadroid.loader;

import android.content.Context;

/**
 * The broadband dialer that loochalibrary.jar supplies (com.teltano.loochadroid.loader.impl.JEOper),
 * loaded at run time by DexPluginLoader.
 */
public interface JEOperInterface {

    void setContext(Context context);

    /**
     * @return 0 when connected, 1 or 2 when not connected, anything else on failure
     */
    int statusPPP();

    void dialupPPP(String username, String password);

    void hangupPPP();
}
