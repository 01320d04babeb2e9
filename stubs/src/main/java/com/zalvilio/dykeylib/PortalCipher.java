// Stand-in for the campus portal's key library "dykeylib" (a native session cipher of the telecom
// portal, not served by any registry). Its key agreement and algorithm cannot be had here, so the
// session's "cipher" is a plain encoding that the portal's stand-in (stubs/server, PortalHandler)
// reads and writes: Base64 of the bytes, which keeps each request body the plain ASCII text that
// the portal code sends and checksums. It hides nothing.
package com.zalvilio.dykeylib;

import android.content.Context;
import android.util.Base64;

public class PortalCipher {
    private Context context;
    private String user;
    private boolean initial;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isInitial() {
        return initial;
    }

    public void zsmInitial() {
        initial = true;
    }

    /** The session's key information; the plain encoding has none. */
    public String getZsmInfo() {
        return null;
    }

    /** The algorithm id sent with each request: the plain encoding's. */
    public String getAlgoId() {
        return "base64";
    }

    public byte[] zsmEncrypt(byte[] plain) {
        return plain == null ? null : Base64.encode(plain, Base64.NO_WRAP);
    }

    public byte[] zsmDecrypt(byte[] cipher) {
        try {
            return cipher == null ? null : Base64.decode(cipher, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Takes a key update from the portal's reply; the plain encoding has no key to update. */
    public void zsmUpdate(byte[] reply) {
    }
}
