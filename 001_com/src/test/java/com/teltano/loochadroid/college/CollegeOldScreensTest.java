package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.ui.ActFindFriendByKeyword;
import com.teltano.loochadroid.college.appui.ActVisitorList;
import com.teltano.loochadroid.college.ui.ActCampusFriendAdd;
import com.teltano.loochadroid.college.ui.ActCampusFriendsStranger;
import com.teltano.loochadroid.college.ui.ActCampusGroupChat;
import com.teltano.loochadroid.college.ui.ActCampusInfoArea;
import com.teltano.loochadroid.college.ui.ActCampusThings;
import com.teltano.loochadroid.college.ui.ActCampusTextSendSettingDialog;
import com.teltano.loochadroid.college.ui.ActSendTuCao;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The older college screens (its first main page, login and register, the screens its menus and
 * controls open), booted on the college application and opened as their callers open them,
 * against a small server on 127.0.0.1 that answers each path with the body given for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeOldScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> answers = new HashMap<String, String>();
    private final List<String> asked = java.util.Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private final Map<UrlConstant.ServerType, String> oldAddresses = new HashMap<UrlConstant.ServerType, String>();

    @Before
    public void signedInAgainstTheServer() throws Exception {
        LoochaApplication.instance = app;
        TestSteps.deviceId("d1");
        LoochaCookie.setLoochaUserId("7");
        LoochaCookie.setUserMobile("13900000007");
        ServerSetting.getServerSetting().loginAccount("13900000007");
        AccountManager.setLoggedIn(true);
        // a device on the mobile network, as the start command's
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String body = answers.get(exchange.getRequestMethod() + " " + path);
            if (body == null) {
                body = answers.get(path);
            }
            byte[] out = (body == null ? "{\"status\":\"1\",\"response\":\"none\"}" : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : out.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        for (UrlConstant.ServerType type : UrlConstant.ServerType.values()) {
            oldAddresses.put(type, type.getCookie());
            type.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    @After
    public void stopServer() {
        for (Map.Entry<UrlConstant.ServerType, String> e : oldAddresses.entrySet()) {
            e.getKey().setCookie(e.getValue());
        }
        if (server != null) {
            server.stop(0);
        }
        AccountManager.setLoggedIn(false);
        System.out.println("asked: " + asked);
    }

    private boolean askedFor(String path) {
        for (String request : new ArrayList<String>(asked)) {
            if (request.split("\\?")[0].endsWith(path) || request.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theVisitorListShowsTheVisitorsAndTheirCounts() throws Exception {
        answers.put("/7/campus/search/visitor", "{\"status\":\"0\",\"visitors\":{\"visitors\":[{\"id\":\"21\",\"name\":\"Lin\",\"time\":\"1714550400000\"}],\"sum\":12,\"today\":3}}");
        ActVisitorList visitors = Robolectric.buildActivity(ActVisitorList.class).setup().get();
        settle();
        TestSteps.await("the visitor count", () -> ((TextView) visitors.findViewById(R.id.id_hint)).getText().toString().endsWith("12"));
        assertTrue(((TextView) visitors.findViewById(R.id.id_content)).getText().toString().endsWith("3"));
    }

    /** Screens that a caller opens with extras: each asks the server for what it shows. */
    @Test
    public void theCollegeListScreensAskForTheirData() throws Exception {
        answers.put("GET /7/enterprise/1/group/5", "{\"status\":\"0\",\"group\":{\"id\":\"5\",\"name\":\"Chess club\",\"type\":\"1\"}}");
        Object[][] screens = {
                {ActCampusGroupChat.class, new Intent().putExtra("group_Id", "5"), "/7/enterprise/1/group/5/spacemessage/2004"},
                {ActCampusThings.class, new Intent().putExtra("school_group_id", "9").putExtra("school_name", "North College"), "/7/campus/myspace/9/0"},
                {ActCampusFriendsStranger.class, new Intent(), "/7/pm/type"},
                {ActCampusInfoArea.class, new Intent().putExtra("code", "12").putExtra("title", "New things"), "/7/campus/myspace/homepage/12/new"},
        };
        for (Object[] screen : screens) {
            Intent intent = ((Intent) screen[1]).setClass(app, (Class<?>) screen[0]);
            Activity activity = (Activity) Robolectric.buildActivity((Class) screen[0], intent).setup().get();
            settle();
            TestSteps.await(screen[0] + "'s request", () -> askedFor((String) screen[2]));
            asked.clear();
            activity.finish();
        }
    }

    @Test
    public void aTuCaoIsSentAsAnAnonymousTopicFromTheHeadMenu() throws Exception {
        ActSendTuCao tucao = Robolectric.buildActivity(ActSendTuCao.class).setup().get();
        assertEquals(View.GONE, tucao.findViewById(R.id.id_campus_title_area).getVisibility());
        ((EditText) tucao.findViewById(R.id.id_text)).setText("Too much homework");
        ((CheckBox) tucao.findViewById(R.id.id_anonymous)).setChecked(true);
        tucao.onItemSelected(R.id.id_send);
        settle();
        TestSteps.await("the topic", () -> tucao.isFinishing() && askedFor("POST /7/theme/topic"));
    }

    @Test
    public void theTextSettingsBroadcastEachPickAndKeepTheStationeryWhenClosed() throws Exception {
        Stationery stationery = new Stationery("plain");
        stationery.setFontSize("16");
        stationery.setTextColor("#333333");
        Intent intent = new Intent(app, ActCampusTextSendSettingDialog.class).putExtra("stationery", stationery);
        ActCampusTextSendSettingDialog settings = Robolectric.buildActivity(ActCampusTextSendSettingDialog.class, intent).setup().get();
        final List<Stationery> told = new ArrayList<Stationery>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                told.add((Stationery) data.getSerializableExtra("stationery"));
            }
        }, new IntentFilter("com.teltano.Stationery"));
        Gallery sizes = (Gallery) settings.findViewById(R.id.id_campus_text_send_setting_tab_font_size);
        // the font tab opens first: the stationery page is hidden under it
        assertFalse(settings.findViewById(R.id.id_campus_text_send_setting_tab_stationery).isShown());
        sizes.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", told.get(0).getFontSize());
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(settings.isFinishing());
        assertEquals("20", ApplicationUtil.getLoochaString(app, "_stationery_font_size"));
    }

    @Test
    public void theAddFriendEntriesOpenTheirPages() throws Exception {
        ActCampusFriendAdd add = Robolectric.buildActivity(ActCampusFriendAdd.class).setup().get();
        add.findViewById(R.id.find_friend_by_school).performClick();
        assertEquals(ActFindFriendByKeyword.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
