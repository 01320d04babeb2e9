/*
 * Sends the app's HTTP calls through OkHttp and turns each reply into an HttpResult holding a
 * status code and the body text. request is the entry point. Unless isCheck is set, it first
 * checks HttpClient2.isAllowed. The UrlConstant's server type then builds an Apache request, used
 * only for its final URI and method. request marks that URI as pending and hands it to executeGet
 * or executeWithParams. Those methods, like executeWithBody, add Basic auth and fixed headers, run
 * the call on a cached OkHttpClient and read the body. The 401 and 403 handlers then act before
 * the code is mapped. Negative codes stand for local outcomes, not server replies.
 */
package com.teltano.loochadroid.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.FileSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.picasso.DataCountInterceptor;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AppConstants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * A process-wide singleton whose state lives in static fields, so the instance only serves as the
 * entry point to its methods.
 */
public final class ApiClient {
    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ApiClient() {

    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private volatile static ApiClient instance;
    /**
     * Holds at most two clients, keyed by the boolean passed to buildClient. ArrayMap is not
     * synchronized, so every access goes through the synchronized buildClient.
     */
    private static ArrayMap<Boolean, OkHttpClient> clientCache = new ArrayMap<>();

    /**
     * The unlocked first check keeps the common path free of locking. The second check, inside the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds each client once and reuses it, so its connection pool is shared across calls. The
     * flag turns both plain and HTTPS redirects on or off. request passes its isIn4G argument
     * here, while executeWithBody and getClient pass false. Timeouts are 15 s to connect, 30 s to
     * write and 60 s to read, and the pool keeps up to 5 idle connections for 15 s.
     */
    private synchronized OkHttpClient buildClient(boolean isWifi) {
        OkHttpClient client = clientCache.get(isWifi);
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .connectionPool(new ConnectionPool(5, 15, TimeUnit.SECONDS))
                    .hostnameVerifier(new CertificateHostnameVerifier())
                    .followSslRedirects(isWifi)
                    .followRedirects(isWifi);
            // Debug builds add Stetho inspection and DataCountInterceptor as network interceptors.
            // Because the client is cached, IS_DEBUG is read only when each client is first built.
            if (LoochaApplication.IS_DEBUG) {
                builder.addNetworkInterceptor(new StethoInterceptor())
                        .addNetworkInterceptor(new DataCountInterceptor());
            }
            client = builder.build();
            clientCache.put(isWifi, client);
        }
        return client;

    }

    /**
     * Returns the same cached client that false-flag calls use, so redirects are not followed.
     */
    public OkHttpClient getClient() {
        return buildClient(false);
    }

    /**
     * When response.code() is 400 the body is read and discarded. Failures are only printed, so the
     * caller's result is unaffected.
     */
    private static void drainErrorBody(Response response) {
        try {
            if (response.code() == 400) {
                response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for a logged-in session and a non-null response. When response.code() is 401 for
     * the session's own password, the visitor anonymous id is cleared before onUnauthorized runs;
     * a 401 for a password the user typed (the wallet's check, WalletCloudService) is that
     * password's answer. Exceptions are printed, not rethrown.
     */
    private static void handleUnauthorized(Response response, User user) {
        // When user is null the check always applies. Otherwise it applies only when the user's
        // password equals the logged-in user's, and TextUtils.equals counts two nulls as equal.
        if (LoochaCookie.isLoggedIn()
                && null != response && (null == user || TextUtils.equals(user.password, LoochaCookie.getLoginUser().password))) {
            try {
                if (response.code() == 401) {
                    ServerSetting.getServerSetting().updateVisitorAnonymousId(null);
                    ApplicationUtil.kickOut(LoochaApplication.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when response.code() is 403, a campus login is active and
     * ApplicationUtil.isForbiddenHandled() is false; onForbidden runs in that case. Otherwise it
     * returns false.
     */
    private static boolean handleForbidden(Response response) {
        boolean forbidden = false;
        // When isForbiddenHandled() is true, a 403 is not turned into -2, and the caller receives
        // 403 itself with the body.
        if (!ApplicationUtil.isForbiddenHandled() &&
                LoochaCookie.isCampusLoggedIn()
                && null != response) {
            try {
                if (response.code() == 403) {
                    ApplicationUtil.onForbidden();
                    forbidden = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return forbidden;
    }

    /**
     * Result codes: -9 when the same URI is already pending, -5 for an unknown host, -7 for a
     * connect timeout, -6 for a pool timeout, -8 for a socket timeout, -1 for any other exception,
     * and 401 when the call is refused. Otherwise the code comes from the execute method.
     * FileNotFoundException is the only failure rethrown.
     */
    public HttpResult request(UrlConstant url, Map<String, String> param, List<ParamEntity> paramEntities, User user, boolean isCheck, boolean isIn4G) throws HttpRequestStatusException {
        HttpResult httpResult = null;
        if (isCheck || HttpClient2.isAllowed(url)) {
            final String absoluteUrl = HttpClient2.buildUrl(url, param);
            // Only the URI and the method name of this Apache request are used. It is never
            // executed and its entity is ignored, so paramEntities are passed on to
            // executeWithParams separately.
            HttpUriRequest request = url.getServerType().createRequest(URI.create(absoluteUrl), paramEntities);
            // Added before sending, in one step with the check, and removed in finally, so an
            // exception never leaves the URI blocked for later calls.
            if (!HttpClient2.pendingUrls.add(request.getURI().toString())) {
                // add reported the URI, query included, as already present, meaning another call
                // for it has not finished yet.
                httpResult = new HttpResult(-9, null);
            } else {
                try {
                    String method = request.getMethod();
                    // GET goes to executeGet. Every other method name, including names outside
                    // POST, PUT and DELETE, goes to executeWithParams.
                    if (TextUtils.equals(request.getMethod(), HttpMethod.GET.name())) {
                        httpResult = executeGet(request.getURI().toString(), user, url, isIn4G);
                    } else {
                        httpResult = executeWithParams(request.getURI().toString(), user, url, isIn4G, paramEntities, method);
                    }
                } catch (FileNotFoundException fileNotFoundException) {
                    // This catch comes before the generic one, so a missing file surfaces as a
                    // thrown exception with message -10001 rather than as a status code.
                    throw new HttpRequestStatusException(String.valueOf(-10001));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // The checks run in order and each one overwrites statusCode, so when an
                    // exception matches several types the last matching check wins. An exception
                    // matching none of them keeps -1.
                    int statusCode = -1;
                    if (exception instanceof UnknownHostException)
                        statusCode = -5;
                    if (exception instanceof ConnectTimeoutException)
                        statusCode = -7;
                    if (exception instanceof ConnectionPoolTimeoutException)
                        statusCode = -6;
                    if (exception instanceof SocketTimeoutException)
                        statusCode = -8;
                    httpResult = new HttpResult(statusCode, null);
                } finally {
                    HttpClient2.pendingUrls.remove(request.getURI().toString());
                }
            }
        } else {
            // A refused call logs the user out and reports 401 without touching the network or the
            // pending set.
            ApplicationUtil.kickOut(LoochaApplication.getInstance());
            return new HttpResult(401, null);
        }
        return httpResult;
    }

    /**
     * The Authorization header is Basic over mobile:password; for example, mobile a and password b
     * give Base64 of a:b, which is YTpi. The header is left off when there is no user or when the
     * UrlConstant is absolute. getBytes uses the platform default charset.
     */
    public HttpResult executeGet(String url, User user, UrlConstant urlConstant, boolean isIn4g) throws Exception {
        HttpResult httpResult = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (null != user && !urlConstant.isAbsolute()) {
            builder.addHeader("Authorization", "Basic " + new String(Base64.encodeBase64((user.mobile
                    + ":" + user.password).getBytes()), "UTF-8"));
        }
        builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
        builder.addHeader("User-Agent", AppConstants.USER_AGENT);
        Request request = builder.build();
        // execute blocks the calling thread. Network failures throw from here and are mapped to
        // codes by request.
        Response response = buildClient(isIn4g).newCall(request).execute();
        String resultBody = null;
        try {
            // The whole body is read before the handlers run. A read failure is printed and leaves
            // resultBody null, which the result then carries.
            resultBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both handlers run for every response. The 401 one may log the user out but does not
        // change the result, while the 403 one decides between -2 and the real code.
        handleUnauthorized(response, user);
        boolean bFailed = handleForbidden(response);

        drainErrorBody(response);
        // 408 maps to -1, the same code request uses for unclassified exceptions, and it takes
        // precedence over a handled 403.
        if (response.code() == 408) {
            httpResult = new HttpResult(-1, null);
        } else {
            // In debug builds the body is stored on the record DataCountInterceptor keeps for this
            // URL, when one exists. Here that happens only for non-408 responses.
            if (LoochaApplication.IS_DEBUG && null != DataCountInterceptor.responses.get(url)) {
                DataCountInterceptor.responses.get(url).responseBody = resultBody;
            }
            // -2 marks a handled 403. Otherwise the result carries response.code() and the body text.
            httpResult = !bFailed ? new HttpResult(response.code(), null, null, resultBody) :
                    new HttpResult(-2, null);
        }
        return httpResult;
    }

    /**
     * Sends the entries as a URL-encoded form body. Each value goes through String.valueOf, so a
     * null value is sent as the text null. If any entry is a FileSendEntity, the method returns
     * null at once and sends nothing, even when earlier entries were already added.
     */
    public HttpResult executeWithParams(String url, User user, UrlConstant urlConstant, boolean isIn4g, List<ParamEntity> paramEntities, String method) throws Exception {
        HttpResult httpResult = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (null != user && !urlConstant.isAbsolute()) {
            builder.addHeader("Authorization", "Basic " + new String(Base64.encodeBase64((user.mobile
                    + ":" + user.password).getBytes()), "UTF-8"));
        }
        builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
        builder.addHeader("User-Agent", AppConstants.USER_AGENT);
        FormBody.Builder formbuilder = new FormBody.Builder();
        if (null != paramEntities) {
            for (ParamEntity paramEntity : paramEntities) {
                if (paramEntity instanceof FileSendEntity) {
                    return httpResult;
                } else {
                    formbuilder.add(paramEntity.getParaName(), String.valueOf(paramEntity.getContenBody()));
                }
            }
        }
        Request request = null;
        // A null list sends an empty body typed application/json, while an empty but non-null list
        // sends an empty form. POST, DELETE and PUT each keep their own verb, and any other method
        // name is sent as POST.
        if (TextUtils.equals(method, HttpMethod.POST.name())) {
            if (null == paramEntities) {
                builder.post(RequestBody.create(MediaType.parse("application/json"), ""));
                request = builder.build();
            } else {
                builder.post(formbuilder.build());
                request = builder.build();
            }
        } else if (TextUtils.equals(method, HttpMethod.DELETE.name())) {
            if (null == paramEntities) {
                builder.delete(RequestBody.create(MediaType.parse("application/json"), ""));
                request = builder.build();
            } else {
                builder.delete(formbuilder.build());
                request = builder.build();
            }
        } else if (TextUtils.equals(method, HttpMethod.PUT.name())) {
            if (null == paramEntities) {
                builder.put(RequestBody.create(MediaType.parse("application/json"), ""));
                request = builder.build();
            } else {
                builder.put(formbuilder.build());
                request = builder.build();
            }
        } else {
            if (null == paramEntities) {
                builder.post(RequestBody.create(MediaType.parse("application/json"), ""));
                request = builder.build();
            } else {
                builder.post(formbuilder.build());
                request = builder.build();
            }
        }
        Response response = buildClient(isIn4g).newCall(request).execute();
        String resultBody = null;
        try {
            resultBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike executeGet, the debug body is stored before the handlers run, and also for 408
        // responses.
        if (LoochaApplication.IS_DEBUG && null != DataCountInterceptor.responses.get(url)) {
            DataCountInterceptor.responses.get(url).responseBody = resultBody;
        }
        handleUnauthorized(response, user);
        boolean bFailed = handleForbidden(response);

        drainErrorBody(response);
        if (response.code() == 408) {
            httpResult = new HttpResult(-1, null);
        } else {
            httpResult = !bFailed ? new HttpResult(response.code(), null, null, resultBody) :
                    new HttpResult(-2, null);
        }
        return httpResult;
    }

    /**
     * Sends entity as a raw application/json body, or an empty one when entity is null. Unlike the
     * other two execute methods, it takes no isIn4g argument and always uses the false client, so
     * redirects are not followed.
     */
    public HttpResult executeWithBody(String url, User user, UrlConstant urlConstant, String entity, String method) throws Exception {
        HttpResult httpResult = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (null != user && !urlConstant.isAbsolute()) {
            builder.addHeader("Authorization", "Basic " + new String(Base64.encodeBase64((user.mobile
                    + ":" + user.password).getBytes()), "UTF-8"));
        }
        builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
        builder.addHeader("User-Agent", AppConstants.USER_AGENT);
        RequestBody body = null;
        if (null != entity) {
            body = RequestBody.create(MediaType.parse("application/json"), entity);
        } else {
            body = RequestBody.create(MediaType.parse("application/json"), "");
        }
        Request request = null;
        if (null == body) {
            request = builder.method(method, body).build();
        } else if (TextUtils.equals(method, HttpMethod.POST.name())) {
            request = builder.post(body).build();
        } else if (TextUtils.equals(method, HttpMethod.DELETE.name())) {
            request = builder.delete(body).build();
        } else if (TextUtils.equals(method, HttpMethod.PUT.name())) {
            request = builder.put(body).build();
        } else {
            request = builder.post(body).build();
        }
        Response response = buildClient(false).newCall(request).execute();
        String resultBody = null;
        try {
            resultBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (LoochaApplication.IS_DEBUG && null != DataCountInterceptor.responses.get(url)) {
            DataCountInterceptor.responses.get(url).responseBody = resultBody;
        }
        handleUnauthorized(response, user);
        boolean bFailed = handleForbidden(response);

        drainErrorBody(response);
        // Same mapping as the other execute methods: 408 gives -1, a handled 403 gives -2,
        // anything else gives response.code() with the body.
        return response.code() == 408 ? new HttpResult(-1, null) :
                (!bFailed ? new HttpResult(response.code(), null, null, resultBody) :
                        new HttpResult(-2, null));
    }
}
