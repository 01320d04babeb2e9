/*
 * Gathers integer type codes grouped by feature, as their comments say: PK contests (1 to 8), user
 * level and badge, quick chat, welfare draws (13 to 18), couple space (19 to 21), shared feed
 * messages (24 to 37), show votes, avatar beautifying and student profile fields (50 to 54). The
 * class keeps no state and has no methods, so only the constant values matter. Every code is
 * distinct, so any of them can serve as a map or switch key without clashing.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Codes 40 and 42 to 49 are unused, and the student block is declared out of order (54 before 52
 * and 53). When adding a code, choose by value rather than by position, since two equal codes
 * would make their entries indistinguishable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeValue {
    /*PK状态*/
    public static final int TYPE_PK_STATUS = 1;
    /*PK积分*/
    public static final int TYPE_PK_TOTAL_SCORE = 2;
    /*PK用户投票*/
    public static final int TYPE_PK_VOTE_USER_ID = 3;
    /*PK用户银币*/
    public static final int TYPE_PK_BET_USER_ID = 4;
    /*PK银币数量*/
    public static final int TYPE_PK_BET_SCORE = 5;
    /*PK创建时间*/
    public static final int TYPE_PK_CREATE_TIME = 6;
    /*PK竞赛时间*/
    public static final int TYPE_PK_COMPETE_TIME = 7;
    /*PK剩余时间*/
    public static final int TYPE_PK_REMAIN_TIME = 8;
    /*用户等级*/
    public static final int TYPE_USER_LEVEL = 9;
     /*荣誉徽章*/
    public static final int TYPE_HONORARY_TITLE = 10;
    /*快聊结束时间*/
    public static final int TYPE_PK_END_TIME = 11;
    /*快聊获得积分*/
    public static final int TYPE_RANK_MESSAGE_SCORE = 12;

    /*福利中奖后,开奖时间*/
    public static final int TYPE_ACTIVITY_LOTTERY_START_TIME = 13;
    /*福利中奖后，领取结束时间*/
    public static final int TYPE_ACTIVITY_LOTTERY_END_TIME = 14;
    /*福利有安卓的转跳链接*/
    public static final int TYPE_ACTIVITY_ANDROID_REDIRECT = 15;
     /*福利有IOS的转条链接*/
    public static final int TYPE_ACTIVITY_IOS_REDIRECT = 16;
    /*福利中奖后奖品信息点赞次数*/
    public static final int TYPE_ACTIVITY_PRAISE_COUNT = 17;
     /*标记福利中，用户是否是认证用户*/
    public static final int TYPE_ACTIVITY_VERIFY_STATE = 18;

    /*标记情侣空间表白*/
    public static final int TYPE_PAIR_COMPLETE = 19;
    /*情侣空间主人是否可以抢答*/
    public static final int TYPE_PAIR_SEIZE = 20;
    /*情侣空间答题者是否可以在抢答表白信息中发表内容*/
    public static final int TYPE_PAIR_CAN_RUSH = 21;

    /*测试数TYPE_TEST_COUNT*/
    public static final int TYPE_TEST_COUNT = 22;

     /*公聊最新浏览访问时间*/
    public static final int TYPE_MESSAGE_HOT_TIME = 23;
    /*动态中评论数量*/
    public static final int TYPE_SHARE_MESSAGE_COMMENT_COUNT = 24;
    /*动态中赞数量*/
    public static final int TYPE_SHARE_MESSAGE_COMMENDATION_COUNT = 25;
    /*动态中转发数量*/
    public static final int TYPE_SHARE_MESSAGE_SHARE_COUNT = 26;
    /*分享动态者的姓名*/
    public static final int TYPE_SHARE_MESSAGE_USER_NAME = 27;
    /*分享动态者的头像*/
    public static final int TYPE_SHARE_MESSAGE_USER_AVATAR = 28;
    /*分享动态者的ID*/
    public static final int TYPE_SHARE_MESSAGE_USER_ID = 29;
    /*驾到空间 属主 ID*/
    public static final int TYPE_SHARE_MESSAGE_OWNER_ID = 30;
    /*原信息空间ID*/
    public static final int TYPE_SHARE_MESSAGE_ORIGIN_ID = 31;
    /*原信息分享时间*/
    public static final int TYPE_SHARE_MESSAGE_TIME = 32;
    /*原信息分享作者姓名*/
    public static final int TYPE_SHARE_MESSAGE_NAME = 33;
    /*原信息分享作者头像*/
    public static final int TYPE_SHARE_MESSAGE_AVATAR = 34;
    /*原信息分享副同款*/
    public static final int TYPE_SHARE_MESSAGE_ID = 35;
    /*原信息分享副同款时的空间ID*/
    public static final int TYPE_SHARE_SPACE_TYPE = 36;
    /*原信息分享副同款时的分类ID*/
    public static final int TYPE_SHARE_MESSAGE_TYPE = 37;

    /*秀客信息投票数目*/
    public static final int TYPE_SHOW_MESSAGE_VOTE_COUNT = 38;
    /*秀客信息中投票过的用户*/
    public static final int  TYPE_SHOW_MESSAGE_VOTE_SUER_ID = 39;

    /*美化头像百分比*/
    public static final int TYPE_BEAUTY_ROUND_VALUE = 41;

    /*用户的生日*/
    public static final int TYPE_STUDENT_BIRTHDAY = 50;
    /*用户的性别*/
    public static final int TYPE_STUDENT_GENDER = 51;
    /*用户的星座*/
    public static final int TYPE_STUDENT_CONSTELLATION = 54;
    /*加油数量*/
    public static final int TYPE_GIFT_COUNT = 52;
    /*加油空间 用户信息*/
    public static final int TYPE_STUDENT_SCHOOLNAME= 53;

}
