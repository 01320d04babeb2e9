// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A node of the page's DOM, with its attributes.
package com.taobao.weex.dom;

import com.taobao.weex.dom.flex.CSSNode;

public class WXDomObject extends CSSNode {
    private final WXAttr attrs = new WXAttr();
    private String ref;

    public WXAttr getAttrs() {
        return attrs;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
