package cn.sylenix.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import cn.sylenix.router.config.RouterDefaultModule;
import cn.sylenix.router.intercept.Interceptor;
import cn.sylenix.router.route.RouteConfig;
import cn.sylenix.router.utils.UrlParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The url router as the start service sets it up: the manifest's activities become routes, and
 * the interceptor gets each intent built from a url.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void routedUrlReachesTheInterceptorAsAnIntent() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo page = new ActivityInfo();
        page.packageName = app.getPackageName();
        page.name = "com.teltano.loochadroid.campuscloud.appui.ActNewMain";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(page);

        final List<Intent> intents = new ArrayList<Intent>();
        // the router is the process's: an earlier test's boot (InitService) left the app's interceptor on it
        ((List<?>) ReflectionHelpers.getField(RouteConfig.getInstance(), "interceptors")).clear();
        Router.init(app);
        RouteConfig.register(new RouterDefaultModule());
        Router.addInterceptor(new Interceptor() {
            @Override
            public boolean handleUrl(Context context, String url) {
                return false;
            }

            @Override
            public boolean handleIntent(Context context, Intent intent) {
                intents.add(intent);
                return true;
            }
        });

        String url = "pushapp://main.example/ActNewMain?tab_index=2&redirect=http%3A%2F%2Fa.example%2Fb%3Fc%3D1";
        assertTrue(Router.route(app, url));
        assertEquals(1, intents.size());
        Intent intent = intents.get(0);
        assertEquals(new ComponentName(app, page.name), intent.getComponent());
        assertEquals("2", intent.getStringExtra("tab_index"));
        assertEquals("http://a.example/b?c=1", intent.getStringExtra("redirect"));
        // Callers decode query values themselves, so the parser keeps them encoded.
        assertEquals("http%3A%2F%2Fa.example%2Fb%3Fc%3D1", UrlParser.getQueryParams(url).get("redirect"));

        assertFalse(Router.route(app, "pushapp://main.example/NoSuchPage"));
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
