// Stand-in for the campus portal's key library "dykeylib" (a native session cipher of the telecom
// portal, not served by any registry). Without it no portal session key can be agreed on this
// host: the cipher never becomes ready, encryption and decryption give null, and the portal code
// answers such a request with its "encryption failed" code.
package com.zalvilio.dykeylib;

import android.content.Context;

public class PortalCipher {
    private Context context;
    private String user;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isInitial() {
        return false;
    }

    public void zsmInitial() {
    }

    /** The session's key information; there is none without the library. */
    public String getZsmInfo() {
        return null;
    }

    /** The algorithm id sent with each request. */
    public String getAlgoId() {
        return "";
    }

    public byte[] zsmEncrypt(byte[] plain) {
        return null;
    }

    public byte[] zsmDecrypt(byte[] cipher) {
        return null;
    }

    /** Takes a key update from the portal's reply. */
    public void zsmUpdate(byte[] reply) {
    }
}
