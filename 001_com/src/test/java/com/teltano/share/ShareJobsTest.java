package com.teltano.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a message to the user's groups through ShareManager, against a small server on
 * 127.0.0.1 that the circle server address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private HttpServer server;
    private String oldAddress;
    private String answer = "{\"status\":\"0\"}";
    private final List<String> seenPaths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenPaths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.CircleServer.getCookie();
        UrlConstant.ServerType.CircleServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() throws Exception {
        UrlConstant.ServerType.CircleServer.setCookie(oldAddress);
        signedIn(false);
        server.stop(0);
    }

    // the stored sign-in flag, as a finished login leaves it; LoochaCookie rereads it once its cache is cleared
    private static void signedIn(boolean in) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("storexml", Context.MODE_PRIVATE)
                .edit().putBoolean("userLoginPass", in).commit();
        Field cache = LoochaCookie.class.getDeclaredField("userLoginPass");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private static class Result implements ShareCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String platform;
        volatile int code;

        @Override
        public void onShareResult(String platform, Object result) {
        }

        @Override
        public void onShareResult(String platform, int errorCode) {
            this.platform = platform;
            this.code = errorCode;
            done.countDown();
        }
    }

    private Result shareToGroups(String... groupIds) throws Exception {
        Result result = new Result();
        boolean started = ShareManager.getInstance().share("title", "text", null, null, null,
                new HashSet<String>(Arrays.asList("group")), "m1", false, false, false, null, null, 1,
                result, Arrays.asList(groupIds), 0);
        assertTrue(started);
        assertTrue("the share thread ends", result.done.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void aMessageIsSharedToEachChosenGroup() throws Exception {
        Result result = shareToGroups("g5", "g6");
        assertEquals("group", result.platform);
        assertEquals(1, result.code);
        assertEquals(Arrays.asList("POST /7/community/share/m1/g5", "POST /7/community/share/m1/g6"), seenPaths);
    }

    @Test
    public void aRefusedShareIsReportedAsFailed() throws Exception {
        answer = "{\"status\":\"23\"}";
        Result result = shareToGroups("g5");
        assertEquals("group", result.platform);
        assertEquals(-1, result.code);
        assertEquals(1, seenPaths.size());
    }
}
