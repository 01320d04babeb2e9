// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}
