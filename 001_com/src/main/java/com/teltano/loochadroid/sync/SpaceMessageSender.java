/*
 * Message task that reuses three sync hooks: updateLocal and postRequest both lead to
 * resendMessage, which forwards to the parent postRequest only for status 0, while syncRemote
 * deletes the message locally and broadcasts the change. When the parent request runs, its URL and
 * parameters come from the message type through getMessageUrl and buildMessageParams.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceMessageSender extends MessageRequestTask {

    @Override
    protected UrlConstant getRequestUrl(CacheSpaceBase entity) {
        return getMessageUrl((CacheSpaceMessage) entity);
    }

    @Override
    protected List buildEntities(HashMap params, CacheSpaceBase entity) throws HttpRequestStatusException {
        return buildMessageParams(params, (CacheSpaceMessage) entity);
    }

    @Override
    public void updateLocal(Object messageEntity) throws Exception {
        resendMessage((CacheSpaceMessage) messageEntity);
    }

    @Override
    public void postRequest(CacheSpaceBase entity) throws Exception {
        // Outside callers of postRequest pass the status check; resendMessage calls
        // super.postRequest, so it does not loop back here.
        resendMessage((CacheSpaceMessage) entity);
    }

    @Override
    public void syncRemote(Object entity) throws Exception {
        deleteMessage((CacheSpaceMessage) entity);
    }

    protected UrlConstant getMessageUrl(CacheSpaceMessage entity) {
        int messageType = entity.getMessage_type();
        // The six types 200, 201, 206, 210, 211 and 212 share deleteTelecom; 1707 and 2004 have
        // their own URLs, and any other type uses the parent's URL.
        if (201 == messageType || 200 == messageType || 210 == messageType
                || 211 == messageType || 212 == messageType || 206 == messageType) {
            return UrlConstant.deleteTelecom;
        } else if (1707 == messageType) {
            return UrlConstant.deleteCampusSpaceMessage;
        } else if (2004 == messageType) {
            return UrlConstant.deleteGroupSpaceMessage;
        }
        return super.getRequestUrl(entity);
    }

    protected List<ParamEntity> buildMessageParams(HashMap<String, String> params, CacheSpaceMessage entity) throws HttpRequestStatusException {
        int messageType = entity.getMessage_type();
        // The same six types send activity_id as a multipart entity and add nothing to the query
        // map.
        if (201 == messageType || 200 == messageType || 210 == messageType
                || 211 == messageType || 212 == messageType || 206 == messageType) {
            List<ParamEntity> entities = new ArrayList<ParamEntity>();
            ParamSendEntity activityIdParam = new ParamSendEntity();
            activityIdParam.setParaName("activity_id");
            activityIdParam.setContenBody(entity.uploadInfo.activityId);
            entities.add(activityIdParam);
            return entities;
        } else if (1707 == messageType) {
            // 1707 and 2004 fill the query map and return null, so no entities are sent; 2004 also
            // sends enterprise_id "1".
            params.put("group_id", entity.getOwner_id());
        } else if (2004 == messageType) {
            params.put("enterprise_id", "1");
            params.put("group_id", entity.getOwner_id());
        }
        return null;
    }

    public void resendMessage(CacheSpaceMessage entity) throws Exception {
        // Any other status returns without a request and without an error.
        if (entity.getStatus() == 0) {
            super.postRequest(entity);
        }
    }

    public void deleteMessage(CacheSpaceMessage entity) throws Exception {
        // The row is removed asynchronously by message id; the broadcast runs right after the
        // call, not after the delete ends.
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).deleteByIdAsync(entity.getMessage_id());
        broadcastChange(entity);
    }

    @Override
    public Class getEntityClass() {
        return CacheSpaceMessage.class;
    }
}
