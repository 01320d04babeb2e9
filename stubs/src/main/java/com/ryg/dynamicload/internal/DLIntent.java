// Stand-in for the dynamic-load-apk plug-in host (com.ryg.dynamicload, not served by any registry):
// an intent that names a plug-in's package and the activity class to open in it.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private String pluginPackage;
    private String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public DLIntent(String pluginPackage, Class<?> pluginClass) {
        this(pluginPackage, pluginClass.getName());
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
