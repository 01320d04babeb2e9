package com.teltano.loochadroid.provider;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notice sync and the sync step it rests on: a pull of "sight" notices from the server is saved on
 * the database queue and read through the notice provider's URI under <pkg>.old; the next pull of
 * that kind replaces the earlier rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String oldAddress;
    private volatile String answer;

    @Before
    public void start() throws Exception {
        LoochaApplication.instance = app;
        // as the start installs it
        AppFramework.install(new SyleNixDelegate(app));
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        // the device id that the start's server setting fetch leaves; GET requests wait for it
        TestSteps.deviceId("d1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7/notice", exchange -> {
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
        ProviderInfo info = new ProviderInfo();
        info.authority = BroadcastActions.getOldPackageName(app);
        Robolectric.buildContentProvider(NoticeProvider.class).create(info);
    }

    @After
    public void stop() throws Exception {
        signedIn(false);
        UrlConstant.ServerType.WebServer.setCookie(oldAddress);
        server.stop(0);
    }

    private static String notices(String... users) {
        StringBuilder list = new StringBuilder();
        for (String user : users) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"n").append(user)
                    .append("\",\"type\":\"300\",\"time\":\"100\",\"user_id\":\"").append(user).append("\"}");
        }
        return "{\"status\":\"0\",\"notices\":{\"after\":\"9\",\"notices\":[" + list + "]}}";
    }

    private int sightNoticesAfterSync(int sent) throws Exception {
        assertEquals(sent, NoticeProcessor.getInstance().syncNoticesFromCloud("0", "3"));
        int count = -1;
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            Cursor c = app.getContentResolver().query(BaseUris.groupsInvitedUri, null, null, new String[]{"3"}, null);
            count = c.getCount();
            c.close();
            if (count == sent) {
                break;
            }
            Thread.sleep(10);
        }
        return count;
    }

    @Test
    public void pulledNoticesAreReadThroughTheProviderAndTheNextPullReplacesThem() throws Exception {
        answer = notices("u1", "u2");
        assertEquals(2, sightNoticesAfterSync(2));
        answer = notices("u3");
        assertEquals(1, sightNoticesAfterSync(1));
    }

    @Test
    public void aSettledChallengeNoticeIsTitledWhileItsEntryNoticeIsStored() throws Exception {
        // a challenge entry (100), then its settling notice (101) of the same challenge
        for (String[] n : new String[][]{{"11", "100"}, {"12", "101"}}) {
            answer = "{\"status\":\"0\",\"notices\":{\"after\":\"9\",\"notices\":[{\"id\":\"" + n[0] + "\",\"type\":\"" + n[1]
                    + "\",\"time\":\"100\",\"user_id\":\"7\",\"object_data\":\"{\\\"compete_id\\\":\\\"c1\\\"}\"}]}}";
            assertEquals(1, NoticeProcessor.getInstance().syncNoticesFromCloud("0", "1"));
        }
        String[] title = {null};
        TestSteps.await("the settling notice", () -> {
            try (Cursor c = OldDatabaseHelper.getInstance().rawQuery("SELECT _title FROM _notices WHERE _id=12")) {
                title[0] = c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
                return title[0] != null;
            }
        });
        assertEquals(app.getString(com.teltano.loochadroid.R.string.notice_comment_at), title[0]);
    }

    /** The signed-in state as a finished login leaves it. */
    private static void signedIn(boolean in) throws Exception {
        Field state = LoochaCookie.class.getDeclaredField("userLoginPass");
        state.setAccessible(true);
        state.set(null, in);
    }
}
