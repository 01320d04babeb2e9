/*
 * Runs one server request off the main thread and returns the outcome through a callback. execute2
 * creates a RequestTask. Its doInBackground calls requestServer, and its onPostExecute hands the
 * EntityWrapper to the callback. requestServer records an HTTP code and a status code: success and
 * server status errors both get HTTP 200, a ConnectException or any other unexpected exception
 * gets -1, and an HttpException keeps its own code.
 */
package com.teltano.loochadroid.http;

import android.os.AsyncTask;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpRequests {

    /**
     * Returns null when reading fails with IOException, so callers must handle a null body.
     */
    public static String entityToString(HttpEntity entity) {
        String body = null;
        try {
            body = EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static <T extends BaseServerResponse> void execute2(UrlConstant constant, HashMap<String, String> params, List<ParamEntity> entities,
                                                               Class<T> responseClass, ResponseCallback<T> callback) {
        // AsyncTask.execute is meant to be called from the main thread, and the callback then runs
        // there too.
        new RequestTask<T>(constant, params, entities, responseClass, callback).execute();
    }

    /**
     * Receives the wrapper with its HTTP code, status code and, on success, the parsed entity.
     */
    public static interface ResponseCallback<T extends BaseServerResponse> {
        void onResult(EntityWrapper<T> wrapper);
    }

    /**
     * Each instance runs a single request, and its fields are fixed at construction.
     */
    @SuppressWarnings("rawtypes")
    static class RequestTask<T extends BaseServerResponse> extends AsyncTask<Void, Void, EntityWrapper<T>> {

        private ResponseCallback<T> callback;
        private Class<T> responseClass;
        private UrlConstant constant;
        private HashMap<String, String> params;
        private List<ParamEntity> entities;

        public RequestTask(UrlConstant constant, HashMap<String, String> params, List<ParamEntity> entities, Class<T> responseClass,
                           ResponseCallback<T> callback) {
            super();
            this.callback = callback;
            this.constant = constant;
            this.params = params;
            this.entities = entities;
            this.responseClass = responseClass;
        }

        /**
         * Never throws: every failure is folded into the wrapper's codes, so callers branch on
         * getHttpCode and the status code rather than catching anything.
         */
        protected EntityWrapper<T> requestServer(Void... params) {
            EntityWrapper<T> wrapper = new EntityWrapper<T>();
            try {
                T response = null;
                // entities go in the body unless this is a DELETE request
                if (constant.getServerType() != HttpMethod.DELETE && entities != null)
                    response = NewBaseProcessor.postToCloud(this.params, constant, null, this.entities, this.responseClass);
                else
                    response = NewBaseProcessor.postToCloud(this.params, constant, this.entities, this.responseClass);

                wrapper.setEntity(response);
                wrapper.setHttpCode(200);
                // The status code comes from the parsed response body and is kept apart from the
                // HTTP code.
                wrapper.setStatusCode(response.getStatus());
            } catch (ConnectException e) {
                e.printStackTrace();
                // -1 is the wrapper's code for a connection failure, and the catch-all below uses
                // the same value.
                wrapper.setHttpCode(-1);
            } catch (HttpException e) {
                e.printStackTrace();
                wrapper.setHttpCode(e.getCode());
            } catch (HttpRequestStatusException e) {
                // A server status error still counts as HTTP 200 with no entity set, so callbacks
                // must check both codes.
                wrapper.setHttpCode(200);
                wrapper.setStatusCode(e.getStatusCode());
            } catch (Exception e) {
                e.printStackTrace();
                wrapper.setHttpCode(-1);
            }

            return wrapper;
        }

        protected void deliverResult(EntityWrapper<T> wrapper) {
            // With a null callback the result is discarded.
            if (callback != null)
                callback.onResult(wrapper);
        }

        @Override
        protected EntityWrapper<T> doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(EntityWrapper<T> result) {
            // Runs on the main thread after doInBackground returns.
            deliverResult(result);
        }
    }

}
