/*
 * Models a server response that carries a message's comments along with the author's profile
 * fields, vote data and reward counts. As a CollectionBase of TopicComment, it exposes one merged
 * list through getList, built lazily from the direct-reply and reply arrays. getAfter and
 * getBefore pass the base class's index and all values on as paging cursors. message_id must be
 * filled before the first getList call, because its value is copied onto each comment only at that
 * moment.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.RewardCount;
import com.teltano.loochadroid.model.server.TopicVote;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusNewComment extends CollectionBase<TopicComment> {
    public static final long serialVersionUID = 8740601662082329384L;
    /**
     * 来自一句话详情相关评论
     */
    public static final int THEME_FROM_DETAIL_RELATIVE = 5;
    /**
     * 来自单聊天记录转发
     */
    public static final int THEME_FROM_PERSONAL_MSG = 10;
    /**
     * 来自单文章或图片分享
     */
    public static final int THEME_FROM_SHARE = 11;

    /**
     * 来自H5评论
     */
    public static final int THEME_FROM_HTML = 12;
    /**
     * 来自一句话推荐列表相关评论
     */
    public static final int THEME_FROM_LIST_RELATIVE = 4;
    /**
     * 来自好友动态
     */
    public static final int THEME_FROM_FRIENDS_NEWS = 7;
    /**
     * 来自我的新消息中，"置顶"部分的评论
     */
    public static final int THEME_FROM_TOP = 6;
    /**
     * ... 来自我的新消息中，"话题"部分的评论
     */
    public static final int THEME_FROM_TOPIC_LIST = 3;
    /**
     * ... 来自我的新消息中，"吐槽"部分的评论
     */
    public static final int THEME_FROM_TUCAO_LIST = 1;
    /**
     * 来自我的新消息中，"通知"部分的评论
     */
    public static final int THEME_FROM_NOTICES = 8;
    /**
     * 来自同城消息
     */
    public static final int THEME_FROM_CITY_LIST = 2;
    /**
     * 来自用户空间
     */
    public static final int THEME_FROM_USER_SPACE = 9;

    public SpaceRealtimeInfo realtimeInfo;

    public String message_id;

    public String hasVote;//评论string  表示是否已经投票
    public List<TopicVote> voteList;//评论string 评论的附加投票
    public boolean voteSupport;

    @Override
    public String getAfter() {
        return getIndex();
    }

    @Override
    public String getBefore() {
        return getAll();
    }

    /**
     * Cache for getList. Once it is non-null, whether from an earlier call or set directly, it is
     * returned unchanged, so later edits to comments or comment_reply do not show up.
     */
    @Deprecated
    public List<TopicComment> totalComments;
    public List<TopicComment> comments; //直接回复
    public List<TopicComment> comment_reply; //层主？
    /**
     * getList does not merge this list; read it directly.
     */
    public List<TopicComment> hotComments; //热门评论

    @Override
    public List<TopicComment> getList() {
        if (totalComments == null) {
            totalComments = new ArrayList<TopicComment>();
            if (comments != null) {
                for (TopicComment comment : comments) {
                    // flag records where an entry came from: 0 for comments and 1 for
                    // comment_reply. Each entry also records message_id so it can point back to
                    // its message.
                    comment.flag = 0;//直接回复
                    comment.relatedSpaceMessageId = message_id;
                }
                // Direct replies go first, so with 2 comments and 3 replies, indices 0–1 are
                // direct and 2–4 are replies.
                totalComments.addAll(comments);
            }
            if (comment_reply != null) {
                for (TopicComment commentReply : comment_reply) {
                    commentReply.flag = 1;
                    commentReply.relatedSpaceMessageId = message_id;
                }
                totalComments.addAll(comment_reply);
            }
        }
        return totalComments;
    }

    public String constellation;
    public String gender;
    public String birthday;
    public String school;
    public String level;
    public String honoraryTitle;

    public SmallClassify smallClassify;
    public String messageType;
    public Content content;
    public RewardCount reward;
    public String tag;
}
