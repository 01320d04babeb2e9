// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// Hears whether a page's script loaded.
package com.taobao.weex;

public interface IWXLoadJsListener {
    void onLoadSuccess(WXSDKInstance instance);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
