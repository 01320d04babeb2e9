// Stand-in for the dynamic-load-apk plug-in host (com.ryg.dynamicload, not served by any registry).
// No dex is loaded from the plug-in apk: its activities run when the app itself holds their
// classes (and declares them), started as the app's own activities.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ryg.utils.DLUtils;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    private static DLPluginManager instance;

    private final Context context;
    // package name of each loaded plug-in apk -> the apk's path
    private final Map<String, String> packages = new HashMap<String, String>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    // reads the apk's package; null when the file is no apk
    public PackageInfo loadApk(String dexPath, boolean hasSoLib) {
        PackageInfo info = DLUtils.getPackageInfo(context, dexPath);
        if (info != null) {
            synchronized (packages) {
                packages.put(info.packageName, dexPath);
            }
        }
        return info;
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        return startPluginActivityForResult(context, intent, -1);
    }

    public int startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
        synchronized (packages) {
            // a plug-in of the app's own package needs no loading
            if (!packages.containsKey(intent.getPluginPackage())
                    && !context.getPackageName().equals(intent.getPluginPackage())) {
                return START_RESULT_NO_PKG;
            }
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(intent.getPluginClass(), false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return START_RESULT_NO_CLASS;
        }
        if (!Activity.class.isAssignableFrom(clazz)) {
            return START_RESULT_TYPE_ERROR;
        }
        intent.setClassName(context, clazz.getName());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return START_RESULT_SUCCESS;
    }
}
