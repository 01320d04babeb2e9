/*
 * Adds a locally cached comment, posts it to the server as a one-comment SpaceMessage, and writes
 * the server's reply back into the cache. prepareComment runs first. It stamps status -1 and an
 * SNTP creation time, then either inserts a new comment under a random UUID or refreshes a row
 * that is already cached. sendComment then posts JSON, turns bad HTTP outcomes into exceptions,
 * parses the typed response and returns the server's numeric status, and onCommentFinished marks
 * the row with status 1 and updates it. The id returned by prepareComment is the key that later
 * updateComment calls use, and subclasses supply the URL, headers, response class, cache processor
 * and entity fill-in.
 */
package com.teltano.loochadroid.comment;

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
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.CommentCacheProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * E is the cached comment row, P the server comment type, and T the server message wrapper that
 * the response carries.
 */
public abstract class BaseCommentProcessor<E extends CacheComment, P extends Comment,
        T extends SpaceMessageBase<P>> extends BaseCommentTask<E> {
    protected static final String TAG = BaseCommentProcessor.class.getSimpleName();

    @Override
    public Object prepareComment(E element, List<MContent> mContentList)
            throws Exception {
        // With status -1, updateCache takes neither its failure branch nor its insert branch, so a
        // resent comment is only updated here.
        element.setStatus(-1);
        element.create_time = String.valueOf(SntpTimeService.getInstance().getTime());
        // An empty comment_id marks a first-time comment; a non-empty one means a resend of a row
        // already cached under that id.
        String commentId = element.comment_id;
        if (TextUtils.isEmpty(commentId)) {
            commentId = UUID.randomUUID().toString();
            element.comment_id = commentId;
            //need to set the user info
            User loginUser = LoochaCookie.getLoginUser();
            // The publisher is filled from the logged-in user before the first insert, so the
            // cached row carries its author before any server reply; getLoginUser must not return
            // null here.
            UserEntity userInfo = new UserEntity(LoochaCookie.getLoochaUserId(),
                    loginUser.name, loginUser.avatar);
            element.publisher.parserElement(userInfo);
            element.message_content.parserElement(mContentList);
            cacheComment(element);
        } else {
            updateCache(element, commentId);
        }
        // pending is cleared only after the cache write succeeds; if the insert or update throws,
        // it stays as it was.
        pending = false;
        return commentId;
    }

    @Override
    public int sendComment(E element, List<MContent> mContentList, Object commentId)
            throws Exception {
        // The content list is parsed into the element again here, since prepareComment parses it
        // only on the first-time branch.
        element.message_content.parserElement(mContentList);
        UrlConstant url = getUrl(element);
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("user_id", LoochaCookie.getLoochaUserId());
        urlParams.put("message_id", element.replied_msg_id);
        List<ParamEntity> headers = buildHeaders(urlParams, element);

        String messageJson = JsonUtil.getJsonString(buildSpaceMessage(element, mContentList));
        LogUtil.info(TAG, "create space message json string : ", messageJson);
        HttpResult response = HttpClient2.postJson(url, urlParams, messageJson, headers);
        // A negative code shows the network toast and throws ConnectException, and 200 and 409 go
        // on to parsing. A 403 while logged in dispatches event 14 and still parses the body,
        // while any other code, including 403 when logged out, throws HttpException with that
        // code.
        int status = response.getStatusCode();

        if (status < 0) {//小于0，网络有问题
            SystemUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
            throw new ConnectException();
        } else if (status != 200 && status != 409) {  //接受challege的评论返回409，但内容正常
            if (status == 403 && LoochaCookie.isLoggedIn()) {
                LogUtil.debug("HttpCode403", url.getPath());
                AppFramework.dispatchEvent(14);
            } else {
                throw new HttpException(status);
            }
        }
        // Stays -1 when the body does not parse into a response object; the caller then gets -1
        // and the cache is left untouched.
        int processResult = -1;
        String resultString = response.getResponseText();
        // Falls back to reading the raw entity when the client kept no response text.
        if (TextUtils.isEmpty(resultString)) {
            resultString = HttpRequests.entityToString(response.getEntity());
        }
        LogUtil.debug("RESPONSE =>", url.getPath(), ": ", resultString);
        EntityResponse<T> jsonResponse = JsonUtil.getObject(resultString, getResponseClass());
        LogUtil.info(TAG, "return space comment json return string : ", resultString);
        if (jsonResponse != null) {
            handleServerResponse(jsonResponse, status, true);
            // The JSON status string becomes the return value, with -1 passed as the conversion
            // fallback; for example "0" gives 0.
            processResult = ConvertUtil.stringToInt(jsonResponse.getStatus(), -1);
            handleResponse(processResult, jsonResponse, element);
            // By now handleResponse has set status 0 or 1, so updateCache either re-inserts the
            // row or runs the failure handling before updating it by the local id.
            updateCache(element, commentId);
        }
        return processResult;
    }

    @Override
    public boolean onCommentFinished(E element,
                                     Object commentId, int result, long serverCommentId, boolean isSycnNow) {
        // Status is forced to 1 before the base handling and the cache update, whatever result was
        // reported.
        element.setStatus(1);
        super.onCommentFinished(element, commentId, result, serverCommentId, isSycnNow);
        ProcessorFactory.getProcessor(getProcessorClass()).updateComment(element, (String) commentId);
        return true;
    }

    /**
     * Wraps the single comment, with its reply target if any, in a SpaceMessage whose space fields
     * come from spaceInfo; a non-empty replied_msg_id overrides the id. For example,
     * spaceInfo.messageId "m1" with replied_msg_id "r9" posts id "r9".
     */
    protected SpaceMessage buildSpaceMessage(E element, List<MContent> mContentList) {
        Comment comment = new Comment();
        if (!TextUtils.isEmpty(element.repCommentId)) {
            comment.rep_comm_id = element.repCommentId;
        }
        comment.comment = mContentList;

        List<Comment> comments = new ArrayList<Comment>();
        comments.add(comment);

        SpaceMessage result = new SpaceMessage();
        if (element.spaceInfo != null) {
            result.setId(element.spaceInfo.messageId);
            result.space_type = element.spaceInfo.spaceType;
            result.message_type = element.spaceInfo.messageType;
            result.owner = element.spaceInfo.ownerId;
        }

        if (!TextUtils.isEmpty(element.replied_msg_id)) {
            result.setId(element.replied_msg_id);
        }

        result.setComments(comments);

        return result;
    }

    /**
     * Copies the server's first comment into the element and sets status 0 for a server status of
     * 0, and 1 for anything else such as -1 or 96. When replying to a message, the server entity
     * takes the replied id, loses its realtime info and is handed to fillEntity. Credit data
     * dispatches event 1 when a total is present and updates the credit when a current value is
     * present; a null entity changes nothing.
     */
    protected void handleResponse(int status, EntityResponse<T> jsonResponse, E element) {
        T messageBase = jsonResponse.getServerEntity();
        if (messageBase != null) {
            if (!TextUtils.isEmpty(element.replied_msg_id)) {
                messageBase.setId(element.replied_msg_id);
                messageBase.realtimeInfo = null;
                fillEntity(messageBase, element);
            }
            if (!messageBase.getComments().isEmpty()) {
                element.parserElement(messageBase.getComments().get(0));
            }
            element.setStatus(status == 0 ? 0 : 1);

            if (messageBase.userCredit != null) {
                if (!TextUtils.isEmpty(messageBase.userCredit.all_credit)) {
                    AppFramework.dispatchEvent(1, new Object[]{});
                }
                if (!TextUtils.isEmpty(messageBase.userCredit.now_credit)) {//目前的积分可能会为空
                    AppDelegate.updateCredit(messageBase.userCredit.now_credit, messageBase.userCredit.commos);
                }
            }
        }
    }

    /**
     * Inserts through the cache processor chosen by the subclass.
     */
    protected void cacheComment(E element) {
        ProcessorFactory.getProcessor(getProcessorClass()).insertComment(element);
    }

    /**
     * Status 1 routes to handleFailure and status 0 re-inserts the row, while other values such as
     * -1 skip both. The row is then always updated by the local id, which must be a String.
     */
    protected void updateCache(E element, Object commentId) {
        String refreshData = (String) commentId;
        if (element.getStatus() == 1) {
            handleFailure(element);
        } else if (element.getStatus() == 0) {
            cacheComment(element);
        }
        ProcessorFactory.getProcessor(getProcessorClass()).updateComment(element, refreshData);
    }

    protected abstract UrlConstant getUrl(E element);

    /**
     * 评论请求的头部处理
     */
    protected abstract List<ParamEntity> buildHeaders(HashMap<String, String> urlParams, E element) throws HttpRequestStatusException;

    /**
     * 处理上传评论返回的部分信息
     */
    protected abstract void fillEntity(T message, E element);

    protected abstract Class<EntityResponse<T>> getResponseClass();

    protected abstract Class<CommentCacheProcessor> getProcessorClass();

    /**
     * Always asks for a refresh after the task.
     */
    @Override
    protected boolean needsRefresh() {
        return true;
    }
}
