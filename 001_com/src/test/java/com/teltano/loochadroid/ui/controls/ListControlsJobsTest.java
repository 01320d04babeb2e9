package com.teltano.loochadroid.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.ui.Push2TalkPopupDialog;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.push2talk.Push2TalkManager;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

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
import org.robolectric.util.ReflectionHelpers;

/**
 * The notice and topic list controls as their host shows them, the music picker handing back a
 * picked file, and the push-to-talk popup closing on an answer; the server is a small web server on
 * 127.0.0.1 that the web address setting points at. User 7 is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListControlsJobsTest {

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
        // the network the requests go out on has a type, as StartApp gives it
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            seen.add(path + "?" + exchange.getRequestURI().getQuery());
            String answer = path.endsWith("/7/notice")
                    ? "{\"status\":\"0\",\"notices\":{\"after\":\"9\",\"notices\":[{\"id\":\"n1\",\"type\":\"300\",\"time\":\"100\",\"user_id\":\"31\"}]}}"
                    : path.endsWith("/7/theme")
                    ? "{\"status\":\"0\",\"themes\":{\"index\":1,\"all\":true,\"themes\":[{\"messageId\":901,\"title\":\"Best canteen\","
                    + "\"tagId\":1,\"time\":1700000000000,\"userId\":31,\"name\":\"Lin\",\"comment\":4}]}}"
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

    private int topicsKept() {
        try (android.database.Cursor kept = app.getContentResolver().query(ProviderUris.URI_TOPICS, null, null, null, null)) {
            return kept.getCount();
        }
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theNoticeListShowsTheSyncedNotices() throws Exception {
        assertEquals(1, NoticeProcessor.getInstance().syncNoticesFromCloud("0", "3"));
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticesControl notices = new NoticesControl(host);
        notices.initView(host);
        notices.onResume();
        TestSteps.await("the notice row", () -> rows(notices.listView) == 1);
        assertEquals(1, rows(notices.listView));
    }

    @Test
    public void theTopicListFetchesTheTopicsAndATopicOpensItsPage() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopicControl topics = new TopicControl(host);
        topics.init(host);
        topics.onResume();
        topics.refreshIfNeeded(true, false);
        // the host queries the list again once the fetched topics are kept
        TestSteps.await("the kept topic", () -> topicsKept() == 1);
        topics.reload();
        TestSteps.await("the topic row", () -> rows(topics.listView) == 1);
        assertEquals(1, rows(topics.listView));
        ListView list = topics.listView;
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ActCommonDetail.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void thePickedMusicIsHandedBackToTheHost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CampusMusicPickControl picker = new CampusMusicPickControl(host);
        picker.initView(host);
        MatrixCursor audio = new MatrixCursor(new String[]{"_id", MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE});
        audio.addRow(new Object[]{1, "/sdcard/Music/song.mp3", "Song"});
        CursorSelectAdapter adapter = picker.getLoadContentAdapter();
        adapter.swapCursor(audio);
        picker.listView.performItemClick(null, 0, 1);
        assertTrue(host.isFinishing());
        Intent result = shadowOf(host).getResultIntent();
        assertEquals("/sdcard/Music/song.mp3", ((CacheFile) result.getSerializableExtra("content")).localPath);
    }

    @Test
    public void thePushToTalkPopupClosesOnTheAnswer() {
        Intent request = new Intent(app, Push2TalkPopupDialog.class).putExtra("Class", "Push2TalkManager")
                .putExtra("requestjsonstring", "31");
        Push2TalkPopupDialog popup = Robolectric.buildActivity(Push2TalkPopupDialog.class, request).setup().get();
        Push2TalkManager.getInstance().onClickOK();
        assertTrue(popup.isFinishing());
    }
}
