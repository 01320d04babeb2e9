package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.appui.ActShareDialog;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.util.ZipUtil;

import cn.sylenix.router.config.RouterDefaultModule;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The components that built code reaches through the manifest: the boot receiver, the web page's
 * share broadcast, the provider on the old authority, and the routes of the declared screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void application() {
        LoochaApplication.instance = app;
    }

    @Test
    public void bootStartsTheCampusService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && (started.getComponent() == null || !CampusCloudService.class.getName().equals(started.getComponent().getClassName()))) {
        }
        assertNotNull("nothing received the boot broadcast", started);
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.getAction());
    }

    @Test
    public void aSharedWebPageOpensTheShareDialog() {
        // as the web page's bridge broadcasts it
        app.sendBroadcast(new Intent(BroadcastActions.shareDialogAction).putExtra("title", "Campus news")
                .putExtra("http_url", "http://127.0.0.1/news/1"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing received the share broadcast", started);
        assertEquals(ActShareDialog.class.getName(), started.getComponent().getClassName());
        assertEquals("Campus news", started.getStringExtra("title"));
    }

    @Test
    public void theSchoolDictionaryUnzippedAtStartIsServedByTheOldAuthority() {
        // what InitService does at start, then a school search through the provider
        ZipUtil.unzipAssets("res.zip", false);
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + BroadcastActions.getOldPackageName(app) + "/school/local/q"),
                null, null, new String[]{"", "", "", "%"}, null);
        assertNotNull(cursor);
        assertTrue(cursor.getColumnIndex("_name") >= 0);
        cursor.close();
    }

    @Test
    public void aRouteByNameLeadsToTheAppsScreenNotTheCollegeTwin() {
        // the routes the start registers from the declared screens
        Map<String, String> routes = new HashMap<>();
        new RouterDefaultModule().registerRoutes(app, routes);
        assertEquals(com.teltano.loochadroid.campuscloud.appui.ActNewMain.class.getName(), routes.get("/ActNewMain"));
        assertEquals(com.teltano.loochadroid.college.appui.ActQRCodeScanner.class.getName(), routes.get("/ActQRCodeScanner"));
    }
}
