/*
 * Publishes a comment on a space message: the URL and query parameters are chosen from the
 * comment's spaceType and messageType, the reply is parsed as ServerResponseSpace, and the space
 * message it returns is written through SpaceMessageProcessor.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.HashMap;
import java.util.List;

public class SpaceCommentSender extends CommentPublishTask<CacheSpaceComment, Comment, SpaceMessage> {
    @Override
    public Class getEntityClass() {
        return CacheSpaceComment.class;
    }

    @Override
    protected UrlConstant getUrl(CacheSpaceComment comment) {
        // Checks run in order, so an information messageType wins over any spaceType; 5 is tested
        // before 4 and 7, and anything else, such as spaceType 4 with messageType 1603, uses
        // spaceComment.
        int spaceType = ConvertUtil.stringToInt(comment.spaceInfo.spaceType);
        int messageType = ConvertUtil.stringToInt(comment.spaceInfo.messageType);
        if (CacheSpaceMessage.isInformationType(messageType)) {// 资讯评论
            return UrlConstant.informationComment;
        } else if (5 == spaceType) {
            return UrlConstant.groupSpaceComment;
        } else if (4 == spaceType && 1603 != messageType) {
            return UrlConstant.groupMyspaceMessage;
        } else if (7 == spaceType) {
            return UrlConstant.testComment;
        }
        return UrlConstant.spaceComment;
    }

    @Override
    protected List<ParamEntity> buildHttpEntities(HashMap<String, String> params, CacheSpaceComment comment) {
        // Both types are parsed the same way as in getUrl, so the two methods land on matching
        // branches.
        int spaceType = ConvertUtil.stringToInt(comment.spaceInfo.spaceType);
        int messageType = ConvertUtil.stringToInt(comment.spaceInfo.messageType);
        String ownerId = comment.spaceInfo.ownerId;
        // Parameters follow getUrl's order: information comments get none, spaceType 5 gets
        // group_id and enterprise_id "1", spaceType 4 except 1603 gets group_id, and every other
        // case, spaceType 7 included, sends space_owner_id.
        if (!CacheSpaceMessage.isInformationType(messageType)) {
            if (5 == spaceType) {
                params.put("group_id", ownerId);
                params.put("enterprise_id", "1");
            } else if (4 == spaceType && 1603 != messageType) {
                params.put("group_id", ownerId);
            } else {
                params.put("space_owner_id", ownerId);
            }
        }
        // No send entities are built; only the query map is filled.
        return null;
    }

    @Override
    protected void applyServerEntity(SpaceMessage entity, CacheSpaceComment sendEntity) {
        // The answer updates the stored post in place: it comes without its counts
        // (CommentPublishTask), so the stored likes stay, which a detail showing the post reads.
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).putEntity(entity);
    }

    @Override
    protected Class getProcessorClass() {
        return CommentSyncProcessor.class;
    }

    @Override
    protected Class getResponseClass() {
        return ServerResponseSpace.class;
    }
}
