// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// Only named by the app, which loads its implementations by class name.
package com.taobao.weex.adapter;

public interface IWXDebugAdapter {
}
