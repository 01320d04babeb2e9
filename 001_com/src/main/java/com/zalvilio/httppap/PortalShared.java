package com.zalvilio.httppap;

import com.zalvilio.dykeylib.PortalCipher;

/**
 * Holds the portal session's cipher, shared by the login, keep-alive and logout requests so key
 * updates from one reply carry into the next request.
 */
public class PortalShared {
    private static final PortalShared instance = new PortalShared();
    private PortalCipher portalCipher;

    public static PortalShared getInstance() {
        return instance;
    }

    public synchronized PortalCipher getPortalCipher() {
        return portalCipher;
    }

    public synchronized void setPortalCipher(PortalCipher portalCipher) {
        this.portalCipher = portalCipher;
    }
}
