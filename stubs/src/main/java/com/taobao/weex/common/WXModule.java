// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A module that page scripts call; the engine sets the page instance it serves.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
