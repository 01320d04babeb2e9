/*
 * Deletes a comment on a space post or topic. It first stops MusicService if the comment's music
 * or voice is playing under the id "uuid_comment_" plus the comment id. Status-1 topic comments
 * and status-1 space comments are then removed only through their local services and processors,
 * and the method returns. Every other comment is handed unchanged to UploadManager.sendContents,
 * including comments of other CacheComment types.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class DeleteSpaceCommentCommand implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if(intent.hasExtra("cache_element")){
            CacheComment cacheComment = (CacheComment)intent.getSerializableExtra("cache_element");
            if(cacheComment !=null){
                MessageContent messageContent = cacheComment.message_content;
                if(messageContent !=null) {
                    String currentFileId = MusicService.getInstance().getCurrentFileId();
                    // The player is matched on this built id, so comment id 42 gives
                    // "uuid_comment_42"; unlike the message handlers, no message id is compared.
                    String fileId = "uuid_comment_" + cacheComment.comment_id;

                    // Both music and voice comments are checked against MusicService only;
                    // AudioPlayer is not consulted here.
                    if (messageContent.getMusic_count() > 0 || !TextUtils.isEmpty(messageContent.voice_url)) {
                        if (TextUtils.equals(currentFileId, fileId)) {
                            MusicService.getInstance().stop();
                        }
                    }
                }
            }
            // Carries only the comment id and the related space message id, which is all the
            // status-1 branches pass on.
            Comment comment = new Comment();
            if(cacheComment!=null){
                comment.setId(cacheComment.comment_id);
                comment.relatedSpaceMessageId = cacheComment.replied_msg_id;
                if (cacheComment instanceof CacheThemeComment) {
                    // For status 1 both the comment service and the comment-list service delete
                    // the id asynchronously, and nothing is uploaded.
                    if (cacheComment.getStatus() == 1) {
                        ProcessorFactory.getProcessor(TopicCommentService.class).deleteByIdAsync(comment.getId());
                        ProcessorFactory.getProcessor(TopicCommentListService.class).deleteByIdAsync(comment.getId());
                        return;
                    }
                } else if (cacheComment instanceof CacheSpaceComment) {
                    if (cacheComment.getStatus() == 1) {
                        ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(comment);
                        ProcessorFactory.getProcessor(CommentListProcessor.class).deleteComment(comment);
                        return;
                    }
                }
                // The cached comment itself is uploaded, not the Comment built above.
                List<Object> list = new ArrayList<Object>();
                list.add(cacheComment);
                UploadManager.getInstance().sendContents(list);
            }
        }
    }


}
