package cn.sylenix.router.config;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;

/**
 * The app's own routes: each activity that the manifest declares is reached by the path
 * "/" + its simple class name, such as /ActNewMain; where two share a simple name, the first
 * declared (the app's, before the college flavour's) keeps the path.
 */
public class RouterDefaultModule {

    public void registerRoutes(Context context, Map<String, String> routes) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                String name = activity.name;
                String path = "/" + name.substring(name.lastIndexOf('.') + 1);
                if (!routes.containsKey(path)) {
                    routes.put(path, name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
