package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.college.ui.ActCampusFriendship;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The college flavour's screens, booted on its own application and opened from their callers in
 * the college program, against a small server on 127.0.0.1 that the web server setting points at
 * and that answers each path with the body given for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusApplication.class)
public class CollegeScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> answers = new HashMap<String, String>();
    private HttpServer server;
    private String oldAddress;

    @Before
    public void signedInAgainstTheServer() throws Exception {
        LoochaApplication.instance = app;
        // as the login does: the account is recorded, then marked signed in
        LoochaCookie.setLoochaUserId("7");
        LoochaCookie.setUserMobile("13900000007");
        ServerSetting.getServerSetting().loginAccount("13900000007");
        AccountManager.setLoggedIn(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] out = (body == null ? "{\"status\":\"1\",\"response\":\"none\"}" : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        UrlConstant.ServerType.WebServer.setCookie(oldAddress);
        if (server != null) {
            server.stop(0);
        }
        AccountManager.setLoggedIn(false);
    }

    /** Runs the main looper until the app's pools are idle, so their results are shown. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ThreadPool.getInstance().getActiveCount() == 0 && ThreadPool.getNormalInstance().getActiveCount() == 0) {
                Thread.sleep(50);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T openStarted(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void theNewClassmatesEntryOpensTheRecommendationsTheServerSends() throws Exception {
        answers.put("/7/campus/recommend",
                "{\"status\":\"0\",\"recommends\":{\"students\":[{\"id\":\"21\",\"name\":\"Lin\",\"school_name\":\"North College\",\"type\":\"3\"}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainPageDiscoverPlusView discover = new MainPageDiscoverPlusView(host);
        discover.findViewById(R.id.id_new_classmates).performClick();

        ActCampusFriendship screen = openStarted(ActCampusFriendship.class);
        settle();
        ListView list = (ListView) screen.findViewById(R.id.id_loocha_base_list);
        // the head label, one student, the links at the foot
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.id_loocha_friends_item_name)).getText().toString());
        assertEquals("North College", ((TextView) row.findViewById(R.id.id_loocha_friends_item_phone)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.id_campus_friend_recommend_item_reason)).getText().length() > 0);
    }
}
