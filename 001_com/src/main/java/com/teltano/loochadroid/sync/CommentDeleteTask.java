/*
 * Sends a request that deletes one comment and turns the HTTP status into processed server output,
 * an event or an exception. syncRemote posts the current user id, the replied message id and the
 * comment id as form parameters to the URL given by getRequestUrl, and subclasses change the
 * target and parameters by overriding getRequestUrl and addRequestParams.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * 用于空间中好友评论
 */
public abstract class CommentDeleteTask<E extends CacheComment> extends BaseHandler<E> {

	protected static final String TAG = CommentDeleteTask.class.getSimpleName();

	@Override
	public void syncRemote(E comment) throws Exception {
		HashMap<String, String> entities = new HashMap<String, String>();
		entities.put("user_id", LoochaCookie.getLoochaUserId());
		entities.put("message_id", comment.replied_msg_id);
		entities.put("comment_id", comment.comment_id);
		// The hook runs after the three base keys are set, so a subclass that puts one of the same
		// keys replaces the base value.
		addRequestParams(entities, comment);

		UrlConstant url = getRequestUrl(comment);

		HttpResult httpResult = HttpClient2.postParams(url, entities, null);

		int status = httpResult.getStatusCode();

		// A negative status means no HTTP reply came back, so it is raised as a ConnectException
		// rather than an HttpException.
		if (status >= 0) {
			if (status == 200 || status == 409) {
				String respString = httpResult.getResponseText();
				if (TextUtils.isEmpty(respString)) {
					respString = ServerRequest.entityToString(httpResult.getEntity());
				}

				final ServerResponse response = JsonUtil.getObject(respString, ServerResponse.class);
				NewBaseProcessor.processServerResponse(response, status);
			} else {
				// A 403 for a campus admin dispatches event 14 and returns normally without
				// parsing a body; any other status throws HttpException carrying the code.
				if(status == 403&&LoochaCookie.isCampusAdmin()){
            		AppFramework.dispatchEvent(14, new Object[0]);
            	}else {
            		throw new HttpException(status);
            	}
			}
		} else {
			throw new ConnectException();
		}
	}

	protected UrlConstant getRequestUrl(E comment) {
		return UrlConstant.deleteSpaceComment;
	}

	protected void addRequestParams(HashMap<String, String> entities, E comment) {

	}
}
