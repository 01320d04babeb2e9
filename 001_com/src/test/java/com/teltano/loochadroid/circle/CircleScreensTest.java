package com.teltano.loochadroid.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.community2.CommunityProcessor;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
 * The circle screens that the circle detail page opens, with the extras it puts in, against a
 * small server on 127.0.0.1 that the circle server address setting points at; the owner is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String oldAddress;
    private ProcessorFactory processors;
    private volatile String answer = "{\"status\":\"0\"}";
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = app;
        // the circle server's processor, as the start's registry (MvpMappingRegistry) maps it; the
        // registry the app set is put back after the test (the college program's start sets none)
        processors = org.robolectric.util.ReflectionHelpers.getStaticField(ProcessorFactory.class, "instance");
        ProcessorFactory.setInstance(new ProcessorFactory() {
            @Override
            protected void registerProcessors() {
                super.registerProcessors();
                registerProcessor(CircleServerApi.class, CommunityProcessor.class);
            }
        });
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            String query = exchange.getRequestURI().getRawQuery();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + (query == null ? "" : java.net.URLDecoder.decode(query, "UTF-8")) + body.toString("UTF-8"));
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
        ProcessorFactory.setInstance(processors);
        UrlConstant.ServerType.CircleServer.setCookie(oldAddress);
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

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    private static CommunityEntry circle() {
        CommunityEntry circle = new CommunityEntry();
        circle.id = "c1";
        circle.name = "Chess";
        circle.userId = "7";
        circle.verifyQuestion = "Your school?";
        circle.qrcode = "q1";
        return circle;
    }

    @Test
    public void theOwnerChangesTheJoinQuestion() throws Exception {
        final ActModifyVerify screen = open(ActModifyVerify.class, new Intent().putExtra("cache_element", circle()));
        EditText question = screen.findViewById(R.id.id_modify_verify_edit);
        assertEquals("Your school?", question.getText().toString());

        // an unchanged question is not sent: the one request below is the changed one's
        screen.findViewById(R.id.id_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        question.setText("Your class?");
        screen.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the page to close", () -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("PUT /7/community/c1/update "));
        assertTrue(seen.get(0), seen.get(0).contains("Your class?"));
    }

    @Test
    public void aRefusedProfileChangeLeavesTheEditorOpen() throws Exception {
        answer = "{\"status\":\"23\"}";
        Community community = new Community();
        community.id = "c1";
        community.name = "Chess";
        community.description = "Old";
        final ActCircleProfileEdit screen = open(ActCircleProfileEdit.class, new Intent().putExtra("cacheComment", community));
        assertEquals("Chess", ((TextView) screen.findViewById(R.id.id_name)).getText().toString());
        EditText description = screen.findViewById(R.id.id_desc_edit);
        assertEquals("Old", description.getText().toString());

        description.setText("Openings and endgames");
        screen.findViewById(R.id.id_confirm).performClick();
        // the refusal reaches the presenter, which drops its loader
        TestSteps.await("the refusal", () -> !seen.isEmpty() && screen.getSupportLoaderManager().getLoader(R.id.id_modify_profile) == null);
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("PUT /7/community/c1/update "));
        assertTrue(seen.get(0), seen.get(0).contains("Openings and endgames"));
        assertFalse(screen.isFinishing());

        answer = "{\"status\":\"0\"}";
        screen.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the page to close", () -> screen.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theJoinAnswerGoesBackToTheCirclePage() {
        ActCircleVerify screen = open(ActCircleVerify.class, new Intent().putExtra("message_text", "Your school?"));
        assertEquals("Your school?", ((TextView) screen.findViewById(R.id.id_question)).getText().toString());
        screen.findViewById(R.id.id_confirm).performClick();
        assertFalse("an empty answer is refused", screen.isFinishing());

        ((EditText) screen.findViewById(R.id.id_answer_edit)).setText("  North campus ");
        screen.findViewById(R.id.id_confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("North campus", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void theQrCodePageShowsTheCirclesCode() throws Exception {
        final ActCircleDetailQrCode screen = open(ActCircleDetailQrCode.class, new Intent().putExtra("group", circle()));
        assertEquals("Chess", ((TextView) screen.findViewById(R.id.id_name_tip)).getText().toString());
        // the circle's logo takes its place, not the size of the blank placeholder
        assertTrue(screen.findViewById(R.id.id_avatar).getWidth() >= 48 * screen.getResources().getDisplayMetrics().density);
        final ImageView code = screen.findViewById(R.id.id_qr_code_l);
        TestSteps.await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        assertNotNull(code.getDrawable());
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        assertEquals(500, bitmap.getWidth());
    }
}
