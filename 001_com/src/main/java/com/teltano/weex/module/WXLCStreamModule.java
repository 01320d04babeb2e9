/*
 * Lets Weex pages make HTTP requests through the app's shared OkHttp client. fetch builds the URL
 * from either a full url or a server plus a user-id-prefixed path, and can add the app's URL mark
 * parameters. It adds auth, language, user-agent and caller headers, and attaches a JSON body for
 * non-GET methods. It then runs the call synchronously off the UI thread and gives JS a map
 * holding the status, the headers and the body decoded as raw, text or JSON, or an error_code when
 * the call throws.
 */
package com.teltano.weex.module;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.ApiClient;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.utils.AppConstants;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class WXLCStreamModule extends WXModule {

    /**
     * Shared by every instance. The constructor resets it to the ApiClient client, and each fetch
     * replaces it with a copy that carries that call's redirect settings.
     */
    private static OkHttpClient mOkHttpClient;

    public WXLCStreamModule() {
        mOkHttpClient = ApiClient.getInstance().getClient();
    }

    @JSMethod(uiThread = false)
    public void fetch(Map<String, Object> params, JSCallback jsCallback) {
        if (params != null) {
            String url = (String) params.get("url");
            if(TextUtils.isEmpty(url)) {
                String path = (String) params.get("path");
                if(TextUtils.isEmpty(path)) {
                    // With neither url nor path the method returns without invoking the callback,
                    // so JS gets no reply. The same happens when params is null.
                    return;
                }
                // Builds server + "/" + user id + path. Without a server the URL stays relative;
                // for example, path /list becomes "/" + user id + "/list".
                url = "/" + LoochaCookie.getLoochaUserId() + path;
                String server = (String) params.get("server");
                if(!TextUtils.isEmpty(server)) {
                    url = server + url;
                }
            }
            // The mark is added unless no_url_mark is present and true. A missing key means the
            // mark is added.
            boolean noUrlMark = params.get("no_url_mark") != null ? !(Boolean) params.get("no_url_mark") :true;
            if(noUrlMark) {
                if(!url.contains("?")) {
                    url += AppConstants.getUrlMarkQuery();
                } else {
                    int pos = url.indexOf("?");
                    // When the URL already has a query, the mark params are spliced in right after
                    // the ?. For example, a?x=1 becomes a? + mark params + x=1.
                    url = url.substring(0, pos + 1) + AppConstants.getUrlMarkParams() + url.substring(pos + 1, url.length());
                }
            }
            String method = (String) params.get("method");
            // Redirects are followed unless catch_redirect is present and false. In that case a
            // 3xx response is handed to JS as it arrives.
            boolean redirect = params.get("catch_redirect") != null ? (Boolean) params.get("catch_redirect") : true;
            Object tInstance = params.get("type");
            // Any type other than the strings raw or text, including a missing type, means the
            // body is parsed as JSON.
            boolean raw = (tInstance instanceof String) && TextUtils.equals((String) tInstance, "raw");
            boolean text = (tInstance instanceof String) && TextUtils.equals((String) tInstance, "text");

            User user = LoochaCookie.getLoginUser();
            Request.Builder builder = new Request.Builder().url(url);
            // the user's mobile and password go to the app's own web server only
            if (user != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlConstant.ServerType.WebServer.getCookie()).getHost())) {
                try {
                    String auth = "Basic "+ new String(Base64.encodeBase64((user.mobile + ":" + user.password).getBytes()), "UTF-8");
                    builder.addHeader("Authorization", auth);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");

            Map<String, Object> headers = (Map<String, Object>) params.get("headers");
            // The default User-Agent is added only when the caller does not supply one. Caller
            // headers are added with addHeader, so a caller's Accept-Language becomes a second
            // value rather than replacing the default.
            if(headers == null || !headers.containsKey("User-Agent")) {
                builder.addHeader("User-Agent", AppConstants.userAgent);
            }
            if(headers != null) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    // Each header value is cast to String. A non-string value throws
                    // ClassCastException here, outside the try, so no callback is sent.
                    builder.addHeader(entry.getKey(), (String) entry.getValue());
                }
            }

            if(!TextUtils.isEmpty(method) && !"get".equalsIgnoreCase(method)) {
                Object body = params.get("body");
                // The body is serialized as JSON for every non-GET method. A method other than
                // post, delete or put leaves the builder on GET and the body unused.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JSONObject.toJSONString(body));
                if("post".equalsIgnoreCase(method)) {
                    builder = builder.post(requestBody);
                } else if("delete".equalsIgnoreCase(method)) {
                    builder = builder.delete(requestBody);
                } else if("put".equalsIgnoreCase(method)) {
                    builder = builder.put(requestBody);
                }
            }

            Map<String, Object> result = new HashMap<>();
            try {
                Request request = builder.build();
                // newBuilder keeps the shared client's pool and settings, and changes only whether
                // this call follows HTTP and HTTPS redirects.
                mOkHttpClient = mOkHttpClient.newBuilder().followSslRedirects(redirect).followRedirects(redirect).build();
                // execute blocks until the response arrives, which is why this method is declared
                // with uiThread = false.
                Response response = mOkHttpClient.newCall(request).execute();
                result.put("httpCode", response.code());
                result.put("headers", response.headers().toMultimap());
                if (raw) {
                    byte[] bytes = response.body().bytes();
                    if (bytes != null) {
                        // every byte becomes one code point in the range 0-255
                        int[] intars = new int[bytes.length];
                        for (int i = 0; i < bytes.length; i++) {
                            // Masking undoes Java's signed bytes: byte 0x80 reads as -128 and
                            // becomes 128.
                            intars[i] = bytes[i] & 0xff;
                        }
                        String con = new String(intars, 0, intars.length);
                        result.put("data", con);
                    } else {
                        result.put("data", "");
                    }

                } else if(text) {
                    result.put("data", response.body().string());
                }else {
                    // A body that is not valid JSON throws here. The map then gets error_code -1
                    // instead of data, while the httpCode and headers already put stay in it.
                    result.put("data", JSONObject.parse(response.body().string()));
                }
                result.put("error_string", response.message());
            } catch (Exception e) {
                e.printStackTrace();
                int error = -1;
                // Timeouts and DNS failures get their own codes: socket timeout -8, pool timeout
                // -6, connect timeout -7, unknown host -5. Anything else stays -1.
                if(e instanceof SocketTimeoutException) {
                    error = -8;
                } else if(e instanceof ConnectionPoolTimeoutException) {
                    error = -6;
                } else if(e instanceof ConnectTimeoutException) {
                    error = -7;
                } else if(e instanceof UnknownHostException) {
                    error = -5;
                }
                result.put("error_code",error);
            }
            jsCallback.invoke(result);
        }
    }
}
