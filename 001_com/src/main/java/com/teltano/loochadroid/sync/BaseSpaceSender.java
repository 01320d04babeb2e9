/*
 * Base for senders that post a cached space item with its content list. uploadItems runs first: it
 * stamps create and update times and, for an item without a message id, makes a UUID, fills
 * publisher and content and inserts it; otherwise it updates the stored copy. The id it returns is
 * the key later given to upload and onUploadFailed. upload builds query parameters, multipart
 * entities and a JSON body through the subclass hooks, posts them and checks the HTTP status. It
 * then parses the reply, merges the server entity and, on status 0, updates the store.
 */
package com.teltano.loochadroid.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class BaseSpaceSender<E extends CacheSpaceBase, T extends SpaceMessageBase> extends CacheProcessor<E> {
    protected static final String TAG = BaseSpaceSender.class.getSimpleName();

    @Override
    public Object uploadItems(E element, List<MContent> list) throws Exception {
        long now = SntpTimeService.getInstance().getCurrentTime();
        element.setCreate_time(now);
        element.setUpdate_time(now);
        String messageId = element.getMessage_id();
        // An empty id marks a first send; the UUID becomes the local key, and upload may later
        // replace the element's id with the server's.
        if (TextUtils.isEmpty(messageId)) {
            messageId = UUID.randomUUID().toString();
            element.setMessage_id(messageId);
            User loginUser = LoochaCookie.getLoginUser();
            // The login user must be present, since its name and avatar are read without a check.
            element.getPublisher().parserElement(new UserEntity(LoochaCookie.getLoochaUserId(), loginUser.name, loginUser.avatar));
            element.getMessage_content().parserElement(list);
            storeMessage(element);
        } else {
            updateMessage(element, messageId);
        }
        toastShown = false;
        return messageId;
    }

    @Override
    public int upload(E element, List<MContent> contentList, Object messageId) throws Exception {
        element.getMessage_content().parserElement(contentList);
        UrlConstant url = getUrl(element);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> entities = buildParams(params, element);
        T entity = buildServerEntity(element);

        // The JSON body carries this call's content list, replacing what buildServerEntity put
        // there.
        entity.content.content = contentList;

        String content = JsonUtil.getJsonString(entity);
        HttpResult responseInfo = HttpClient2.postJson(url, params, content, entities);
        int status = responseInfo.getStatusCode();
        // Negative statuses count as connection problems: each throws ConnectException, and all
        // but -2 first call onSendFailure; for example -1 marks the failure and then throws, while
        // -2 only throws.
        if (status < 0) {
            if (status != -2) {
                onSendFailure(element);
            }
            throw new ConnectException();
        }
        if (status == 200 || status == 409) {
            // accepted by the server
        } else if (status == 403 && LoochaCookie.isCampusAdmin()) {
            // A 403 for a campus admin dispatches framework event 14 and still goes on to parse
            // the reply; any other status calls onSendFailure and throws HttpException.
            AppFramework.dispatchEvent(14, new Object[0]);
        } else {
            onSendFailure(element);
            throw new HttpException(status);
        }
        String result = responseInfo.getResponseText();
        if (TextUtils.isEmpty(result)) {
            result = ServerRequest.entityToString(responseInfo.getEntity());
        }
        // A reply that parses to null skips all handling below, and upload returns -1.
        ServerEntityResponse<T> responseEntity = JsonUtil.getObject(result, getResponseClass());
        // This inherited overload runs before the null check; the override taking an int status is
        // called further down.
        handleResponse(responseEntity, status, true);
        if (responseEntity != null) {
            if (responseEntity instanceof ServerResponseSpace) {
                SpaceMessage smessage = ((ServerResponseSpace) responseEntity).spacemessage;
                if (smessage != null && !TextUtils.isEmpty(smessage.getMessageId())) {
                    element.setMessage_id(smessage.getMessageId());
                }
            }
            // A missing or non-numeric status becomes -1 and so counts as a failure.
            int statusCode = ConvertUtil.stringToInt(responseEntity.getStatus(), -1);
            element.statusCode = statusCode;
            handleResponse(statusCode, responseEntity, element);
            if (statusCode == 0) {// 成功
                // The store is updated under messageId, the key from uploadItems, not under any
                // server id just set on the element.
                updateMessage(element, messageId);
                return statusCode;
            } else {
                // A non-zero status throws with the raw status string; the element was changed in
                // memory but not stored again.
                throw new HttpRequestStatusException(responseEntity.getStatus());
            }
        }
        return -1;
    }

    protected abstract UrlConstant getUrl(E element);

    protected void onSendFailure(E element) {
    }

    protected abstract List<ParamEntity> buildParams(HashMap<String, String> params, E element) throws HttpRequestStatusException;

    protected abstract T buildServerEntity(E element);

    protected abstract Class<? extends ServerEntityResponse<T>> getResponseClass();

    @Override
    public boolean onUploadFailed(E element, Object targetId, int result, long uploadedBytes, boolean canceled) {
        super.onUploadFailed(element, targetId, result, uploadedBytes, canceled);
        // Stores the element under targetId, the key upload received, and returns true.
        storeMessageId(element, targetId);
        return true;
    }

    /**
     * Merges the server entity into the element and, when it carries user credit, dispatches
     * framework event 1 for a non-empty all_credit and hands now_credit with commos to AppDelegate
     * for a non-empty now_credit; a reply without a server entity leaves the element as it is.
     */
    protected void handleResponse(int statusCode, ServerEntityResponse<T> responseEntity, E element) {
        SpaceMessageBase serverEntity = responseEntity.getServerEntity();
        if (serverEntity != null) {
            element.parserElement(serverEntity);
            if (serverEntity.userCredit != null) {
                if (!TextUtils.isEmpty(serverEntity.userCredit.all_credit)) {
                    AppFramework.dispatchEvent(1, new Object[]{});
                }
                if (!TextUtils.isEmpty(serverEntity.userCredit.now_credit)) {
                    AppDelegate.dispatchEvent(serverEntity.userCredit.now_credit, serverEntity.userCredit.commos);
                }
            }
        }
    }

    protected abstract Class<? extends CacheElementProcessor> getProcessorClass();

    protected void storeMessage(E element) {
        CacheElementProcessor processor = (CacheElementProcessor) ProcessorFactory.getProcessor(getProcessorClass());
        processor.insertElement(element);
    }

    protected void updateMessage(E element, Object messageId) {
        CacheElementProcessor processor = (CacheElementProcessor) ProcessorFactory.getProcessor(getProcessorClass());
        processor.updateElement(element, (String) messageId);
    }

    protected void storeMessageId(E element, Object messageId) {
        // messageId must be a String, or the cast throws ClassCastException.
        String id = (String) messageId;
        CacheElementProcessor processor = (CacheElementProcessor) ProcessorFactory.getProcessor(getProcessorClass());
        processor.updateElement(element, id);
    }

    protected void broadcastUpdate(E message) {
        // The element travels as the cache_element extra of a spaceMessageUploadResultAction
        // broadcast.
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.spaceMessageUploadResultAction);
        intent.putExtra("cache_element", message);
        LoochaApplication.getInstance().sendBroadcast(intent);
    }
}
