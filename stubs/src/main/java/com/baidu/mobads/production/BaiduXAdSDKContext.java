// Stand-in for the Baidu ad SDK's BaiduXAdSDKContext (an ad service, not served by any registry):
// exit ends what BaiduManager.init set up.
package com.baidu.mobads.production;

public class BaiduXAdSDKContext {
    private static boolean exited;

    public static void exit() {
        exited = true;
    }

    public static boolean isExited() {
        return exited;
    }
}
