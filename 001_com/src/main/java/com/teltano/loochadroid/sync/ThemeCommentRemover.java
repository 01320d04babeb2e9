/*
 * Deletes a theme comment by plugging into CommentDeleteTask. This class supplies the theme delete
 * URL and, in updateLocal, removes the comment by comment_id from both the topic comment service
 * and the topic comment list service. Each override casts its argument to CacheThemeComment.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class ThemeCommentRemover extends CommentDeleteTask {

    @Override
    protected UrlConstant getRequestUrl(CacheComment cacheComment) {
        // Any comment that is not a CacheThemeComment fails here with a ClassCastException.
        return getDeleteUrl((CacheThemeComment) cacheComment);
    }

    @Override
    public void updateLocal(Object object) throws Exception {
        deleteComment((CacheThemeComment) object);
    }

    @Override
    public Class getEntityClass() {
        return CacheThemeComment.class;
    }

    /**
     * Every theme comment uses the same delete URL; the argument is not read.
     */
    protected UrlConstant getDeleteUrl(CacheThemeComment object) {
        return ApiUrlConstants.themeCommentDelete;
    }

    /**
     * Removes the comment from both the single-comment store and the list store, both keyed by
     * comment_id.
     */
    public void deleteComment(CacheThemeComment object) throws Exception {
        ProcessorFactory.getProcessor(TopicCommentService.class).deleteByIdAsync(object.comment_id);
        ProcessorFactory.getProcessor(TopicCommentListService.class).deleteByIdAsync(object.comment_id);
    }
}
