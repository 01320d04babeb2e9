package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.ui.view.TagList;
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

/**
 * A personal photo opened by a page link: its counts and tags from a small web server on
 * 127.0.0.1 that the web address setting points at, and putting a tag on it. User 7 is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPhotoDetailTest {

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
            String path = exchange.getRequestURI().getPath();
            seen.add(exchange.getRequestMethod() + " " + path);
            String answer = path.endsWith("/photo/tag/all")
                    ? "{\"status\":\"0\",\"photoTags\":[{\"id\":\"1\",\"name\":\"Sunny\"},{\"id\":\"2\",\"name\":\"Calm\"}]}"
                    : path.endsWith("/photo/info/5/detail")
                    ? "{\"status\":\"0\",\"photoDetail\":{\"viewCount\":\"12\",\"likeCount\":\"4\",\"maxTags\":2,\"tags\":[{\"id\":\"1\",\"count\":3,\"selected\":true}]}}"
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

    @Test
    public void thePhotoShowsItsCountsAndTagsAndTakesAnotherTag() throws Exception {
        CachePersonalPhoto photo = new CachePersonalPhoto();
        photo.id = 5;
        photo.uId = "31";
        photo.uName = "Lin";
        photo.thumb = "http://127.0.0.1:1/5.jpg";
        Bundle extras = new Bundle();
        extras.putParcelable("cache_element", photo);
        extras.putBoolean("do_animation", false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openPage(from, ActPersonalPhotoDetail.class.getName(), extras, false);
        final ActPersonalPhotoDetail screen = Robolectric.buildActivity(ActPersonalPhotoDetail.class, shadowOf(from).getNextStartedActivity()).setup().get();

        assertEquals("Lin", ((TextView) screen.findViewById(R.id.id_name)).getText().toString());
        final TextView likes = screen.findViewById(R.id.id_favour_count);
        TestSteps.await("the like count", () -> "4".equals(likes.getText().toString()));
        assertEquals("4", likes.getText().toString());
        assertEquals(app.getString(R.string.message_photos_count, "12"), ((TextView) screen.findViewById(R.id.id_photoNowNum)).getText().toString());

        TagList tags = screen.tagList;
        TagList.TagListAdapter adapter = (TagList.TagListAdapter) tags.getAdapter();
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getTags().get(0).selection);
        View calm = adapter.getView(1, null, tags);
        calm.performClick();
        TestSteps.await("the tag selected", () -> adapter.getTags().get(1).selection);
        assertTrue(seen.toString(), seen.contains("POST /7/photo/info/5/setTag"));
        assertTrue(adapter.getTags().get(1).selection);
    }
}
