package com.teltano.loochadroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's requests against a small server on 127.0.0.1, which the web server address setting
 * points at: the request as it is built and sent, the server's answer unwrapped, and the HTTP
 * errors turned into exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    private HttpServer server;
    private String oldAddress;
    private int answerCode = 200;
    private String answer = "{\"status\":\"0\",\"response\":\"ok\"}";
    private String seenMethod;
    private String seenPath;
    private String seenQuery;
    private String seenBody;
    private String seenAgent;

    private UrlConstant probe;

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        probe = new UrlConstant("/#user_id#/probe", HttpMethod.POST, false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenMethod = exchange.getRequestMethod();
            seenPath = exchange.getRequestURI().getPath();
            seenQuery = exchange.getRequestURI().getRawQuery();
            seenAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            seenBody = body.toString("UTF-8");
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answerCode, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        UrlConstant.ServerType.WebServer.setCookie(oldAddress);
        server.stop(0);
    }

    // the header tokens every caller passes: the signed-in user's id
    private static Map<String, String> user() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", "7");
        return headers;
    }

    private static List<ParamEntity> params(String name, String value) throws Exception {
        List<ParamEntity> list = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName(name);
        entity.setContenBody(value);
        list.add(entity);
        return list;
    }

    @Test
    public void aRequestIsBuiltFromItsConstantAndSent() throws Exception {
        Map<String, String> tokens = new HashMap<String, String>();
        tokens.put("user_id", "u 1");
        HttpResult result = HttpClient2.postParams(probe, tokens, params("name", "campus"));
        assertEquals(200, result.getStatusCode());
        assertEquals(answer, result.getResponseText());
        assertEquals("POST", seenMethod);
        assertEquals("/u 1/probe", seenPath);
        assertTrue(seenQuery, seenQuery.contains("name=campus"));
        assertTrue(seenBody, seenBody.contains("name=campus"));
        assertEquals("Loocha Android", seenAgent);
    }

    @Test
    public void theServersAnswerIsUnwrapped() throws Exception {
        ServerResponse response = NewBaseProcessor.postToCloud(user(), probe, params("a", "b"), ServerResponse.class);
        assertEquals("ok", response.response);

        answer = "{\"status\":\"2\",\"response\":\"no\"}";
        try {
            NewBaseProcessor.postToCloud(user(), probe, params("a", "b"), ServerResponse.class);
            fail("a status other than 0 is an error");
        } catch (HttpRequestStatusException e) {
            assertEquals("2", e.getStatusCode());
            assertEquals(200, e.getHttpCode());
        }
    }

    @Test
    public void anHttpErrorBecomesAnHttpException() throws Exception {
        answerCode = 500;
        try {
            NewBaseProcessor.postToCloud(user(), probe, params("a", "b"), ServerResponse.class);
            fail("500 is an error");
        } catch (HttpException e) {
            assertEquals(500, e.getCode());
        }
        server.stop(0);
        try {
            NewBaseProcessor.postToCloud(user(), probe, params("a", "b"), ServerResponse.class);
            fail("no server is an error");
        } catch (ConnectException e) {
            // expected: the request could not be sent
        }
    }
}
