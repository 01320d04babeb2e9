// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A native view that stands for a tag of a page: it makes its host view on first use and hears
// the page activity's lifecycle.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.Map;

public abstract class WXComponent<T extends View> {

    /** The size a component asks for in layout. */
    public static class MeasureOutput {
        public int width;
        public int height;
    }

    private final WXSDKInstance instance;
    private final WXDomObject domObject;
    private final WXVContainer parent;
    protected T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        this.instance = instance;
        this.domObject = dom;
        this.parent = parent;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    protected MeasureOutput measure(int width, int height) {
        MeasureOutput output = new MeasureOutput();
        output.width = width;
        output.height = height;
        return output;
    }

    public Context getContext() {
        return instance == null ? null : instance.getContext();
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public String getInstanceId() {
        return instance == null ? null : instance.getInstanceId();
    }

    public String getRef() {
        return domObject == null ? null : domObject.getRef();
    }

    public WXDomObject getDomObject() {
        return domObject;
    }

    public WXVContainer getParent() {
        return parent;
    }

    /** Events go to the page script, which does not run here. */
    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public boolean onActivityBack() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        mHost = null;
    }
}
