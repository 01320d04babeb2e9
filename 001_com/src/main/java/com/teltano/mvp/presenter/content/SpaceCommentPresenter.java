/*
 * Sends a comment on a space entry, or on a target given by id and type, through UploadManager. It
 * reuses the base class's attachment handling and, after each pick, removal or file change, pushes
 * the new state to the CommentView2. doSend builds the comment, adds a reply line to the text when
 * replyComment is set and appends the replied friend and the chosen emojis. It then posts a scroll
 * event, starts the upload with this presenter as listener and clears the draft.
 */
package com.teltano.mvp.presenter.content;

import android.content.Context;
import android.text.TextUtils;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.mvp.presenter.CommentPresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.CommentView2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

public class SpaceCommentPresenter<C extends Context, V extends CommentView2> extends AttachmentSendPresenter<C, V> implements UploadListener, CommentPresenter<C, V> {
    /**
     * 发送评论时，所针对的活动空间实体
     */
    protected CacheSpaceBase spaceBase;
    /**
     * When set, buildComment records its comment_id and buildSendItems puts a line naming the
     * replied publisher, and its floor if any, in front of the text.
     */
    protected CacheComment replyComment;
    protected String commentTargetId;
    /**
     * Target id and type are used only when spaceBase is null.
     */
    protected int commentTargetType;

    @Override
    protected void onInitAttachments() {
        ((CommentView2) getView()).showEmotionPanel();
        ((CommentView2) getView()).showButtons(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO, CommentPanelView.PanelButton.VIDEO, CommentPanelView.PanelButton.MUSIC);
        ((CommentView2) getView()).showFunctionPanel();
    }

    @Override
    public void setSpaceBase(CacheSpaceBase spaceBase) {
        this.spaceBase = spaceBase;
    }

    @Override
    public void setCommentTarget(String targetId, int type) {
        this.commentTargetId = targetId;
        this.commentTargetType = type;
    }

    @Override
    public void setReplyComment(CacheComment replyComment) {
        this.replyComment = replyComment;

    }

    @Override
    public void notifySinglePicked(CacheFile file, boolean hasExtra) {
        // The whole list goes to the view after each change, so it redraws from attachments rather
        // than from the single file.
        super.notifySinglePicked(file, hasExtra);
        ((CommentView2) getView()).showPhotos(attachments);
    }

    @Override
    public void notifyMultiPicked(List<CacheFile> files, boolean hasExtra) {
        super.notifyMultiPicked(files, hasExtra);
        ((CommentView2) getView()).showPhotos(attachments);
    }

    @Override
    public void removeAttachment(int index) {
        super.removeAttachment(index);
        ((CommentView2) getView()).showPhotos(attachments);
    }

    @Override
    public void deliverFile(CacheFile file, int type) {
        super.deliverFile(file, type);
        ((CommentView2) getView()).onFileSubmit(file);
    }

    @Override
    public void handleFileSelected(CacheFile file) {
        super.handleFileSelected(file);
        ((CommentView2) getView()).onSyncFileSelected(file);
    }

    @Override
    public void notifyPicked(CacheFile file) {
        super.notifyPicked(file);
        ((CommentView2) getView()).onFileRetry(file);
    }

    @Override
    public void doSend(String content, Set<GoodsItem> emojis) {
        CacheComment comment = buildComment();
        // No image digest is passed, so no title item is built; emojis go after every other item.
        List<Object> sendItems = buildSendItems(null, content);
        sendItems.addAll(emojis);
        EventBus.getDefault().post("event_change_scroll_flag");
        UploadManager.getInstance().sendMessage(comment, sendItems, this);
        // The draft is cleared right after the upload is queued, which also resets sending through
        // clearPending, before any onResult arrives.
        clearPendingAndResetView();
    }

    protected CacheComment buildComment() {
        CacheSpaceComment comment;
        // spaceBase takes precedence when both it and a target id are set.
        if (spaceBase == null) {
            comment = new CacheSpaceComment(commentTargetId, commentTargetType);
        } else {
            comment = new CacheSpaceComment(spaceBase);
        }
        if (this.replyComment != null) {
            comment.repCommentId = this.replyComment.comment_id;
        }
        return comment;
    }

    @Override
    protected List<Object> buildSendItems(String imageDigest, String content) {
        ChatFriend repliedFriend = null;
        if (this.replyComment != null) {
            repliedFriend = this.replyComment.publisher.getChatFriend();
            // The description starts as a space plus the friend name; with a floor such as 3, the
            // replied_floor text for 3 is put in front of it, then the replied string wraps the
            // whole and the user's text follows.
            String description = " " + repliedFriend.friendName;
            String floor = replyComment.getFloorString();
            if (!TextUtils.isEmpty(floor)) {
                description = this.getContext().getString(R.string.replied_floor, floor) + description;
            }
            description = this.getContext().getString(R.string.replied, description);
            content = description + content;
        }
        // The base class trims the prefixed text; the ChatFriend goes after the media items and
        // before the emojis that doSend appends.
        List<Object> sendItems = super.buildSendItems(imageDigest, content);
        if (repliedFriend != null) {
            sendItems.add(repliedFriend);
        }
        return sendItems;
    }

    @Override
    public void clearPending() {
        // Adds nothing to the base reset, which also clears sending.
        super.clearPending();
    }
}
