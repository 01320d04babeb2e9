package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMemeGroup;
import com.teltano.loochadroid.college.mvp.presenter.impl.DiscoverPresenterImpl;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The weekly rank screen as the "mine" tab's rank entry opens it and a school's bar as a page link
 * opens it, against a small web server on 127.0.0.1 that the web address setting points at; and the
 * college news screen's school switch. User 7 is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusListScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String oldAddress;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = app;
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        TestSteps.deviceId("d1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getQuery();
            seen.add(exchange.getRequestURI().getPath() + "?" + query);
            String path = exchange.getRequestURI().getPath();
            String answer = path.endsWith("/campus/rank/user") && query.contains("type=0")
                    ? "{\"status\":\"0\",\"userranks\":{\"list\":[{\"id\":\"31\",\"name\":\"Lin\",\"schoolName\":\"North\",\"count\":12},"
                    + "{\"id\":\"32\",\"name\":\"Mei\",\"count\":9}]}}"
                    : path.endsWith("/school/1205/bar")
                    ? "{\"status\":\"0\",\"mmSchoolHome\":{\"image\":\"http://127.0.0.1:1/bar.png\",\"all\":\"true\",\"messages\":["
                    + "{\"id\":\"801\",\"genId\":801,\"anony\":1,\"message\":\"Exam tips\",\"userId\":31,\"time\":1700000000000,\"status\":0,\"user\":{\"id\":\"31\",\"name\":\"Lin\"}}]}}"
                    : "{\"status\":\"0\"}";
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() throws Exception {
        UrlConstant.ServerType.WebServer.setCookie(oldAddress);
        signedIn(false);
        server.stop(0);
    }

    private static void signedIn(boolean in) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("storexml", Context.MODE_PRIVATE)
                .edit().putBoolean("userLoginPass", in).commit();
        Field cache = LoochaCookie.class.getDeclaredField("userLoginPass");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theRankEntryOpensTheWeeksPraiseRankAndItsTabsLoadTheirRanks() throws Exception {
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverPresenterImpl presenter = new DiscoverPresenterImpl();
        presenter.setContext(mine);
        presenter.onViewClick(com.teltano.loochadroid.college.R.id.id_rank_group);
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(ActCampusUserRanks.class.getName(), started.getComponent().getClassName());

        ActCampusUserRanks screen = Robolectric.buildActivity(ActCampusUserRanks.class, started).setup().get();
        assertEquals(app.getString(R.string.campus_praise_most), ((TextView) screen.findViewById(R.id.id_campus_head_title)).getText().toString());
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.id_list)).getRefreshableView();
        TestSteps.await("the two ranks", () -> screen.getRankCount() == 2);
        assertTrue(seen.toString(), seen.toString().contains("/7/campus/rank/user?"));
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Lin", ((TextView) first.findViewById(R.id.id_name)).getText().toString());
        assertEquals("12", ((TextView) first.findViewById(R.id.id_count)).getText().toString());

        // the hot-message tab asks for the message rank
        screen.findViewById(R.id.id_space_image).performClick();
        assertEquals(app.getString(R.string.campus_hot_message), ((TextView) screen.findViewById(R.id.id_campus_head_title)).getText().toString());
        TestSteps.await("the message rank request", () -> seen.toString().contains("/7/campus/rank/message"));
        assertTrue(seen.toString(), seen.toString().contains("/7/campus/rank/message"));
    }

    @Test
    public void aSchoolsBarShowsItsBannerAndPostsFromTheServer() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("school_group_id", "1205");
        CampusActivityManager.openPage(from, ActMemeGroup.class.getName(), extras, false);
        ActMemeGroup screen = Robolectric.buildActivity(ActMemeGroup.class, shadowOf(from).getNextStartedActivity()).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.id_pull_list_view)).getRefreshableView();
        TestSteps.await("the rows", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(seen.toString(), seen.toString().contains("/7/school/1205/bar"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_head_image).getVisibility());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Exam tips", ((TextView) row.findViewById(R.id.id_message)).getText().toString());
        assertEquals("Lin", ((TextView) row.findViewById(R.id.id_name)).getText().toString());
    }

    @Test
    public void anotherSchoolsNewsHidesTheOwnSchoolTabsAndOffersTheSchoolSwitch() {
        Intent intent = new Intent(app, ActCampusPushCollegeNews.class).putExtra("group_Id", "g9").putExtra("group_name", "South");
        ActCampusPushCollegeNews screen = Robolectric.buildActivity(ActCampusPushCollegeNews.class, intent).setup().get();
        assertTrue(shows(screen.getWindow().getDecorView(), app.getString(R.string.my_university_new_school, "South")));

        screen.onItemSelected(R.id.id_switch);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView choices = dialog.findViewById(com.teltano.loochadroid.R.id.id_dialog_content_list);
        assertEquals(3, choices.getAdapter().getCount());
    }
}
