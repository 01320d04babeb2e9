/*
 * Chooses between the platform-backed SystemToast and the window-based CustomToast, depending on
 * whether the app may post notifications, and forwards the ToastView calls to the one chosen. The
 * permission is checked through AppOpsManager by reflection and is checked again only after every
 * checkInterval constructions. The chosen delegate is a static field, so each construction
 * replaces it for every ToastCompat instance.
 */
package com.teltano.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 兼容不同安卓版本的 toast
 * 对于 android sdk版本>= 19 , 通过 appops 检测 NOTIFICATION 权限是否打开
 */
public class ToastCompat implements ToastView {
    private static boolean useSystemToast = true;
    private static int checkInterval = 12;
    /**
     * Starts at checkInterval so the first construction runs the check. With 12, the 1st
     * construction checks, the 2nd to 12th reuse the result, and the 13th checks again.
     */
    private static int toastCount = checkInterval;
    private static ToastView delegate;

    public ToastCompat(Context context) {
        // Defaults: no text, a duration of -1 and LOW priority.
        this(context, null, -1, ToastPriority.LOW);
    }

    ToastCompat(Context context, CharSequence content, int duration, ToastPriority priority) {
        if(toastCount >= checkInterval){
            useSystemToast =  areNotificationsEnabled(context.getApplicationContext());
            toastCount = 0;
        }
        toastCount++;

        if (!useSystemToast) {
            delegate = CustomToast.makeToast(context.getApplicationContext(), content, duration, priority.getColor());
        } else {
            delegate = SystemToast.makeToast(context.getApplicationContext(), content, duration, priority.getColor());
        }
    }

    public static ToastView makeToast(Context context, CharSequence text, int duration, ToastPriority priority) {
        return new ToastCompat(context, text, duration, priority);
    }

    @Override
    public ToastView setGravity(int gravity, int xOffset, int yOffset) {
        // Returns the delegate, not this, so chained calls go straight to the underlying toast.
        return delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public ToastView setDuration(long duration) {
        return delegate.setDuration(duration);
    }

    @Override
    public ToastView setBackgroundColor(int color) {
        return delegate.setBackgroundColor(color);
    }

    @Override
    public void show() {
        delegate.show();
    }

    static AppOpsManager appOps;
    static Integer uid;
    static String packageName;
    static Integer opPostNotification;
    static Class appOpsClass = null;
    static Method checkOpMethod;

    /**
     * Caches the AppOpsManager, uid, package name, the reflected OP_POST_NOTIFICATION constant and
     * the checkOpNoThrow method in static fields. Returns true when the mode is 0 (MODE_ALLOWED).
     * Below API 19 no method is looked up, so the result is false. Any Throwable gives true.
     */
    private static boolean areNotificationsEnabled(Context context) {
        try {
            if (appOps == null) {
                appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            }
            if(uid == null) {
                uid = context.getApplicationInfo().uid;
            }
            if(TextUtils.isEmpty(packageName)){
                packageName = context.getApplicationContext().getPackageName();
            }
            if (appOpsClass == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
            }
            if (opPostNotification == null && appOpsClass != null) {
                // The object argument is ignored when reading a static field.
                opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").getInt(Integer.class);
            }
            if (checkOpMethod == null && appOpsClass != null) {
                checkOpMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            }

            if (checkOpMethod != null) {
                return ((int) checkOpMethod.invoke(appOps, opPostNotification, uid, packageName) == 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    public enum ToastPriority {
        LOW(Color.parseColor("#02B8CD")), NORMAL(Color.parseColor("#FFD700")), HIGH(Color.parseColor("#E60131"));

        int colorValue;

        private ToastPriority(int colorValue) {
            this.colorValue = colorValue;
        }

        public int getColor() {
            return colorValue;
        }
    }
}
