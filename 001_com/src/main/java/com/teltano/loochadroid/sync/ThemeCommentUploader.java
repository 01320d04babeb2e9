/*
 * Publishes a comment or reply on a theme through CommentPublishTask. uploadItems prepares the
 * local copy: it sets status -1 and stamps create_time from SntpTimeService. On the first attempt
 * it assigns a random UUID as comment_id, fills in the publisher and content and saves the
 * comment; when an id is already set it updates the stored comment instead. getUrl and
 * buildHttpEntities pick create or reply and add the anonymous flag and reply target.
 * applyServerEntity and the class getters connect the server response to local storage.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.model.server.campus.TopicMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ThemeCommentUploader extends CommentPublishTask<CacheThemeComment, TopicComment, TopicMessage> {

    @Override
    public Class getEntityClass() {
        return CacheThemeComment.class;
    }

    @Override
    public Object uploadItems(CacheThemeComment object, List<MContent> mContentList) throws Exception {
        object.setStatus(-1);
        // create_time is reset on every call, retries included.
        object.create_time = String.valueOf(SntpTimeService.getInstance().getCurrentTime());
        String objectId = object.comment_id;
        // An empty comment_id marks the first attempt. The UUID is written back to the object, so
        // later attempts take the update branch.
        if (TextUtils.isEmpty(objectId)) {
            objectId = object.comment_id = UUID.randomUUID().toString();
            User user = LoochaCookie.getLoginUser();
            // An anonymous comment ("1") is published with user id "0" but still carries the
            // logged-in user's name and avatar.
            UserEntity userEntity = new UserEntity("1".equals(object.anonymous) ? "0" : LoochaCookie.getLoochaUserId(), user.name, user.avatar);
            object.publisher.parserElement(userEntity);
            // publisher_school is set only when the publisher id is the logged-in id, which an
            // anonymous comment's "0" normally is not.
            if (TextUtils.equals(userEntity.id, LoochaCookie.getLoochaUserId())) {
                object.publisher.publisher_school = AppDelegate.getInstance().getShareUrl();
            }
            object.message_content.parserElement(mContentList);
            saveComment(object);
        } else {
            updateComment(object, objectId);
        }
        // The inherited toastShown flag is cleared on every upload attempt.
        toastShown = false;
        // Returns the local comment_id, whether it was just generated or already set.
        return objectId;
    }

    @Override
    protected UrlConstant getUrl(CacheThemeComment object) {
        // An empty repCommentId means a new comment; otherwise the request is a reply.
        return TextUtils.isEmpty(object.repCommentId) ? ApiUrlConstants.themeCommentCreate : ApiUrlConstants.themeCommentReply;
    }

    @Override
    protected List<ParamEntity> buildHttpEntities(HashMap<String, String> params, CacheThemeComment object) throws HttpRequestStatusException {
        // The reply target is sent as comment_id only for replies.
        if (!TextUtils.isEmpty(object.repCommentId)) {
            params.put("comment_id", object.repCommentId);
        }
        List<ParamEntity> listEntities = new ArrayList<ParamEntity>();
        // An empty anonymous flag defaults to "0" and is written back, so the cached comment keeps
        // that value too.
        if (TextUtils.isEmpty(object.anonymous)) {
            object.anonymous = "0";
        }

        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("anonymous");
        paramEntity.setContenBody(object.anonymous);
        listEntities.add(paramEntity);
        return listEntities;
    }

    @Override
    protected void applyServerEntity(TopicMessage message, CacheThemeComment object) {
        // With the returned message, the cached theme with that message's id is deleted through
        // ThemeService.
        ProcessorFactory.getProcessor(ThemeService.class).deleteTheme(message.getId());
    }

    @Override
    protected Class getResponseClass() {
        // The server response is parsed as ServerResponseCampusSpace, and TopicCommentService is
        // the processor class the base task uses.
        return ServerResponseCampusSpace.class;
    }

    @Override
    protected Class getProcessorClass() {
        return TopicCommentService.class;
    }
}
