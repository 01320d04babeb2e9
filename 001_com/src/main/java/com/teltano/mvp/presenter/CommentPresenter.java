package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.mvp.view.IView;

import java.util.Set;

/**
 * The presenter of a comment panel: what the comment answers, and sending it with its
 * attachments.
 */
public interface CommentPresenter<C extends Context, V extends IView> extends EmojiPresenter<C, V> {

    void setSpaceBase(CacheSpaceBase spaceBase);

    void setCommentTarget(String targetId, int type);

    void setReplyComment(CacheComment replyComment);

    void doSend(String content, Set<GoodsItem> emojis);
}
