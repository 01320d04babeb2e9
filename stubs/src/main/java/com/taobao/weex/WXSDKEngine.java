// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// There is no JS engine: the engine keeps the registered modules, components, DOM objects and
// service scripts by name, and a rendered page reports an error to its render listener.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> modules = new HashMap<String, Class<? extends WXModule>>();
    static final Map<String, Class<? extends WXComponent>> components = new HashMap<String, Class<? extends WXComponent>>();
    static final Map<String, Class<? extends WXDomObject>> domObjects = new HashMap<String, Class<? extends WXDomObject>>();
    static final Map<String, String> services = new HashMap<String, String>();
    private static boolean initialized;

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().initConfig = config;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean registerComponent(Class<? extends WXComponent> clazz, boolean appendTree, String... names) throws WXException {
        for (String name : names) {
            registerComponent(name, clazz);
        }
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || clazz == null) {
            throw new WXException("Component must have a type and a class");
        }
        components.put(type, clazz);
        return true;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        return registerModule(moduleName, moduleClass, false);
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass, boolean global) throws WXException {
        if (moduleName == null || moduleClass == null) {
            throw new WXException("Module must have a name and a class");
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerDomObject(String type, Class<? extends WXDomObject> clazz) throws WXException {
        if (type == null || clazz == null) {
            throw new WXException("DOM object must have a type and a class");
        }
        domObjects.put(type, clazz);
        return true;
    }

    public static boolean registerService(String name, String serviceScript, Map<String, String> options) {
        if (name == null || serviceScript == null) {
            return false;
        }
        services.put(name, serviceScript);
        return true;
    }

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    public static void reload() {
    }
}
