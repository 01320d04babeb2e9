// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// The attributes of a DOM node, by name.
package com.taobao.weex.dom;

import java.util.HashMap;

public class WXAttr extends HashMap<String, Object> {
}
