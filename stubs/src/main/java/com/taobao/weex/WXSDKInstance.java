// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A page instance. Without a JS engine no page can be rendered: render and renderByUrl report
// "wx_render_error" to the load and render listeners on the main thread, and there is no root component.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class WXSDKInstance {
    private static int nextId = 1;

    private final Context context;
    private final String instanceId;
    private IWXRenderListener renderListener;
    private IWXLoadJsListener loadJsListener;
    private String bundleUrl;
    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(nextId++);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void registerLoadJsListener(IWXLoadJsListener listener) {
        loadJsListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (options != null && options.get("bundleUrl") != null) {
            bundleUrl = String.valueOf(options.get("bundleUrl"));
        }
        reportRenderError(template == null ? "empty bundle" : "no weex engine");
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        bundleUrl = url;
        reportRenderError("no weex engine");
    }

    private void reportRenderError(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (loadJsListener != null) {
                    loadJsListener.onException(WXSDKInstance.this, "wx_render_error", msg);
                }
                if (renderListener != null) {
                    renderListener.onException(WXSDKInstance.this, "wx_render_error", msg);
                }
            }
        });
    }

    public WXComponent getRootComponent() {
        return null;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    public boolean checkModuleEventRegistered(String eventName, WXModule module) {
        return false;
    }

    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onActivityBack() {
        return false;
    }

    public void onViewAppear() {
    }

    public void destroy() {
        destroyed = true;
        renderListener = null;
    }
}
