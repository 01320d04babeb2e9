package com.teltano.loochadroid.http;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.service.InitService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFeedback;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProvinceProcessor;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Requests against a small server on 127.0.0.1 that the web and upload server settings point at:
 * a feedback with its log and an avatar reach it with the files' bytes, a feedback with no log goes alone; refused requests kick out
 * a logged-in user once, and while logged out they go out and end with the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

    private HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    // the server refuses every request, as it does a session it does not know
    private volatile boolean refuse;
    // the server forbids every request, as it does a campus session it no longer takes
    private volatile boolean forbid;
    // a file upload is answered once two have arrived (or after ten seconds)
    private final CountDownLatch uploads = new CountDownLatch(2);

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        LoochaCookie.setLoochaUserId("0");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path);
            bodies.put(path, readAll(exchange.getRequestBody()));
            if (path.endsWith("/file")) {
                uploads.countDown();
                try {
                    uploads.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String answer = path.endsWith("/sfile/support") ? "{\"status\":\"0\",\"response\":\"55\"}"
                    : path.endsWith("/sfile/avatar") ? "{\"status\":\"0\",\"response\":\"77\"}"
                    : path.endsWith("/avatar/77") ? "{\"status\":\"0\",\"userCreditAvatar\":{\"avatar\":\"/a/77.jpg\"}}"
                    : path.endsWith("/file") ? "{\"status\":\"0\",\"syncfiles\":{\"syncFiles\":[{\"file_id\":\"9\"}]}}"
                    : "{\"status\":\"0\"}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(forbid ? 403 : refuse || path.equals("/web/logout") ? 401 : 200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        UrlConstant.ServerType.WebServer.setCookie(address);
        UrlConstant.ServerType.UploadServer.setCookie(address);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    private void awaitRequest(String path) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !seen.contains(path); ) {
            Thread.sleep(50);
        }
        assertTrue(seen.toString(), seen.contains(path));
    }

    private static File write(String path, byte[] bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    // the sign-in that a finished login leaves: the flag, the user id and, given a password, the credentials
    private static void signIn(String password) throws Exception {
        LoochaCookie.setLoochaUserId("7");
        LoochaCookie.setUserMobile("139001");
        LoochaCookie.setUserPassword(password);
        RuntimeEnvironment.getApplication().getSharedPreferences("storexml", 0).edit().putBoolean("userLoginPass", true).commit();
        for (String name : new String[]{"userLoginPass", "loginUser"}) {
            Field cache = LoochaCookie.class.getDeclaredField(name);
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    @Test
    public void aFeedbackSendsTheErrorLogZippedThenTheFeedbackWithItsFile() throws Exception {
        write(LoochaCookie.campusErrorLogPath, "crash in chat".getBytes(StandardCharsets.UTF_8));
        // the app's start makes the folders (the log.zip goes in its tmp folder)
        InitService.initAppData();
        ActCampusFeedback screen = Robolectric.buildActivity(ActCampusFeedback.class).setup().get();
        ((EditText) screen.findViewById(R.id.id_campus_et_feedback)).setText("the app crashed");
        screen.findViewById(R.id.id_campus_friend_send).performClick();

        awaitRequest("/0/support/new");
        // the log first, then the feedback with its file
        assertTrue(seen.toString(), seen.indexOf("/0/sfile/support") >= 0 && seen.indexOf("/0/sfile/support") < seen.indexOf("/0/support/new"));
        // the multipart body holds the zip of the log
        byte[] upload = bodies.get("/0/sfile/support");
        String text = new String(upload, StandardCharsets.ISO_8859_1);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload, text.indexOf("PK\u0003\u0004"), upload.length));
        assertEquals("log", zip.getNextEntry().getName());
        assertEquals("crash in chat", new String(readAll(zip), StandardCharsets.UTF_8));
        String feedback = new String(bodies.get("/0/support/new"), StandardCharsets.UTF_8);
        assertTrue(feedback, feedback.contains("\"desc\":\"the app crashed\"") && feedback.contains("\"fileId\":\"55\""));
    }

    @Test
    public void aFeedbackWithNoErrorLogIsSentWithoutAFile() throws Exception {
        new File(LoochaCookie.campusErrorLogPath).delete();
        InitService.initAppData();
        ActCampusFeedback screen = Robolectric.buildActivity(ActCampusFeedback.class).setup().get();
        ((EditText) screen.findViewById(R.id.id_campus_et_feedback)).setText("no log here");
        screen.findViewById(R.id.id_campus_friend_send).performClick();

        awaitRequest("/0/support/new");
        assertFalse(seen.toString(), seen.contains("/0/sfile/support"));
        String feedback = new String(bodies.get("/0/support/new"), StandardCharsets.UTF_8);
        assertTrue(feedback, feedback.contains("\"desc\":\"no log here\""));
    }

    @Test
    public void anAvatarIsUploadedWithItsBytesAndSetOnTheProfile() throws Exception {
        signIn("secret");
        File avatar = write(LoochaCookie.tmpDir + "avatar.jpg", "JPEG-BYTES-0123".getBytes(StandardCharsets.UTF_8));

        UserCreditAvatar result = ProcessorFactory.getProcessor(StudentService.class).getUserCreditAvatar(avatar.getPath());

        assertTrue(seen.toString(), seen.indexOf("/7/sfile/avatar") >= 0 && seen.indexOf("/7/sfile/avatar") < seen.indexOf("/7/campus/student/avatar/77"));
        String upload = new String(bodies.get("/7/sfile/avatar"), StandardCharsets.UTF_8);
        assertTrue(upload, upload.contains("JPEG-BYTES-0123") && upload.contains("name=\"file\""));
        assertEquals("/a/77.jpg", result.avatar);
    }

    @Test
    public void twoPicturesUploadedAtOnceBothReachTheServer() throws Exception {
        signIn("secret");
        // as the live apply page's two pickers send theirs: side by side, to the same address
        ExecutorService pickers = Executors.newFixedThreadPool(2);
        List<Future<SyncFile>> sent = new ArrayList<Future<SyncFile>>();
        for (String name : new String[]{"identity.jpg", "personal.jpg"}) {
            CacheFile picture = new CacheFile(write(LoochaCookie.tmpDir + name, name.getBytes(StandardCharsets.UTF_8)).getPath(), 1);
            sent.add(pickers.submit(() -> CacheFileUploader.uploadSyncFile(picture, false)));
        }
        pickers.shutdown();
        for (Future<SyncFile> upload : sent) {
            assertEquals("9", upload.get().file_id);
        }
        assertEquals(0, uploads.getCount());
    }

    private static void assertRefused(Map<String, String> tokens) throws Exception {
        try {
            NewBaseProcessor.queryFromCloud(tokens, UrlConstant.gossipChatList, null, ServerResponse.class);
            fail("refused");
        } catch (HttpException e) {
            assertEquals(401, e.getCode());
        }
    }

    @Test
    public void aRefusedLoginIsKickedOutOnceWhileLoggedOutRequestsGoOut() throws Exception {
        // the device id that the device registration at the start leaves (GET requests wait for it)
        TestSteps.deviceId("d1");
        refuse = true;
        Map<String, String> tokens = new HashMap<String, String>();
        tokens.put("user_id", "0");
        assertRefused(tokens);
        // logged out, the request went out as user 0 and its refusal ended there
        assertTrue(seen.toString(), seen.contains("/0/gossip/chat") && !seen.contains("/web/logout"));

        signIn("secret");
        tokens.put("user_id", "7");
        assertRefused(tokens);
        // the kick-out ends the web session: its logout is sent once, and the server's refusal ends it
        awaitRequest("/web/logout");
        Thread.sleep(1000);
        assertEquals(seen.toString(), 1, Collections.frequency(seen, "/web/logout"));
        assertFalse(LoochaCookie.isLoggedIn());
    }

    @Test
    public void aForbiddenCampusSessionIsAnAccountErrorForATypedRequest() throws Exception {
        TestSteps.deviceId("d1");
        signIn("secret");
        RuntimeEnvironment.getApplication().getSharedPreferences("storexml", 0).edit().putBoolean("campusLoginPass", true).commit();
        ReflectionHelpers.setStaticField(LoochaCookie.class, "campusLoginPass", null);
        ReflectionHelpers.setStaticField(ApplicationUtil.class, "forbiddenHandled", false);
        forbid = true;
        Map<String, String> tokens = new HashMap<String, String>();
        tokens.put("user_id", "7");
        try {
            // the province sync's request: a network failure would end its sync with -1
            ProvinceProcessor.getInstance().requestTyped(tokens, UrlConstant.schoolProvinces, null, ServerResponseArea.class);
            fail("forbidden");
        } catch (AccountException e) {
            assertTrue(seen.toString(), seen.contains("/7/campus/school/province"));
        } finally {
            ReflectionHelpers.setStaticField(ApplicationUtil.class, "forbiddenHandled", false);
        }
    }
}
