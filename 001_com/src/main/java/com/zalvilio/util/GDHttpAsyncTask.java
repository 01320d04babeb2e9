/*
 * Sends one HTTP POST on a background thread and reports the outcome to a CallBack on the thread
 * that created the task. The static post overloads build the task and pass the URL and an optional
 * raw body to execute; a map becomes a UTF-8 form body instead. doInBackground builds a fresh
 * client with 15-second connect and read timeouts, can Base64-wrap the body and unwrap the reply,
 * and posts an error code to taskHandler when it fails. On success, onPostExecute stores the text
 * in result and posts a success code, so every callback runs from taskHandler.handleMessage.
 */
package com.zalvilio.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.example.portalgd_lib.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class GDHttpAsyncTask extends AsyncTask<String, Integer, String> {

    private Map<String, String> map;
    /**
     * Incremented once per attempt, including each recursive attempt inside doInBackground, and
     * compared against 2 to choose between reporting an error and trying again.
     */
    private int requestCount = 3;
    private CallBack callBack;
    private final int TIMEOUT = 15000;
    /**
     * Message codes for taskHandler, taken from raw resource identifiers; they serve only as
     * switch labels, so they must stay distinct constants.
     */
    private final int ON_SUCCESS = R.raw.beep;
    private final int ON_ERROR_NO_RESPONSE = com.teltano.loochadroid.college.R.raw.grid_fragment;
    private final int ON_ERROR_CONNECT_TIMEOUT = com.teltano.loochadroid.college.R.raw.guide_bed_video;
    private final int ON_ERROR = com.teltano.loochadroid.college.R.raw.guide_mate_shopping;
    /**
     * Set by onPostExecute just before the success message is posted, and read back by taskHandler
     * when that message arrives.
     */
    private String result = null;
    public boolean isBase64 = false;

    /**
     * 异步请求入口
     * @param map
     * @param callBack
     */
    public static void post(String url, Map<String, String> map, CallBack callBack) {
        // The second execute argument is null, so doInBackground sends no string body, only the
        // map's form body if the map has entries.
        GDHttpAsyncTask task2 = new GDHttpAsyncTask(map, callBack);
        task2.execute(url, null);
    }

    /**
     * 异步请求入口
     * @param map
     * @param callBack
     * @param isBase64 明文传输时，采用base64加解密
     */
    public static void post(String url, Map<String, String> map, CallBack callBack, boolean isBase64) {
        GDHttpAsyncTask task2 = new GDHttpAsyncTask(map, callBack);
        task2.isBase64 = isBase64;
        task2.execute(url, null);
    }

    /**
     * 异步请求入口
     * @param callBack
     */
    public static void post(String url, CallBack callBack) {
        GDHttpAsyncTask task2 = new GDHttpAsyncTask(callBack);
        task2.execute(url, null);
    }

    /**
     *  异步请求入口
     * @param requestContent
     * @param callBack
     */
    public static void post(String url, String requestContent, CallBack callBack) {
        GDHttpAsyncTask task2 = new GDHttpAsyncTask(callBack);
        task2.execute(url, requestContent);
    }

    /**
     * 异步请求入口
     * @param requestContent
     * @param callBack
     * @param isBase64 是否需要加密?明文传输时，采用base64加解密
     */
    public static void post(String url, String requestContent, CallBack callBack, boolean isBase64) {
        GDHttpAsyncTask task2 = new GDHttpAsyncTask(callBack);
        task2.isBase64 = isBase64;
        task2.execute(url, requestContent);
    }

    /**
     * Used by the map overloads, whose execute calls pass a null body; the callback-only
     * constructor leaves map null, so no form body is built.
     */
    private GDHttpAsyncTask(Map<String, String> map, CallBack callBack){
        this.map = map;
        this.callBack = callBack;
    }

    private GDHttpAsyncTask(CallBack callBack){
        this.callBack = callBack;
    }

    /**
     * Both methods are called from taskHandler, so they run on the thread the task was created on,
     * and that thread must have a Looper for new Handler() to succeed.
     */
    public interface CallBack{
        public void onSuccess(String result);
        public void onError(String error);
    }

    @Override
    protected String doInBackground(String... params) {
        // Every attempt, from execute or from a recursive call below, bumps the shared counter
        // before anything else.
        requestCount++;
        String url = params[0];
        String requestContent = params[1];

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        String responseJson = null;
        StringEntity entityRequest = null;
        try {
            // A null or empty body sends no string entity; with isBase64 the UTF-8 bytes are
            // encoded by GDBase64 and the encoded text is sent, still labeled application/json.
            if (requestContent != null && !requestContent.equals("")) {
                if (isBase64) {
                    byte[] bytes = GDBase64.encode(requestContent.getBytes("UTF-8"));
                    String base64Content = new String(bytes);
                    entityRequest = new StringEntity(base64Content, "UTF-8");
                }else {
                    entityRequest = new StringEntity(requestContent, "UTF-8");
                }

                entityRequest.setContentType("application/json");
                httpPost.setEntity(entityRequest);
            }
            // A non-empty map's form entity replaces any string entity set above, because HttpPost
            // holds only one entity.
            if(map != null && map.size() > 0 ){
                UrlEncodedFormEntity uef = new UrlEncodedFormEntity(getParameter(map), "UTF-8");
                httpPost.setEntity(uef);
            }

            HttpResponse httpResponse = client.execute(httpPost);
            int r = httpResponse.getStatusLine().getStatusCode();

            // The body is read before the status is checked, so a response with no entity makes
            // EntityUtils throw here and ends in the generic Exception branch as ON_ERROR.
            responseJson = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (r == 200) {
                // Only a 200 reply is decoded and returned; the decoded bytes become a String in
                // the platform default charset.
                if (isBase64) {
                    byte[] bytes = GDBase64.decode(responseJson.getBytes("UTF-8"));
                    return new String(bytes);
                }
                return responseJson;
            }else {
                // With requestCount above 2 a non-200 reply is reported as no response and null is
                // returned; otherwise the whole request is rebuilt by calling doInBackground again
                // with the same params. Returning null keeps onPostExecute from posting a second
                // message.
                if (requestCount > 2) {
                    taskHandler.sendEmptyMessage(ON_ERROR_NO_RESPONSE);
                    return null;
                }else {
                    return doInBackground(params);
                }
            }
        }catch (SocketTimeoutException e) {
            // Both timeout catches must come before the IOException catch, since both are its
            // subclasses and a subclass catch placed after its superclass does not compile.
            GDLogger.write("GDSDKCDCLogs", e, "HttpAsyncTask SocketTimeoutException url : " + url);
            if (requestCount > 2) {
                taskHandler.sendEmptyMessage(ON_ERROR_CONNECT_TIMEOUT);
                return null;
            }else {
                return doInBackground(params);
            }
        } catch (ConnectTimeoutException e) {
            GDLogger.write("GDSDKCDCLogs", e, "GDHttpAsyncTask ConnectTimeoutException url : " + url);
            if (requestCount > 2) {
                taskHandler.sendEmptyMessage(ON_ERROR_CONNECT_TIMEOUT);
                return null;
            }else {
                return doInBackground(params);
            }
        }catch (UnsupportedEncodingException e) {
            // Encoding failures are not retried and go straight to ON_ERROR, as do all other I/O
            // and runtime failures below.
            GDLogger.write("GDSDKCDCLogs", e, "GDHttpAsyncTask UnsupportedEncodingException url : " + url);
            taskHandler.sendEmptyMessage(ON_ERROR);
            return null;
        } catch (IOException e) {
            GDLogger.write("GDSDKCDCLogs", e, "GDHttpAsyncTask IOException url : " + url);
            taskHandler.sendEmptyMessage(ON_ERROR);
            return null;
        }catch (Exception e) {
            GDLogger.write("GDSDKCDCLogs", e, "GDHttpAsyncTask Exception url : " + url);
            taskHandler.sendEmptyMessage(ON_ERROR);
            return null;
        }finally {
            // Runs only after any recursive attempt returns, so an earlier attempt's client stays
            // open while the next attempt uses its own client.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Created when the task object is constructed, so it binds to that thread's Looper; messages
     * sent from the background thread are handled there, and that is where CallBack methods run.
     */
    private Handler taskHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_SUCCESS:
                    callBack.onSuccess(result);
                    break;
                case ON_ERROR_NO_RESPONSE:
                    callBack.onError("服务无响应！请稍后重试.");
                    break;
                case ON_ERROR_CONNECT_TIMEOUT:
                    callBack.onError("网络连接超时！请稍后重试.");
                    break;
                case ON_ERROR:
                    callBack.onError("服务响应错误！请稍后重试.");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(this.result);
        // A null result means doInBackground already posted an error code, so nothing is sent
        // here; an empty string from a 200 reply is reported as no response.
        if (result != null && !result.equals("")) {
            this.result = result;
            taskHandler.sendEmptyMessage(ON_SUCCESS);
        }else if (result != null) {
            this.result = result;
            taskHandler.sendEmptyMessage(ON_ERROR_NO_RESPONSE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    private void addRequestInterceptor(DefaultHttpClient client) {
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
            }
        });
    }

    /**
     * Registers a response interceptor that walks the entity's Content-Encoding elements and stops
     * at the first one named gzip, ignoring case; the response is left as it is.
     */
    private void addResponseInterceptor(DefaultHttpClient client) {
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    Header contentEncoding = httpEntity.getContentEncoding();
                    if (contentEncoding != null) {
                        HeaderElement[] codecs = contentEncoding.getElements();
                        for (HeaderElement codec : codecs) {
                            if (codec.getName().equalsIgnoreCase("gzip")) {
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one name-value pair per map entry in the map's own iteration order; values, null
     * included, pass through unchanged.
     */
    private List<NameValuePair> getParameter(Map<String, String> map){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (String key : map.keySet()) {
            parameters.add(new BasicNameValuePair(key, map.get(key)));
        }
        return parameters;
    }

}
