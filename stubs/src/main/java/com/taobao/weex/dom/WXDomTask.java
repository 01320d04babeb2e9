// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A task for the DOM thread: the page and the arguments of the call.
package com.taobao.weex.dom;

import java.util.ArrayList;
import java.util.List;

public class WXDomTask {
    public String instanceId;
    public List<Object> args = new ArrayList<Object>();
}
