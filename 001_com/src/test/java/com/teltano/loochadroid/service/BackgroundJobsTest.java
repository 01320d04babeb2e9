package com.teltano.loochadroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.receiver.AdvStasAndWifiReceiver;
import com.teltano.loochadroid.campuscloud.service.DataDownloadService;
import com.teltano.loochadroid.campuscloud.service.WifiMonitorService;
import com.teltano.loochadroid.net.ServiceHelper;
import com.teltano.loochadroid.receiver.CacheClearReceiver;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.async.SoDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own services and receivers as the system starts them: the player library download,
 * the Wi-Fi feed monitor and its reconnect broadcast, the push connection's status overlay and
 * its keep-alive alarm, the cache trim on low storage.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private Application app;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
        LoochaApplication.instance = app;
        shadowOf(app).clearStartedServices(); // the application's boot starts its init service
    }

    @Test
    public void thePlayerLibraryIsDownloadedFromTheUpdateServerAndUnpacked() throws Exception {
        // the update server list, as the app reads it from its resources, points at the server's stand-in
        Field list = ServerAddressPool.class.getDeclaredField("updateAddresses");
        list.setAccessible(true);
        list.set(ServerAddressPool.getInstance(), Arrays.asList(server.url() + "/"));
        try {
            // as the home screen's presenter starts it
            Intent intent = new Intent(app, DataDownloadService.class).setAction("action_download_so_ijkplayer");
            Robolectric.buildIntentService(DataDownloadService.class, intent).create().handleIntent();
        } finally {
            list.set(ServerAddressPool.getInstance(), null);
        }
        // the archive's one entry is unpacked, and the archive dropped
        assertTrue(new File(SoDownloader.getLibraryDir(), "README").length() > 0);
        assertFalse("the archive is dropped", new File(SoDownloader.getLibraryDir(), "ijkplayer_1.zip").exists());
    }

    @Test
    public void theReconnectBroadcastRestartsTheWifiFeedOnlyWhenItWasOn() {
        AdvStasAndWifiReceiver receiver = new AdvStasAndWifiReceiver();
        receiver.onReceive(app, new Intent("wifi_feed_reconnct"));
        assertNull(shadowOf(app).getNextStartedService());

        ApplicationUtil.setLoochaBoolean(app, "wifi_feed_action", true);
        receiver.onReceive(app, new Intent("wifi_feed_reconnct"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WifiMonitorService.class.getName(), started.getComponent().getClassName());
        assertEquals("wifi_feed_action", started.getAction());
        assertEquals(0L, started.getLongExtra("wifi_feed_action_period", -1));
    }

    @Test
    public void theWifiMonitorRunsInTheForegroundOnlyForTheFeed() {
        ServiceController<WifiMonitorService> other = Robolectric.buildService(WifiMonitorService.class,
                new Intent(app, WifiMonitorService.class).setAction("other")).create().startCommand(0, 1);
        assertNull(shadowOf(other.get()).getLastForegroundNotification());
        other.destroy();

        Intent intent = new Intent(app, WifiMonitorService.class).setAction("wifi_feed_action").putExtra("wifi_feed_action_period", 0L);
        ServiceController<WifiMonitorService> feed = Robolectric.buildService(WifiMonitorService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf(feed.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        feed.destroy();
        assertTrue(shadowOf(feed.get()).isForegroundStopped());
    }

    @Test
    public void theStatusOverlayShowsEachConnectionReport() {
        ServiceController<XmppObserverService> controller = Robolectric.buildService(XmppObserverService.class).create();
        TextView status = controller.get().statusText;
        app.sendBroadcast(new Intent(BroadcastActions.xmppObserverAction).putExtra("type", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, status.getCurrentTextColor());

        app.sendBroadcast(new Intent(BroadcastActions.xmppObserverAction).putExtra("type", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, status.getCurrentTextColor());
        controller.destroy();
    }

    @Test
    public void theKeepAliveAlarmRepeatsUntilItFires() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ServiceHelper.startAlarm(60000);
        ServiceHelper.startAlarm(60000);
        assertEquals("starting again replaces the alarm", 1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(60000, shadowOf(alarms).getNextScheduledAlarm().interval);

        new ServiceHelper().onReceive(app, new Intent(ServiceHelper.KEEP_ALIVE_ACTION));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private static int trimmedCache(long freeBlocks) throws Exception {
        ShadowStatFs.registerStats(FileUtils.SD_CARD_PATH, 1000000, (int) freeBlocks, (int) freeBlocks);
        File folder = new File(LoochaCookie.getAppCacheDir());
        folder.mkdirs();
        for (File old : folder.listFiles()) {
            old.delete();
        }
        for (int i = 0; i < 10; i++) {
            FileOutputStream out = new FileOutputStream(new File(folder, "f" + i));
            out.write(new byte[1000]);
            out.close();
        }
        // as the cache-clear broadcast is sent
        new CacheClearReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.teltano.loocha.action_cache_clear"));
        // the clearing runs on the app's pool
        TestSteps.settle();
        // the test's own files: the app's threads may write into the cache meanwhile
        return 10 - folder.listFiles((dir, name) -> name.matches("f\\d")).length;
    }

    @Test
    public void theCacheIsTrimmedOnlyWhenStorageRunsLow() throws Exception {
        // 4 GB free (blocks of 4 KB): the cache stays
        assertEquals(0, trimmedCache(1000000));
        // 4 KB free: the 10 KB cache is more than 30% of what the card could hold
        assertTrue(trimmedCache(1) > 0);
    }
}
