package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.college.ui.ActCampusAssistant;
import com.teltano.loochadroid.college.ui.ActCampusFriendship;
import com.teltano.loochadroid.college.ui.ActCampusPhoneInfos;
import com.teltano.loochadroid.college.ui.ActCampusPostLocation;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.PhoneInfo;
import com.teltano.loochadroid.ui.controls.CampusServiceControl;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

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
@Config(application = TestCampusApplication.class)
public class CollegeScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> answers = new HashMap<String, String>();
    private HttpServer server;
    private String oldAddress;

    @Before
    public void signedInAgainstTheServer() throws Exception {
        LoochaApplication.instance = app;
        // the server settings gave this device its id (GET requests wait for it)
        ServerSettingManager.getInstance().getSetting().deviceId = "d1";
        // as the login does: the account is recorded, then marked signed in
        LoochaCookie.setLoochaUserId("7");
        LoochaCookie.setUserMobile("13900000007");
        ServerSetting.getServerSetting().loginAccount("13900000007");
        AccountManager.setLoggedIn(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] out = (body == null ? "{\"status\":\"1\",\"response\":\"none\"}" : body).getBytes("UTF-8");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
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

    /** Runs the main looper until the app's pools have been idle for a while, so their results are shown. */
    private static void settle() throws InterruptedException {
        ThreadPool[] pools = {ThreadPool.getInstance(), ThreadPool.getNormalInstance(), ThreadPool.getHighInstance()};
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = false;
            for (ThreadPool pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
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
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.id_loocha_friends_item_name)).getText().toString());
        assertEquals("North College", ((TextView) row.findViewById(R.id.id_loocha_friends_item_phone)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.id_campus_friend_recommend_item_reason)).getText().length() > 0);
    }

    @Test
    public void theAssistantOpensThePhoneBookAndTheParcelLookupWithWhatTheServerAnswers() throws Exception {
        answers.put("/7/campus/phone/1", "{\"status\":\"0\",\"phoneInfos\":[{\"name\":\"Campus post office\",\"phone\":\"025-1234\"}]}");
        answers.put("/7/express/shunfeng/SF100", "{\"status\":\"0\",\"data\":[{\"time\":\"2024-05-01 10:00\",\"context\":\"Left Nanjing\"}]}");
        ActCampusAssistant assistant = Robolectric.buildActivity(ActCampusAssistant.class).setup().get();

        assistant.findViewById(R.id.id_assistant_phone).performClick();
        ActCampusPhoneInfos phones = openStarted(ActCampusPhoneInfos.class);
        settle();
        CampusServiceControl book = findChild((ViewGroup) phones.getWindow().getDecorView(), CampusServiceControl.class);
        assertEquals(1, book.getAdapter().getCount());
        assertEquals("Campus post office", ((PhoneInfo) book.getAdapter().getItem(0)).name);

        assistant.findViewById(R.id.id_assistant_kuaidi).performClick();
        ActCampusPostLocation parcels = openStarted(ActCampusPostLocation.class);
        ListView companies = (ListView) parcels.findViewById(R.id.id_post_location_company_list);
        companies.performItemClick(null, 2, 2);
        assertEquals("顺丰", ((TextView) parcels.findViewById(R.id.id_post_location_company)).getText().toString());
        ((EditText) parcels.findViewById(R.id.id_post_location_number)).setText("SF100");
        parcels.findViewById(R.id.id_post_location_search).performClick();
        settle();
        ListView places = (ListView) parcels.findViewById(R.id.id_post_location_list);
        View first = places.getAdapter().getView(0, null, places);
        assertEquals("Left Nanjing", ((TextView) first.findViewById(R.id.id_post_item_context)).getText().toString());
    }

    private static <T extends View> T findChild(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (cls.isInstance(child)) {
                return cls.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findChild((ViewGroup) child, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
