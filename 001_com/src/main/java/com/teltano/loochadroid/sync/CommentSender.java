/*
 * Comment task built on CommentDeleteTask that picks the request URL and parameters from the
 * comment's space messageType, and on updateLocal saves the comment through both the sync and the
 * list processors.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.HashMap;

public class CommentSender extends CommentDeleteTask {
    @Override
    protected void addRequestParams(HashMap map, CacheComment entity) {
        putCommentParams(map, (CacheSpaceComment) entity);
    }

    @Override
    protected UrlConstant getRequestUrl(CacheComment entity) {
        return getCommentUrl((CacheSpaceComment) entity);
    }

    @Override
    public void updateLocal(Object entity) throws Exception {
        saveComment((CacheSpaceComment) entity);
    }

    protected UrlConstant getCommentUrl(CacheSpaceComment entity) {
        // Information types are checked before 2004; any other type uses the parent's
        // getRequestUrl, called through super so this override is not entered again.
        int type = ConvertUtil.stringToInt(entity.spaceInfo.messageType);
        if (CacheSpaceMessage.isInformationType(type)) {// 资讯评论
            return UrlConstant.deleteInformationComment;
        } else if (2004 == type) {
            return UrlConstant.deleteGroupSpaceComment;
        }
        return super.getRequestUrl(entity);
    }

    protected void putCommentParams(HashMap<String, String> params, CacheSpaceComment entity) {
        int type = ConvertUtil.stringToInt(entity.spaceInfo.messageType);
        // Only type 2004 gets parameters: enterprise_id is always "1" and group_id is the space
        // owner id, matching the group URL chosen above.
        if (2004 == type) {
            params.put("enterprise_id", "1");
            params.put("group_id", entity.spaceInfo.ownerId);
        }
    }

    public void saveComment(CacheSpaceComment entity) throws Exception {
        // The same comment is written to both processors, sync first and list second; an exception
        // from the first skips the second.
        ProcessorFactory.getProcessor(CommentSyncProcessor.class).saveCacheComment(entity);
        ProcessorFactory.getProcessor(CommentListProcessor.class).saveCacheComment(entity);
    }

    @Override
    public Class getEntityClass() {
        return CacheSpaceComment.class;
    }
}
