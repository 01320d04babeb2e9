package cn.sylenix.router.config;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;

/**
 * The app's own routes: each activity that the manifest declares is reached by the path
 * "/" + its simple class name, such as /ActNewMain.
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
                routes.put("/" + name.substring(name.lastIndexOf('.') + 1), name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
