/*
 * Sends a follow-up action on an existing comment to the server and hands the parsed reply to the
 * shared response processing. saveLocal builds the user, message and comment id parameters, lets
 * subclasses add more through fillParams and choose the endpoint through syncToCloud, then issues
 * the request. By default fillParams adds nothing and the endpoint is COMMENT_ACTION.
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.net.ConnectException;
import java.util.HashMap;

public abstract class BaseCommentSubmitter<E extends CacheComment> extends BaseHandler<E> {
    protected static final String TAG = BaseCommentSubmitter.class.getSimpleName();

    @Override
    public void saveLocal(E element) throws Exception {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("user_id", LoochaCookie.getLoochaUserId());
        urlParams.put("message_id", element.replied_msg_id);
        urlParams.put("comment_id", element.comment_id);
        fillParams(urlParams, element);
        UrlConstant url = syncToCloud(element);
        HttpResult response = HttpClient2.request(url, urlParams);
        // A negative code throws ConnectException without a toast. A 403 while logged in
        // dispatches event 14 and returns without reading the body, and any other code except 200
        // or 409 throws HttpException.
        int status = response.getStatusCode();
        if (status < 0) {
            throw new ConnectException();
        } else if (status != 200 && status != 409) {//接受challege的评论返回409，但内容正常
            if (status == 403 && LoochaCookie.isLoggedIn()) {
                LogUtil.debug("HttpCode403", url.getPath());
                AppFramework.dispatchEvent(14);
                return;
            }
            throw new HttpException(status);
        } else {
            String resultString = response.getResponseText();
            if (TextUtils.isEmpty(resultString)) {
                resultString = HttpRequests.entityToString(response.getEntity());
            }
            LogUtil.debug("RESPONSE =>", url.getPath(), ": ", resultString);
            // The parsed reply is passed on together with the HTTP status, so a 409 reaches
            // processServerResponse as 409.
            ServerResponse mServerResponse = JsonUtil.getObject(resultString, ServerResponse.class);
            NewBaseProcessor.processServerResponse(mServerResponse, status);
        }
    }

    /**
     * Hook for subclass parameters; it runs after the three standard keys are set, so an entry
     * with the same key replaces them.
     */
    protected void fillParams(HashMap<String, String> params, E element) {

    }

    protected UrlConstant syncToCloud(E element) {
        return UrlConstant.COMMENT_ACTION;
    }
}
