/*
 * Publishes a comment in two stages and keeps its cached row in step with the server. uploadItems
 * prepares the comment locally: it sets status -1, stamps the create time and, on a first publish,
 * assigns a random id, fills in the publisher from the logged-in user and inserts the row. upload
 * then posts the comment as a JSON space message, parses the reply and, through the two
 * handleResponse overloads and updateComment, marks the comment 0 or 1 and saves it or records a
 * fail job. Subclasses supply the URL, extra parameters, response and processor classes and how
 * the returned message is applied.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 用于空间中好友评论
 */
public abstract class CommentPublishTask<E extends CacheComment, P extends Comment, T extends SpaceMessageBase<P>> extends CacheProcessor<E> {

	protected static final String TAG = CommentPublishTask.class.getSimpleName();

	@Override
	public Object uploadItems(E comment, List<MContent> filteredContents) throws Exception {
		comment.setStatus(-1);
		comment.create_time = String.valueOf(SntpTimeService.getInstance().getCurrentTime());

		String commentId = comment.comment_id;
		// An empty comment_id marks a first publish; a comment that already has one only goes
		// through updateComment, which with status -1 skips both the save and the fail job and
		// just updates the row.
		if (TextUtils.isEmpty(commentId)) {
			commentId = UUID.randomUUID().toString();
			comment.comment_id = commentId;
			User user = LoochaCookie.getLoginUser();
			UserEntity userEntity = new UserEntity(LoochaCookie.getLoochaUserId(), user.name, user.avatar);
			comment.publisher.parserElement(userEntity);
            if (TextUtils.equals(userEntity.id,LoochaCookie.getLoochaUserId())){
                comment.publisher.publisher_school = AppDelegate.getInstance().getShareUrl();
            }
			comment.message_content.parserElement(filteredContents);
			saveComment(comment);
		} else {
			updateComment(comment, commentId);
		}
		toastShown = false;

		return commentId;
	}

	@Override
	public int upload(E poster, List<MContent> filteredContents, Object extra) throws Exception {
		poster.message_content.parserElement(filteredContents);

		UrlConstant urlConstant = getUrl(poster);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", LoochaCookie.getLoochaUserId());
		map.put("message_id", poster.replied_msg_id);

		// 构造请求参数
		List<ParamEntity> list = buildHttpEntities(map, poster);
		String content = JsonUtil.getJsonString(buildSpaceMessage(poster, filteredContents));
		HttpResult httpResult = HttpClient2.postJson(urlConstant, map, content, list);
		int status = httpResult.getStatusCode();
		// A negative status means no HTTP reply; the user sees a network error toast before the
		// ConnectException.
		if (status < 0) {
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
			throw new ConnectException();
		}
		// A 403 for a campus admin dispatches event 14 and still falls through to parse the body;
		// any other status besides 200 and 409 throws HttpException.
		if (status != 200 && status != 409) {
			if (status != 403 || !LoochaCookie.isCampusAdmin()) {
				throw new HttpException(status);
			}
			AppFramework.dispatchEvent(14, new Object[0]);
		}

		String respString = httpResult.getResponseText();
		if(TextUtils.isEmpty(respString))
			respString = ServerRequest.entityToString(httpResult.getEntity());

		ServerEntityResponse<T> response = JsonUtil.getObject(respString, getResponseClass());
		int result;
		if (response != null) {
			handleResponse(response, status, true);
			// The body status is parsed with -1 as fallback, so "0" gives 0 while a missing or
			// non-numeric value gives -1, which the next call treats as failure.
			result = ConvertUtil.stringToInt(response.getStatus(), -1);
			handleResponse(result, response, poster);
			updateComment(poster, extra);
		} else {
			result = -1;
		}

		return result;
	}

	@Override
	public boolean onUploadFailed(E element, Object extra, int errorCode, long create_time, boolean isLooper) {
		// Status 1 is set before the superclass runs, and the row is then updated with extra cast
		// to String as the second argument.
		element.setStatus(1);
		super.onUploadFailed(element, extra, errorCode, create_time, isLooper);
		ProcessorFactory.getProcessor(getProcessorClass()).updateElement(element, (String) extra);
		return true;
	}

	protected SpaceMessage buildSpaceMessage(E spaceMsg, List<MContent> filteredContents) {
		Comment comment = new Comment();
		if (!TextUtils.isEmpty(spaceMsg.repCommentId)) {
			comment.rep_comm_id = spaceMsg.repCommentId;
		}
		comment.comment = filteredContents;
		List<Comment> listComments = new ArrayList<Comment>();
		listComments.add(comment);

		SpaceMessage request = new SpaceMessage();
		// Ids from spaceInfo are filled first, but a non-empty replied_msg_id overrides the
		// message id set here.
		if (spaceMsg.spaceInfo != null) {
			request.setId(spaceMsg.spaceInfo.messageId);
			request.space_type = spaceMsg.spaceInfo.spaceType;
			request.message_type = spaceMsg.spaceInfo.messageType;
			request.owner = spaceMsg.spaceInfo.ownerId;
		}

		if (!TextUtils.isEmpty(spaceMsg.replied_msg_id)) {
			request.setId(spaceMsg.replied_msg_id);
		}
		request.setComments(listComments);
		return request;
	}

	protected void handleResponse(int status, ServerEntityResponse<T> response, E haulMsg) {
		T spaceMessage = response.getServerEntity();
		// With a null entity nothing changes, so the status keeps its earlier value, such as -1
		// from uploadItems, and updateComment only updates the row.
		if (spaceMessage != null) {
			if (!TextUtils.isEmpty(haulMsg.replied_msg_id)) {
				// The reply is forced onto the local message id and its realtimeInfo cleared
				// before the subclass applies it.
				spaceMessage.setId(haulMsg.replied_msg_id);
				spaceMessage.realtimeInfo = null;
				applyServerEntity(spaceMessage,haulMsg);
			}
			if (!spaceMessage.getComments().isEmpty()) {
				haulMsg.parserElement(spaceMessage.getComments().get(0));
			}

			// Only a body status of 0 counts as success; any other value, including the -1
			// fallback, sets status 1.
			haulMsg.setStatus(status == 0 ? 0 : 1);
			if (spaceMessage.userCredit != null) {
				if (!TextUtils.isEmpty(spaceMessage.userCredit.all_credit)) {
					AppFramework.dispatchEvent(1, new Object[]{});
				}
				if (!TextUtils.isEmpty(spaceMessage.userCredit.now_credit)) {
					AppDelegate.updateCredit(spaceMessage.userCredit.now_credit, spaceMessage.userCredit.commos);
				}
			}

		}
	}

	protected abstract UrlConstant getUrl(E spaceComment);

	protected abstract List<ParamEntity> buildHttpEntities(HashMap<String, String> map, E spaceComment) throws HttpRequestStatusException;

	protected abstract void applyServerEntity(T spaceMessage,E haulMsg);

	protected abstract Class<CacheElementProcessor> getProcessorClass();

	protected abstract Class<ServerEntityResponse<T>> getResponseClass();

	protected void saveComment(E haulMsg) {
		ProcessorFactory.getProcessor(getProcessorClass()).insertElement(haulMsg);
	}
	
	protected void updateComment(E haulMsg, Object extra) {
		String originCreateTime = (String) extra;
		// Status 1 records a fail job and status 0 inserts the row again; any other status does
		// neither, and the update runs in every case.
		if (haulMsg.getStatus() == 1) {
			saveFailJob(haulMsg);
		}else if(haulMsg.getStatus() == 0) {
			saveComment(haulMsg);
		}
		ProcessorFactory.getProcessor(getProcessorClass()).updateElement(haulMsg, originCreateTime);
	}

	@Override
	protected boolean usesFailJob() {
		return true;
	}
}
