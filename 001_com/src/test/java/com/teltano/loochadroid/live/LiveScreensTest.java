package com.teltano.loochadroid.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.live.appui.ActCampusLiveMain;
import com.teltano.loochadroid.live.appui.ActCampusLiveMemberManager;
import com.teltano.loochadroid.live.appui.ActCampusLiveMyAttentionHost;
import com.teltano.loochadroid.live.mvp.view.impl.CampusLiveRecommendView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveNewView;
import com.teltano.loochadroid.live.mvp.view.impl.RecommendLiveDialog;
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
 * The live home, followed hosts and room members screens, opened by name as the server's page
 * links open them, against a small live server on 127.0.0.1 that the live address setting points
 * at; user 7 is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String oldAddress;
    private volatile String answer = "{\"status\":\"0\"}";
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = app;
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        // the server settings that a GET waits for
        TestSteps.deviceId("d1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.LiveServer.getCookie();
        UrlConstant.ServerType.LiveServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() throws Exception {
        UrlConstant.ServerType.LiveServer.setCookie(oldAddress);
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

    /** Opens the page as a server link names it, then the activity that the link started. */
    private <T extends Activity> T openByName(Class<T> cls, Intent extras) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openPage(from, cls.getName(), extras.getExtras(), false);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theLiveHomeShowsItsTabPagesAndOffersTheLiveEntries() {
        ActCampusLiveMain screen = openByName(ActCampusLiveMain.class, new Intent().putExtra("x", 1));
        ViewGroup body = screen.findViewById(R.id.id_live_main_body);
        assertEquals(1, body.getChildCount());
        assertTrue(body.getChildAt(0) instanceof CampusLiveRecommendView);

        screen.findViewById(R.id.id_live_main_tab_2).performClick();
        assertEquals(1, body.getChildCount());
        assertTrue(body.getChildAt(0) instanceof LiveNewView);

        screen.findViewById(R.id.id_live_main_camera_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecommendLiveDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theFollowedHostsComeFromTheServerAndOneIsUnfollowed() throws Exception {
        answer = "{\"status\":\"0\",\"videoFavorInfoList\":{\"list\":["
                + "{\"otherUser\":{\"id\":\"21\",\"name\":\"Mei\"},\"state\":1},"
                + "{\"otherUser\":{\"id\":\"22\",\"name\":\"Tao\"},\"state\":1}]}}";
        final ActCampusLiveMyAttentionHost screen = openByName(ActCampusLiveMyAttentionHost.class, new Intent().putExtra("x", 1));
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.id_pull_list_view)).getRefreshableView();
        TestSteps.await("the two rows", () -> rows(list) == 2);
        // the loading hint goes with the hosts in
        assertFalse(screen.findViewById(R.id.id_loading_text).isShown());
        assertTrue(seen.toString(), seen.contains("GET /7/videouser/favor"));
        assertEquals("Tao", rowText(list, list.getHeaderViewsCount() + 1, com.teltano.loochashareutil.R.id.id_name));

        answer = "{\"status\":\"0\"}";
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.id_condition).performClick();
        TestSteps.await("the follow request", () -> seen.contains("POST /7/videouser/21/0"));
        assertTrue(seen.toString(), seen.contains("POST /7/videouser/21/0"));
    }

    @Test
    public void aManagerMutesARoomMember() throws Exception {
        answer = "{\"status\":\"0\",\"videoRoomRealTimeUser\":{\"pNum\":3,\"list\":["
                + "{\"user\":{\"id\":\"9\",\"name\":\"Host\"},\"state\":0},"
                + "{\"user\":{\"id\":\"31\",\"name\":\"Lin\"},\"state\":0}]}}";
        final ActCampusLiveMemberManager screen = openByName(ActCampusLiveMemberManager.class,
                new Intent().putExtra("room_id", "r5").putExtra("userId", "9").putExtra("_show_flag", true));
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.id_member_list)).getRefreshableView();
        TestSteps.await("the row", () -> rows(list) == 1);
        // the host is not listed, nor counted
        assertEquals(1, rows(list));
        assertEquals(app.getString(R.string.live_member_count, "2"), ((TextView) list.findViewById(R.id.id_group_title)).getText().toString());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Lin", ((TextView) row.findViewById(com.teltano.loochashareutil.R.id.id_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_manager).getVisibility());

        answer = "{\"status\":\"0\"}";
        row.findViewById(R.id.id_manager).performClick();
        // the mute menu's one entry
        ListView menu = ShadowDialog.getLatestDialog().findViewById(com.teltano.loochadroid.R.id.id_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        confirm.findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the silence request", () -> seen.contains("PUT /7/videoroom/r5/silence"));
        assertTrue(seen.toString(), seen.contains("PUT /7/videoroom/r5/silence"));
    }
}
