/*
 * Builds Apache HttpClient requests for four verbs from a URI and a list of ParamEntity, and each
 * constant supplies createRequest and createEntityRequest. GET and DELETE put every non-null value
 * into the URL query through buildQueryString. POST and PUT createRequest put String values in the
 * URL through buildUrl and ContentBody values in a multipart entity through buildMultipart. Both
 * URL helpers end with StatisticManager's peekFrParam. Most GETs first block on
 * ServerSettingManager's lock and condition until a server device id is set, then append
 * getQuerySuffix. On a URI syntax error the error is printed and the unmodified URI is used.
 */
package com.teltano.loochadroid.http.method;

import android.text.TextUtils;

import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * HTTP methods, each building its request from a URI and parameters.
 */
public enum HttpMethod {
    GET {
        @Override
        public HttpRequestBase createRequest(URI uri, List<ParamEntity> paramEntities) {
            HttpRequestBase httpRequestBase = null;
            // queryString starts with getQueryPrefix and ends with peekFrParam.
            String queryString = buildQueryString(paramEntities, true);
            // The wait and the suffix are skipped for /bind/text URIs and whenever the query text
            // contains SKIP_NULL_PARAM_KEY. buildQueryString lets that name through only when its
            // parameter has a value.
            if (!uri.toString().contains("/bind/text") && !queryString.contains(AppConstants.SKIP_NULL_PARAM_KEY)) {
                // Wait until the server device id is known
                ReentrantLock lock = ServerSettingManager.getInstance().lock;
                try {
                    // lockInterruptibly lets an interrupt end the wait. The loop rechecks the id
                    // after each wake-up, because await can return before the id is set.
                    lock.lockInterruptibly();
                    while (TextUtils.isEmpty(ServerSetting.getServerDeviceId())) {
                        ServerSettingManager.getInstance().condition.await();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The interrupt flag is restored and the method carries on, so the suffix is
                    // appended even if the id is still empty.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                } finally {
                    // lockInterruptibly can throw before the lock is taken, so unlock is guarded
                    // to avoid an IllegalMonitorStateException.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
                // Appended after the wait, whether the wait ended with an id or through an
                // exception.
                queryString += AppConstants.getQuerySuffix();
            }
            URI updatedUri = uri;
            try {
                // With no QUERY_MARK in the URI, the query is appended whole. Otherwise every
                // QUERY_MARK in the query text becomes &, so the URI keeps only the mark it
                // already has.
                if (!uri.toString().contains(AppConstants.QUERY_MARK)) {
                    updatedUri = new URI(uri.toString() + queryString);
                } else {
                    updatedUri = new URI(uri.toString() + queryString.replace(AppConstants.QUERY_MARK, ("&")));
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            httpRequestBase = new HttpGet(updatedUri);
            return httpRequestBase;
        }

        @Override
        public HttpRequestBase createEntityRequest(URI url, HttpEntity httpEntity, List<ParamEntity> paramEntities) {
            // httpEntity is ignored, so a GET built here never carries a body.
            return createRequest(url, paramEntities);
        }
    },
    POST {
        @Override
        public HttpRequestBase createRequest(URI uri, List<ParamEntity> paramEntities) {
            // buildUrl puts only String values into the URL. It inserts getQueryMiddle when the
            // URI already has QUERY_MARK and appends getQueryPrefix otherwise.
            URI updatedUri = uri;
            try {
                if (!uri.toString().contains(AppConstants.QUERY_MARK)) {
                    updatedUri = new URI(buildUrl(uri.toString(), paramEntities, false));
                } else {
                    updatedUri = new URI(buildUrl(uri.toString(), paramEntities, true));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            HttpPost httpPost = new HttpPost(updatedUri);
            // ContentBody values become parts, and a null or empty list leaves the request without
            // an entity. A list holding only Strings still gets an empty multipart entity.
            MultipartEntity multipartEntity = buildMultipart(paramEntities);
            if (null != multipartEntity) {
                httpPost.setEntity(multipartEntity);
            }
            return httpPost;
        }

        @Override
        public HttpRequestBase createEntityRequest(URI uri, HttpEntity httpEntity, List<ParamEntity> paramEntities) {
            // The query is appended with its prefix whether or not the URI already contains
            // QUERY_MARK, unlike createRequest.
            String queryString = buildQueryString(paramEntities, true);
            URI uriWithParams = uri;
            try {
                uriWithParams = new URI(uri.toString() + queryString);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            HttpPost httpPost = new HttpPost(uriWithParams);
            // A null httpEntity leaves the POST without a body.
            if (null != httpEntity) {
                httpPost.setEntity(httpEntity);
            }
            return httpPost;
        }
    },
    PUT {
        @Override
        public HttpRequestBase createRequest(URI uri, List<ParamEntity> paramEntities) {
            URI updatedUri = uri;
            try {
                if (!uri.toString().contains(AppConstants.QUERY_MARK)) {
                    updatedUri = new URI(buildUrl(uri.toString(), paramEntities, false));
                } else {
                    updatedUri = new URI(buildUrl(uri.toString(), paramEntities, true));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            HttpPut httpPut = new HttpPut(updatedUri);
            MultipartEntity multipartEntity = buildMultipart(paramEntities);
            if (null != multipartEntity) {
                httpPut.setEntity(multipartEntity);
            }
            return httpPut;
        }

        @Override
        public HttpRequestBase createEntityRequest(URI uri, HttpEntity httpEntity, List<ParamEntity> paramEntities) {
            URI uriWithParams = uri;
            try {
                // A null list gives only getQueryPrefix, without the peekFrParam part that
                // buildQueryString would add.
                if (null == paramEntities) {
                    uriWithParams = new URI(uri.toString() + AppConstants.getQueryPrefix());
                } else {
                    String queryString = buildQueryString(paramEntities, true);
                    uriWithParams = new URI(uri.toString() + queryString);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            HttpPut httpPost = new HttpPut(uriWithParams);
            if (null != httpEntity) {
                httpPost.setEntity(httpEntity);
            }
            return httpPost;
        }
    },
    DELETE {
        @Override
        public HttpRequestBase createRequest(URI uri, List<ParamEntity> paramEntities) {
            HttpRequestBase httpRequestBase = null;
            String queryString = buildQueryString(paramEntities, true);
            URI updatedUri = uri;
            try {
                if (!uri.toString().contains(AppConstants.QUERY_MARK)) {
                    updatedUri = new URI(uri.toString() + queryString);
                } else {
                    // Unlike GET, an existing query makes DELETE remove every QUERY_MARK from the
                    // query text rather than turn it into &.
                    updatedUri = new URI(uri.toString() + queryString.replace(AppConstants.QUERY_MARK, ""));
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // No entity is set; all non-null values travel in the URL.
            httpRequestBase = new HttpDelete(updatedUri);
            return httpRequestBase;
        }

        @Override
        public HttpRequestBase createEntityRequest(URI url, HttpEntity httpEntity, List<ParamEntity> paramEntities) {
            // Returns null, so a caller asking DELETE for an entity request receives no request at
            // all.
            return null;
        }
    };

    public abstract HttpRequestBase createRequest(URI uri, List<ParamEntity> paramEntities);

    public abstract HttpRequestBase createEntityRequest(URI uri, HttpEntity httpEntity, List<ParamEntity> paramEntities);

    /**
     * Returns null for a null or empty list. Entries whose value is not a ContentBody are skipped,
     * such as the plain Strings that buildUrl places in the URL.
     */
    static MultipartEntity buildMultipart(List<ParamEntity> paramEntities) {
        MultipartEntity httpMultipartEntity = null;
        if (null == paramEntities || paramEntities.size() <= 0) {
            return httpMultipartEntity;
        }

        httpMultipartEntity = new MultipartEntity();
        for (ParamEntity p : paramEntities) {
            if (p.getContenBody() instanceof ContentBody) {
                httpMultipartEntity.addPart(p.getParaName(), (ContentBody) p.getContenBody());
            }
        }
        return httpMultipartEntity;
    }

    /**
     * Each entry with a value becomes "&name=value" with UTF-8 URL encoding; for example, q
     * with "a b" gives "&q=a+b". The prefix is added only when splitFirst is set. Statistic
     * parameters are always appended.
     */
    public static String buildQueryString(List<ParamEntity> paramEntities, boolean splitFirst) {
        StringBuilder param = new StringBuilder();
        try {
            if (null != paramEntities) {
                if (paramEntities.size() > 0) {
                    for (ParamEntity p : paramEntities) {
                        // Both branches skip entries with a null value. A SKIP_NULL_PARAM_KEY
                        // entry that has a value is therefore appended like any other, and names
                        // are never encoded.
                        if (AppConstants.SKIP_NULL_PARAM_KEY.equals(p.getParaName())
                                && null == p.getContenBody()) {
                            continue;
                        } else if (null == p.getContenBody()) {
                            continue;
                        }
                        param.append("&" + p.getParaName() + "="
                                + URLEncoder.encode(p.getContenBody().toString(), "utf-8"));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure discards the partial output and rebuilds from the same list with raw,
            // unencoded values.
            ex.printStackTrace();
            param = new StringBuilder();
            if (null != paramEntities && paramEntities.size() > 0) {
                for (ParamEntity p : paramEntities) {
                    if (AppConstants.SKIP_NULL_PARAM_KEY.equals(p.getParaName())
                            && null == p.getContenBody()) {
                        continue;
                    } else if (null == p.getContenBody()) {
                        continue;
                    }
                    param.append("&" + p.getParaName() + "="
                            + p.getContenBody());
                }
            }
        }
        return (splitFirst ? AppConstants.getQueryPrefix() : "") + param.toString() + StatisticManager.getInstance().peekFrParam();
    }

    /**
     * Callers pass hasQueryString as true only when url contains QUERY_MARK. getQueryMiddle then
     * goes right after the first mark, so url a?b becomes a? plus the middle plus b. Without a
     * mark, getQueryPrefix is appended to the url. Each String value is then added as
     * &name=encoded value, and other values are left to buildMultipart.
     */
    static String buildUrl(String url, List<ParamEntity> paramEntities, boolean hasQueryString) {
        StringBuilder sb = null;
        if (hasQueryString) {
            int firstIndex = url.indexOf(AppConstants.QUERY_MARK);
            sb = new StringBuilder(url.substring(0,
                    firstIndex + 1)
                    + AppConstants.getQueryMiddle()
                    + url.substring(firstIndex + 1,
                    url.length()));
        } else {
            sb = new StringBuilder(url
                    + AppConstants.getQueryPrefix());
        }
        try {
            if (null != paramEntities) {
                if (paramEntities.size() > 0) {
                    for (ParamEntity p : paramEntities) {
                        if (p.getContenBody() instanceof String) {
                            sb.append("&" + p.getParaName() + "="
                                    + URLEncoder.encode(p.getContenBody().toString(), "utf-8"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sb = new StringBuilder(AppConstants.getQueryPrefix());
            if (null != paramEntities && paramEntities.size() > 0) {
                for (ParamEntity p : paramEntities) {
                    if (p.getContenBody() instanceof String) {
                        sb.append("&" + p.getParaName() + "=" + p.getContenBody());
                    }
                }
            }
        }
        // peekFrParam is appended after all values, just as in buildQueryString.
        return sb.toString() + StatisticManager.getInstance().peekFrParam();
    }
}
