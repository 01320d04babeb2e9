// Stand-in for TuSDK's TuSdkContext (photo-edit SDK, not served by any registry): looks the SDK's
// resources up by name in the app's package. The SDK's own resource files are not shipped, so a
// missing one gives a plain placeholder (its name as text, grey as colour and drawable).
package org.lasque.tusdk.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class TuSdkContext {

    static Context context() {
        return TuSdk.getAppContext();
    }

    private static int resId(String name, String type) {
        Context context = context();
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(float dip) {
        Context context = context();
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int getLayoutResId(String name) {
        return resId(name, "layout");
    }

    public static String getString(String name) {
        int id = resId(name, "string");
        return id == 0 ? name : context().getString(id);
    }

    public static int getColor(String name) {
        int id = resId(name, "color");
        return id == 0 ? Color.GRAY : context().getResources().getColor(id);
    }

    public static Drawable getDrawable(String name) {
        int id = resId(name, "drawable");
        if (id == 0) {
            ColorDrawable drawable = new ColorDrawable(Color.GRAY);
            drawable.setBounds(0, 0, dip2px(30), dip2px(30));
            return drawable;
        }
        Drawable drawable = context().getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
