package com.teltano.loochadroid.http;

import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DownloadFile;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.utils.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The app's entry to its servers: it builds a request's address from a UrlConstant (the server
 * address setting, the path with its #name# tokens filled in) and has ApiClient send it. It also
 * downloads files and reads the server's time.
 */
public class HttpClient2 {

    /**
     * The server's clock at the last time it was read, and the local time of that reading.
     */
    public static volatile long lastServerTime;
    public static volatile long lastRequestTime;

    /**
     * Set while the server reports that it is being updated.
     */
    public static volatile boolean serverUpdating;

    /**
     * The addresses of the requests running now, but for those with body parts; a second request
     * to one of them is not sent.
     */
    public static final Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private static volatile HttpClient2 instance;

    private HttpClient2() {
    }

    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2();
                }
            }
        }
        return instance;
    }

    /**
     * Notes whether the server's last status said that it is being updated (status 997).
     *
     * @return updating
     */
    public static boolean checkStatus(boolean updating) {
        serverUpdating = updating;
        return updating;
    }

    /**
     * Every request may go out, whether or not a user is logged in: while logged out the app sends
     * those that need a session as user 0 on purpose (the device's registration, the school lists,
     * the login itself), and the server's answer decides. A refusal here would kick out (ApiClient),
     * which, as for the server's 401, only ends a login.
     */
    public static boolean isAllowed(UrlConstant url) {
        return true;
    }

    /**
     * The full address of a path on the web server; an absolute address stays as it is.
     */
    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = UrlConstant.ServerType.WebServer.getCookie();
        return url.startsWith("/") ? server + url : server + "/" + url;
    }

    /**
     * The address of the request: the server's address, then the path with each #name# token
     * replaced by the value of name in params (URL-encoded).
     */
    public static String buildUrl(UrlConstant url, Map<String, String> params) {
        String path = url.getPath();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                String token = "#" + param.getKey() + "#";
                if (path.contains(token)) {
                    path = path.replace(token, encode(param.getValue()));
                }
            }
        }
        return url.isAbsolute() ? path : url.server.getCookie() + path;
    }

    private static String encode(String value) {
        try {
            // a space in a path is %20, not the + of a form
            return value == null ? "" : URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * Sends the request as the logged-in user.
     */
    public static HttpResult post(UrlConstant url, Map<String, String> params) throws HttpRequestStatusException {
        return postParams(url, params, null);
    }

    /**
     * Sends the request with its parameters (the query, or a form for the other methods).
     */
    public static HttpResult postParams(UrlConstant url, Map<String, String> params, List<ParamEntity> paramEntities)
            throws HttpRequestStatusException {
        return request(url, params, paramEntities, LoochaCookie.getLoginUser(), false, false);
    }

    /**
     * Sends json as the body of the request, with its parameters in the query.
     */
    public static HttpResult postJson(UrlConstant url, Map<String, String> params, String json,
                                      List<ParamEntity> paramEntities) throws HttpRequestStatusException {
        return postJson(url, params, json, paramEntities, LoochaCookie.getLoginUser());
    }

    public static HttpResult postJson(UrlConstant url, Map<String, String> params, String json,
                                      List<ParamEntity> paramEntities, User user) throws HttpRequestStatusException {
        // the parameters go into the query, as for any request with a body; DELETE has no entity
        // form, so its address is its plain request's
        URI uri = URI.create(buildUrl(url, params));
        HttpRequestBase entityRequest = url.getServerType().createEntityRequest(uri, null, paramEntities);
        String address = (entityRequest != null ? entityRequest : url.getServerType().createRequest(uri, paramEntities))
                .getURI().toString();
        if (!pendingUrls.add(address)) {
            return new HttpResult(-9, null);
        }
        try {
            return ApiClient.getInstance().executeWithBody(address, user, url, json, url.getServerType().name());
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResult(-1, null, e.toString(), null);
        } finally {
            pendingUrls.remove(address);
        }
    }

    /**
     * Sends the request through ApiClient.
     *
     * @param isCheck true to send it even without a session
     * @param isIn4G  true on a mobile network
     */
    public static HttpResult request(UrlConstant url, Map<String, String> params, List<ParamEntity> paramEntities,
                                     User user, boolean isCheck, boolean isIn4G) throws HttpRequestStatusException {
        if (hasParts(paramEntities)) {
            return requestMultipart(url, params, paramEntities, user);
        }
        return ApiClient.getInstance().request(url, params, paramEntities, user, isCheck, isIn4G);
    }

    // a file or a json part goes in a multipart body, which ApiClient's form requests do not send
    private static boolean hasParts(List<ParamEntity> paramEntities) {
        if (paramEntities != null) {
            for (ParamEntity entity : paramEntities) {
                if (entity.getContenBody() instanceof ContentBody) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the request that the method builds for body parts (createRequest: the text
     * parameters in the query, the parts in a multipart body) with HttpClient; the answer is
     * kept as an entity. It goes out even while another to the same address is in flight: the
     * uploads of different files share their address.
     */
    private static HttpResult requestMultipart(UrlConstant url, Map<String, String> params, List<ParamEntity> paramEntities,
                                               User user) {
        HttpUriRequest request = url.getServerType().createRequest(URI.create(buildUrl(url, params)), paramEntities);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), READ_TIMEOUT);
        try {
            if (user != null && !url.isAbsolute()) {
                request.addHeader("Authorization", "Basic " + new String(Base64.encodeBase64((user.mobile
                        + ":" + user.password).getBytes()), "UTF-8"));
            }
            request.addHeader("User-Agent", AppConstants.USER_AGENT);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            return new HttpResult(response.getStatusLine().getStatusCode(), entity == null ? null : new BufferedHttpEntity(entity));
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResult(-1, null, e.toString(), null);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads the server's clock from the Date header of its answer, and notes it with the local
     * time of the reading.
     *
     * @return the server's time in milliseconds
     */
    public long requestServerTime(String url) throws IOException {
        HttpURLConnection connection = open(buildUrl(url));
        try {
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            long date = connection.getHeaderFieldDate("Date", 0);
            if (date <= 0) {
                throw new IOException("no Date from " + url);
            }
            lastServerTime = date;
            lastRequestTime = System.currentTimeMillis();
            return date;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Saves the file at url into the folder dir, under the last part of its path.
     */
    public static boolean downloadFile(String url, String dir) {
        String name = Uri.parse(url).getLastPathSegment();
        return getInstance().downloadFile(url, new File(dir, name).getAbsolutePath(), false);
    }

    /**
     * Saves the file at url to localPath; it is written to a side file first, so a failed
     * download leaves no broken file behind.
     *
     * @param resume true to go on from the part a former download left
     * @return true when the whole file arrived
     */
    public boolean downloadFile(String url, String localPath, boolean resume) {
        File target = new File(localPath);
        File part = new File(localPath + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long offset = resume && part.exists() ? part.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = open(buildUrl(url));
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return (!target.exists() || target.delete()) && part.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Saves the file at url to localPath, telling listener the progress.
     *
     * @throws IOException when the download failed; no file is left behind then
     */
    public static void download(String url, String localPath, DownloadListener2 listener) throws IOException {
        File target = new File(localPath);
        File part = new File(localPath + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        HttpURLConnection connection = open(buildUrl(url));
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (listener != null && percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(url, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                throw new IOException("cannot save " + localPath);
            }
        } finally {
            part.delete();
            connection.disconnect();
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    /**
     * A download of url to localPath that goes on from where a former one stopped.
     */
    public DownloadTask createDownloadTask(String url, String localPath) {
        return new DownloadTask(url, localPath);
    }

    /**
     * A download that runs one block at a time, so its owner can pause it between blocks. The
     * bytes are kept in a DownloadFile beside the target until the whole file is in; a later task
     * for the same file resumes with a range request.
     */
    public static class DownloadTask {
        private final String url;
        private final File target;
        private DownloadFile store;
        private HttpURLConnection connection;
        private InputStream input;
        private final byte[] buffer = new byte[8192];
        private volatile boolean busy;

        DownloadTask(String url, String localPath) {
            this.url = url;
            this.target = new File(localPath);
        }

        /**
         * Opens the connection at the first byte not yet downloaded.
         */
        public void connect() throws IOException {
            if (target.exists()) {
                return;
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            if (store == null) {
                store = new DownloadFile(target.getAbsolutePath() + ".segments");
            }
            store.startAt(0);
            long offset = store.getEndOffset();
            connection = open(buildUrl(url));
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("http " + code + " for " + url);
                }
                long length = connection.getContentLengthLong();
                input = connection.getInputStream();
                if (code == HttpURLConnection.HTTP_OK && offset > 0) {
                    // the server sent the whole file: skip the part we have
                    long skipped = 0;
                    while (skipped < offset) {
                        long n = input.skip(offset - skipped);
                        if (n <= 0) {
                            throw new IOException("short answer from " + url);
                        }
                        skipped += n;
                    }
                    length -= offset;
                }
                if (store.getTotalLength() < 0 && length >= 0) {
                    store.setTotalLength(offset + length);
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        /**
         * Reads the next block.
         *
         * @return false when the file is complete and saved at its path
         */
        public boolean readNext() throws IOException {
            if (target.exists()) {
                return false;
            }
            busy = true;
            try {
                int n = input.read(buffer);
                if (n < 0) {
                    if (store.getTotalLength() < 0) {
                        store.setTotalLength(store.getEndOffset());
                    }
                    close();
                    store.finishDownload(target);
                    return false;
                }
                store.write(buffer, 0, n);
                return true;
            } finally {
                busy = false;
            }
        }

        /**
         * @return the size of the file, or -1 while it is not known
         */
        public long getTotalSize() {
            return target.exists() ? target.length() : (store == null ? -1 : store.getTotalLength());
        }

        public long getDownloadedSize() {
            return target.exists() ? target.length() : (store == null ? 0 : store.getDownloaded());
        }

        /**
         * @return the part downloaded, in percent
         */
        public int getProgress() {
            long total = getTotalSize();
            return total > 0 ? (int) (getDownloadedSize() * 100 / total) : 0;
        }

        /**
         * @return true while a block is being read
         */
        public boolean isBusy() {
            return busy;
        }

        /**
         * @return true while a reader streams the file as it comes in
         */
        public boolean isStreamOpen() {
            return store != null && store.getStreamCount() > 0;
        }

        /**
         * @return the downloaded file, or null while it is not complete
         */
        public File getFile() {
            return target.exists() ? target : null;
        }

        /**
         * Stops the download; the part downloaded stays for a later task.
         */
        public void abort() throws IOException {
            close();
        }

        public void close() throws IOException {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                input = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                if (store != null) {
                    store.persist();
                }
            }
        }
    }
}
