// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
package com.taobao.weex.common;

public class WXImageStrategy {
    public boolean isClipping;
    public boolean isSharpen;
    public String placeHolder;
}
