/*
 * Loads server-provided text for a (type, flag) pair, caches it per loader and hands it to a
 * weakly held listener. load and loadWithExtra build a TextRequestKey, and loadRequest either
 * answers from the cache at once or starts a FetchTask. The task's onPostExecute fills in the
 * user's name, caches the text and calls the listener. Only the latest task is tracked in
 * currentTask, which cancel stops.
 */
package com.teltano.loochadroid.ui.controls.a;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class RemoteTextLoader {


    WeakReference<TextLoadListener> listener;
    /**
     * Keys compare by type and flag only, so requests that differ only in extra share one entry.
     */
    Map<TextRequestKey, String> textCache;

    public RemoteTextLoader (TextLoadListener listener) {
        this.listener = new WeakReference<TextLoadListener>(listener);
        textCache = new HashMap<TextRequestKey, String>();
    }

    public interface TextLoadListener {
        void onTextLoaded(int flag, String text, Object extra);
    }

    public void load(String type, int flag) {
        this.loadRequest(new TextRequestKey(type, flag));
    }

    public void loadWithExtra(String type, int flag, Object extra) {
        this.loadRequest(new TextRequestKey(type, flag, extra));
    }

    private void loadRequest(TextRequestKey request) {
        String text = textCache.get(request);
        // Blank cached text counts as a miss, though only non-null fetch results are ever stored.
        if (CommonTextUtils.isBlank(text)) {
            // Not cached: fetch unless the same request is still running
            if (currentTask == null || currentTask.getStatus() == LoochaAsyncTask.Status.FINISHED || !currentTask.isSameRequest(request)) {
                currentTask = new FetchTask(request);
                currentTask.execute(2);
            }
        }else {
            if (listener != null && listener.get() != null) {
                // The extra comes from this call's key, not from the key stored when the text was
                // cached.
                listener.get().onTextLoaded(request.flag, text, request.extra);
            }
        }
    }

    private FetchTask currentTask;

    class FetchTask extends LoochaAsyncTask<TextRequestKey,Void,String>{


        private TextRequestKey request;

        public FetchTask(TextRequestKey request) {
            this.request = request;
        }

        public boolean isSameRequest(TextRequestKey key) {
            return this.request.equals(key);
        }

        @Override
        protected String doInBackground(TextRequestKey... params) {
            return fetchText(params);
        }

        /**
         * Reads the request field rather than params, because execute is called with no keys. Any
         * exception, including one from a null response object, yields null.
         */
        protected String fetchText(TextRequestKey... params) {

            try {
                HashMap<String, String> query = new HashMap<String, String>();
                query.put("user_id", LoochaCookie.getLoochaUserId());
                query.put("type", request.type);

                List<ParamEntity> content = new ArrayList<ParamEntity>();

                ParamEntity flagEntity = new ParamSendEntity();
                flagEntity.setParaName("flag");
                flagEntity.setContenBody(String.valueOf(request.flag));
                content.add(flagEntity);

                BaseServerResponse response = ActivityProcessor.getInstance().requestTyped(query, ApiUrlConstants.telecomMessageByType , content, BaseServerResponse.class);
                if (response.response != null) {
                    return response.response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected void deliverResult(String result) {
            if (result != null) {
                // Fill the {name} placeholder with the logged-in user's name
                result = result.replaceAll("\\{name\\}", Matcher.quoteReplacement(LoochaCookie.getLoginUser().name));
                textCache.put(request, result);
            } else {
                // A failure notifies with empty text and is not cached, so the next load for that
                // key fetches again.
                result = "";
            }
            if (listener != null && listener.get() != null) {
                listener.get().onTextLoaded(request.flag,result, request.extra);
            }
        }
        
    }

    public void cancel() {
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }
        // Cleared so the next loadRequest starts a new task, even for the same request.
        currentTask = null;
    }

    static class TextRequestKey {
        public String type;
        public int flag;
        public Object extra;
        public TextRequestKey(String type, int flag) {
            this.type = type;
            this.flag = flag;
        }

        public TextRequestKey(String type, int flag, Object extra) {
            this(type, flag);
            this.extra = extra;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // With a null type, equality falls back to identity, matching hashCode below.
            if (o instanceof TextRequestKey && this.type != null) {
                TextRequestKey target = (TextRequestKey) o;
                result = this.type.equals(target.type) && this.flag == target.flag;
            } else {
                result = super.equals(o);
            }
            return result;
        }

        // Consistent with equals so the key works in the text cache
        @Override
        public int hashCode() {
            if (this.type != null) {
                // Example: type "a" (hash 97) and flag 2 give 31 * 97 + 2 = 3009; extra is ignored
                // here, as it is in equals.
                return 31 * this.type.hashCode() + this.flag;
            }
            return super.hashCode();
        }
    }
}
