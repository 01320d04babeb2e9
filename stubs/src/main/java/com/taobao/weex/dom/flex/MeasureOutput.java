// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
package com.taobao.weex.dom.flex;

public class MeasureOutput {
    public float width;
    public float height;
}
