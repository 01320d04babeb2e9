/*
 * Abstract base for space messages mapped from server JSON, where space_type and message_type
 * arrive as decimal strings that line up with the int constants declared here. The message id sits
 * in one private field that getId, setId and setMessage read or write, and that hashCode and
 * equals use. Equality and hashing of every subclass therefore rest on that one string. The static
 * is... helpers match a pair of type strings against fixed constants by exact string equality,
 * while IsWordMessage takes a numeric type directly. Each subclass decides how its comment list of
 * type T is stored through getComments and setComments.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.HashUtil;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of making Jackson 1.x deserialization fail, so
 * server fields not declared in the class hierarchy are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class  SpaceMessageBase<T extends Comment> extends BaseServerEntity {
    private static final long serialVersionUID = 8049837368163853869L;

    /**
     * Values for space_type. The helpers compare space_type with String.valueOf of these
     * constants, so space type 0 matches only the exact string "0", not "00" or " 0".
     */
    public static final int SPACE_TYPE_SPACE = 0;
    public static final int SPACE_TYPE_GROUP = 1;
    public static final int SPACE_TYPE_ENTERPRISE = 2;
    public static final int SPACE_TYPE_ENTERPRISE_MEETING = 3;
    public static final int SPACE_TYPE_CAMPUS = 4;
    public static final int SPACE_TYPE_NORMAL_GROUP = 5;
    public static final int SPACE_TYPE_FRIEND_FRESH = 6;
    public static final int SPACE_TYPE_FUNNY_TEST = 7;
    public static final int SPACE_TYPE_SPACE_CHALLENGE = 8;
    public static final int SPACE_TYPE_FALL_LOVE = 9;
    public static final int SPACE_TYPE_ADVERT = 10;
    public static final int SPACE_TYPE_COMMUNITY = 11;
    public static final int SPACE_TYPE_LIVE = 12;
    /**
     * Negative, so it lies outside the run 0 to 12 used by the other space types.
     */
    public static final int SPACE_TYPE_NEWS = -1;//新闻

    /**
     * Has the same value 0 as SPACE_TYPE_SPACE, so a stored space_type of "0" matches both names.
     */
    public static final int SPACE_TYPE_SCHOOLMATE = 0;//同学圈作为0显示

    /**
     * isTucaoMessage accepts either of these two values, but only when space_type is
     * SPACE_TYPE_SPACE.
     */
    public static final int TYPE_THEME_REALNAME = 17;//吐槽
    public static final int TYPE_THEME_ANONYMOUS = 18;//吐槽(匿名)

    /**
     * Classification codes 0 to 2; no method in this class reads them.
     */
    public static final int CLASSIFY_NORMAL = 0;//0普通
    public static final int CLASSIFY_EXCELLENT = 1;//1精华帖
    public static final int CLASSIFY_HOT = 2;//2热帖

    /**
     * Owner flag codes 0 to 2. They are separate from the owner field, which the two-argument
     * constructor fills with a decimal number.
     */
    public static final int OWNER_FLAG_ANONYMOUS = 0;
    public static final int OWNER_FLAG_CAMPUS = 1;
    public static final int OWNER_FLAG_OTHER = 2;


    /**
     * Outer bounds 0 and 4096. Several types declared below, such as 6200 to 6302 and 6401, lie
     * above TYPE_MAX, and some are negative, so these bounds do not cover every code here.
     */
    public static final int TYPE_MIN = 0;
    public static final int TYPE_MAX = 4096;

    /**
     * Each value is a distinct power of two from 2 to 128. This class compares types only by
     * equality and switch, never by bit mask.
     */
    public static final int TYPE_GROUP_SCORES = 16;//发帖奖励提醒
    public static final int TYPE_GROUP_JOIN = 2;//加入讨论组
    public static final int TYPE_GROUP_QUIT = 4;//退出讨论组
    public static final int TYPE_GROUP_SUBJECT = 8;//讨论组主题
    public static final int TYPE_GROUP_BROADCAST = 128;//讨论组公告
    public static final int TYPE_GROUP_MESSAGE = 32;//用户发帖
    public static final int TYPE_GROUP_SHARE = 64;//获取分享奖励


    /**
     * TYPE_SPACE_PUBLIC_MIN and TYPE_SPACE_PUBLIC_MAX, 0 and 1024, bound the public space types.
     * 131 and 1000 below fall inside that range, while the challenge codes 4000 and 4001 fall
     * outside it.
     */
    public static final int TYPE_SPACE_PUBLIC_MIN = 0;//公开类型的空间消息
    public static final int TYPE_SPACE_MESSAGE = 0;
    public static final int TYPE_SPACE_STATUS = 2;
    public static final int TYPE_SPACE_IMAGE = 4;
    public static final int TYPE_SPACE_AUDIO = 5;
    public static final int TYPE_SPACE_VIDEO = 6;
    public static final int TYPE_SPACE_FILE = 7;
    public static final int TYPE_SPACE_GIFT_MESSAGE = 8;// 礼物消息
    public static final int TYPE_SPACE_CHANNEL_MESSAGE = 9;// 频道消息
    public static final int TYPE_SPACE_COURSE_PHOTO = 10;//课程照片
    /**
     * Declared out of numeric order. isPairBollMessage checks 14 and isPairDoubleMessage checks
     * 13, each together with SPACE_TYPE_SPACE.
     */
    public static final int TYPE_SPACE_BOLL_MESSAGE = 14;//哔博
    public static final int TYPE_SPACE_BREAK_MESSAGE = 13;//爆料
    public static final int TYPE_SPACE_TOPIC_MESSAGE = 15;//话题
    public static final int TYPE_SPACE_LEAVE_MESSAGE = 12;//留言墙
    public static final int TYPE_SPACE_THEME_NOTICE = 131;//系统消息申请加入群
    public static final int TYPE_SPACE_PUBLIC_MAX = 1024;//公开类型的空间消息上限
    /**
     * Equals 16 in decimal, the same value as TYPE_GROUP_SCORES, so the number alone does not tell
     * the two apart.
     */
    public static final int TYPE_SPACE_GAME_CHALLEGE = 0x10;

    public static final int TYPE_SPACE_INDIVIDUALITY_SIGNATURE = 1000;//个性签名

    public static final int TYPE_SPACE_CHALLENGE = 4000;
    public static final int TYPE_SPACE_CHALLENGE_COMMENT = 4001;


    public static final int MESSAGE_TYPE_CAMPUS_HALL = 0;//校内校外

    /**
     * Campus types run from 1600 to 1610, and the activity types further down run from 1700 to
     * 1713. 1709 and 1710 are declared ahead of 1700.
     */
    public static final int MESSAGE_TYPE_CAMPUS_STUDY_ABROAD_GUID = 1600;//出国留学指南
    public static final int MESSAGE_TYPE_CAMPUS_JOB_GUID = 1601;//职场就业指南
    public static final int MESSAGE_TYPE_CAMPUS_ANNOUNCEMENT = 1602;//站内公告
    public static final int MESSAGE_TYPE_CAMPUS_PHOTO_WALL = 1603;//照片墙
    public static final int MESSAGE_TYPE_CAMPUS_SURROUND = 1604;//周边

    public static final int MESSAGE_TYPE_CAMPUS_THINGS_INNER = 1605;//机票火车票/校内
    public static final int MESSAGE_TYPE_CAMPUS_THINGS_SURROUND = 1606;//机票火车票/周边
    public static final int MESSAGE_TYPE_CAMPUS_THINGS_CITY = 1607;//机票火车票/出国

    public static final int TYPE_CAMPUS_NEW_USER_GUIDE = 1608;//新用户导引
    public static final int TYPE_CAMPUS_MEME_ANSWER = 1609;// 表情
    public static final int TYPE_CAMPUS_MEME_GONGLVE = 1610;// 校内攻略

    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_RESULT = 1709;//优秀活动展示

    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_RESULT_NEW = 1710;//活动赛事结果

    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SPORTS = 1700;//运动赛事集锦
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_MUSIC = 1701;//音乐大赛
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_GAME = 1702;//游戏
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_CLUB = 1703;//同城同访
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_TRAVE = 1704;
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_CHAT = 1705;//酷聊族
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SHOW_SPACE = 1706;//校园个人秀
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SHOW_IMAGE = 1707;//校园图像秀
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_DETAIL = 1708;//活动详情页面
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_START_GAME = 1711;//猜拳开局
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SPOKESPERSON = 1712;//活动主持人
    public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_VOTE_DETAIL = 1713;//投票详情页面

    /**
     * Negative, unlike the 1700 to 1713 activity codes around it, so it cannot equal any of them.
     */
    public static final int LOCAL_MESSAGE_TYPE_ACTIVITY_VOTE = -11;//投票

    /**
     * Codes 30 to 36. IsWordMessage accepts all seven.
     */
    public static final int MESSAGE_TYPE_INFORMATION_HUMORS = 32;
    public static final int MESSAGE_TYPE_INFORMATION_SPORTS = 31;
    public static final int MESSAGE_TYPE_INFORMATION_ENTERTAINMENT = 30;
    public static final int MESSAGE_TYPE_INFORMATION_CONSTELLATION = 33;//星座
    public static final int MESSAGE_TYPE_INFORMATION_HOTTOPIC = 34;//热点
    public static final int MESSAGE_TYPE_INFORMATION_JOBS = 35;//工作
    public static final int MESSAGE_TYPE_INFORMATION_CAMPUS_NEWS = 36;//校园新闻


    /**
     * Codes in steps of 10 from 600 to 660. All of them lie inside the 512 to 700 range bounded by
     * TYPE_FRIEND_TREND_MIN and TYPE_FRIEND_TREND_MAX.
     */
    public static final int MESSAGE_TYPE_INFOARMTION_GAME = 600;//游戏
    public static final int MESSAGE_TYPE_INFOARMTION_HUMOR = 610;
    public static final int MESSAGE_TYPE_INFOARMTION_TRAVEL = 620;//旅行
    public static final int MESSAGE_TYPE_INFORMATION_TECHNOLOGY = 630;//科技
    public static final int MESSAGE_TYPE_INFOARMTION_WORK = 640;//工作
    public static final int MESSAGE_TYPE_INFOARMTION_SPORT_ENTERTAIMENT = 650;//体育娱乐
    public static final int MESSAGE_TYPE_INFOARMTION_LEISURE_OHTER = 660;//休闲其他


    /**
     * IsWordMessage accepts five of these codes: 435, 442, 444, 453 and 470. The rest return false
     * there.
     */
    public static final int MESSAGE_TYPE_INFORMATION_BEAUTY = 435;//美女帅哥
    public static final int MESSAGE_TYPE_INFORMATION_NOVELTY = 441;//新奇特
    public static final int MESSAGE_TYPE_INFORMATION_LIEQI = 436;//猎奇
    public static final int MESSAGE_TYPE_INFORMATION_ASHAMED = 442;//羞羞哒
    public static final int MESSAGE_TYPE_INFORMATION_MEITU = 444;//美图
    public static final int MESSAGE_TYPE_INFORMATION_PHOTOGRAPHY = 453;//摄影
    public static final int MESSAGE_TYPE_INFORMATION_HUISHENGHUIYING = 455;//惠生活
    public static final int MESSAGE_TYPE_INFORMATION_TELEVISION = 466;
    public static final int MESSAGE_TYPE_INFORMATION_CRAFTS = 465;//手工
    public static final int MESSAGE_TYPE_INFORMATION_ANIMATION = 467;//动漫
    public static final int MESSAGE_TYPE_INFORMATION_MOVIE = 468;//电影
    public static final int MESSAGE_TYPE_INFORMATION_SERIES = 469;//剧集
    public static final int MESSAGE_TYPE_INFORMATION_PET = 470;//宠物
    public static final int MESSAGE_TYPE_INFORMATION_FUNNY = 471;//搞笑
    public static final int MESSAGE_TYPE_INFORMATION_MENGWU = 472;//萌物
    public static final int MESSAGE_TYPE_INFORMATION_FOOD = 483;//美食

    /**
     * MIN and MAX bound 512 to 700. TYPE_FRIEND_UPLOAD_AVATAR shares 512 with the lower bound.
     */
    public static final int TYPE_FRIEND_TREND_MIN = 512;//同学圈类型的空间消息
    public static final int TYPE_FRIEND_UPLOAD_AVATAR = 512;//上传同学圈头像
    public static final int TYPE_FRIEND_CREATE_GROUP = 513;//群消息
    public static final int TYPE_FRIEND_TREND_MAX = 700;//同学圈类型的空间消息

    /**
     * MIN 2000 and MAX 3000 enclose 2001 to 2005 and 2072 to 2079. isGroupMessage pairs 2005 with
     * SPACE_TYPE_NORMAL_GROUP (5).
     */
    public static final int MESSAGE_TYPE_NORMAL_GROUP_MIN = 2000;//讨论组
    public static final int MESSAGE_TYPE_NORMAL_GROUP_SHARE = 2001;//分享
    public static final int MESSAGE_TYPE_NORMAL_GROUP_ANNOUNCEMENT = 2002;//公告
    public static final int MESSAGE_TYPE_NORMAL_GROUP_CURRICULUM_SCHEDULE = 2003;//课程表
    public static final int MESSAGE_TYPE_NORMAL_GROUP_MESSAGE = 2004;//帖子
    public static final int MESSAGE_TYPE_NORMAL_GROUP_CHAT = 2005;//讨论组聊天
    public static final int MESSAGE_TYPE_NORMAL_GROUP_JOIN = 2072;//加入讨论组
    public static final int MESSAGE_TYPE_NORMAL_GROUP_QUIT = 2073;//退出讨论组
    public static final int MESSAGE_TYPE_NORMAL_GROUP_DEL_GROUP = 2074;//删除讨论组
    public static final int MESSAGE_TYPE_NORMAL_GROUP_ADD_USER = 2076;//邀请用户
    public static final int MESSAGE_TYPE_NORMAL_GROUP_DEL_USER = 2077;//移除成员
    public static final int MESSAGE_TYPE_NORMAL_GROUP_EDIT_GROUP_INFO = 2078;//修改讨论组信息
    public static final int MESSAGE_TYPE_NORMAL_GROUP_MODIFY_PRIVILEGE = 2079;//更改权限
    public static final int MESSAGE_TYPE_NORMAL_GROUP_MAX = 3000;//讨论组


    public static final int MESSAGE_TYPE_ENTERPRISE_NEWS = 1090;//企业新闻
    public static final int MESSAGE_TYPE_ENTERPRISE_ANNOUNCEMENT = 1091;//企业公告
    public static final int MESSAGE_TYPE_ENTERPRISE_RULES = 1092;//企业制度

    /**
     * The admin range 1089 to 1152 contains the enterprise codes 1090 to 1092 above it.
     */
    public static final int TYPE_ENTERPRISE_ADMIN_MIN = 1089;
    public static final int TYPE_ENTERPRISE_ADMIN_MAX = 1152;

    /**
     * Same value 11 as SPACE_TYPE_COMMUNITY. The banner codes 6301 and 6302 sit just above the
     * 6200 to 6300 range declared next to them.
     */
    public static final int TYPE_COMMUNITY = 11;// 小区公告
    public static final int TYPE_COMMUNITY_BANNER = 6301;//社区广告
    public static final int TYPE_COMMUNITY_STATION_BANNER = 6302;//外巡广告
    public static final int MESSAGE_TYPE_GREEN_OLYMPIC_MIN = 6200;//绿色奥运
    public static final int TYPE_GREEN_OLYMPIC_MAX = 6300;//绿色奥运

    /**
     * These reuse the space type values 0, 2, 4, 5, 6, 7 and the bounds 0 to 1024, plus 1 for the
     * hot topic.
     */
    public static final int TYPE_ENTERPRISE_MICRO_BLOG = 0;
    public static final int TYPE_ENTERPRISE_HOT_TOPIC = 1;//热点
    public static final int TYPE_ENTERPRISE_STATUS = 2;
    public static final int TYPE_ENTERPRISE_IMAGE = 4;
    public static final int TYPE_ENTERPRISE_AUDIO = 5;
    public static final int TYPE_ENTERPRISE_VIDEO = 6;
    public static final int TYPE_ENTERPRISE_FILE = 7;
    public static final int TYPE_ENTERPRISE_PUBLIC_MIN = 0;
    public static final int TYPE_ENTERPRISE_PUBLIC_MAX = 1024;


    /**
     * With the public range ending at 1024, meeting types take 1025 to 1088 and admin types take
     * 1089 to 1152, so the three enterprise ranges are adjacent and do not overlap.
     */
    public static final int TYPE_ENTERPRISE_MEETING_MIN = 1025;
    public static final int TYPE_ENTERPRISE_MEETING = 1026;
    public static final int TYPE_ENTERPRISE_MEETING_ARRANGE = 1027;
    public static final int TYPE_ENTERPRISE_MEETING_MAX = 1088;

    public static final int TYPE_MESSAGE_FALL_IN_LOVE = 3101;
    public static final int TYPE_MESSAGE_ADVERT = 3102;//广告
    public static final int TYPE_TEST_MIN = 3001;
    /**
     * isLiveMessage checks this code against message_type.
     */
    public static final int TYPE_MESSAGE_LIVE = 6401;//直播

    /**
     * Activity codes 200 to 204 below MAX 250. The common resource codes 210 to 212 and codes 205
     * and 206 also fall under 250.
     */
    public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_PHOTO = 200;//活动-照片
    public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_MUSIC = 201;//活动-音乐
    public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_LEAVE = 202;//活动-人气留言榜
    public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_EXCEPT_TOP_TEN = 204;//活动-人气除前十留言榜
    public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_MAX = 250;//活动


    public static final int TYPE_SPACE_ALBABA = -1027;

    //公共资源
    public static final int MESSAGE_TYPE_TELECOM_COMMON_PHOTO = 210;//公共资源-照片
    public static final int MESSAGE_TYPE_TELECOM_COMMON_MUSIC = 211;//公共资源-音乐
    public static final int MESSAGE_TYPE_TELECOM_COMMON_VIDEO = 212;//公共资源-视频

    public static final int MESSAGE_TYPE_TELECOM_SING_VIDEO = 205;//红歌会-视频

    public static final int MESSAGE_TYPE_TELECOM_ORIGINAL_MUSIC = 206;//原创音乐大赛

    /**
     * Type codes are held as decimal strings. Every static helper matches them exactly, so a null
     * type makes each helper return false.
     */
    public String message_type;
    public String space_type;
    public String owner;
    public String after;
    public String before;
    /**
     * getDisabled returns this value.
     */
    public String delete;
    public String all;
    /**
     * Holds the message id. It is reached through getId, and setId or setMessage.
     */
    private String message;
    public Content content;
    public Map<Integer, String> messageInfo;
    /**
     * Starts as "1" for every instance, including ones built by either constructor, until
     * setEnterprise_id or deserialization replaces it.
     */
    public String enterprise_id = "1";
    public int status = 0;

    public SpaceRealtimeInfo realtimeInfo;//现场作战实时信息

    public SmallClassify smallClassify;

    public UserCredit userCredit;

    /**
     * Jackson creates objects through a no-argument constructor, which chains here. Id, owner and
     * type strings stay null until they are set.
     */
    public SpaceMessageBase() {

    }

    /**
     * Stores both ints as decimal strings; for example, message 42 and owner 7 give "42" and "7".
     */
    public SpaceMessageBase(int message, int owner) {
        super();
        this.message = String.valueOf(message);
        this.owner = String.valueOf(owner);
    }

    /**
     * Reports the delete field as the disabled marker.
     */
    @Override
    public String getDisabled() {
        return delete;
    }

    @Override
    public String getId() {
        return message;
    }

    /**
     * setId and setMessage write the same field. A change through either one alters hashCode and
     * equals, so an instance stored in a hash set should not have its id changed while it is in
     * the set.
     */
    @Override
    public void setId(String id) {
        this.message = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Each subclass supplies its own storage for comments of type T.
     */
    public abstract List<T> getComments();

    public abstract void setComments(List<T> comments);

    /**
     * Example: space_type "0" with message_type "14" gives true, while "0" with "13" gives false
     * because 13 is checked by isPairDoubleMessage.
     */
    public static boolean isPairBollMessage(String space_type, String message_type) {
        return String.valueOf(SPACE_TYPE_SPACE).equals(space_type) && String.valueOf(TYPE_SPACE_BOLL_MESSAGE).equals(message_type);
    }

    public static boolean isPairDoubleMessage(String space_type, String message_type) {
        return String.valueOf(SPACE_TYPE_SPACE).equals(space_type) && String.valueOf(TYPE_SPACE_BREAK_MESSAGE).equals(message_type);
    }

    /**
     * True only for space type "0" with message type "15".
     */
    public static boolean isTopicMessage(String space_type, String message_type) {
        return String.valueOf(SPACE_TYPE_SPACE).equals(space_type) && String.valueOf(TYPE_SPACE_TOPIC_MESSAGE).equals(message_type);
    }

    /**
     * True only for space type "5" with message type "2005". Other group message codes such as
     * 2004 give false.
     */
    public static boolean isGroupMessage(String space_type, String message_type) {
        return String.valueOf(SPACE_TYPE_NORMAL_GROUP).equals(space_type) && String.valueOf(MESSAGE_TYPE_NORMAL_GROUP_CHAT).equals(message_type);
    }

    /**
     * True for space type "0" with message type "17" or "18".
     */
    public static boolean isTucaoMessage(String space_type, String message_type) {
        return String.valueOf(SPACE_TYPE_SPACE).equals(space_type) &&
                (String.valueOf(TYPE_THEME_REALNAME).equals(message_type) || String.valueOf(TYPE_THEME_ANONYMOUS).equals(message_type));
    }

    /**
     * True only for space type "0" with message type "6401".
     */
    public static boolean isLiveMessage(String space_type, String message_type) {
        return String.valueOf(SPACE_TYPE_SPACE).equals(space_type) &&
                String.valueOf(TYPE_MESSAGE_LIVE).equals(message_type);
    }

    /**
     * Takes the type as an int, unlike the string helpers above. The cases fall through to a
     * single true assignment.
     */
    public static boolean IsWordMessage(int MessageType)//居于文字和照片展示的 信息
    {
        boolean flag = false;
        // A code not in the list, such as 1603, leaves flag false.
        switch (MessageType) {

            case MESSAGE_TYPE_INFORMATION_HUMORS:
            case MESSAGE_TYPE_INFORMATION_SPORTS:
            case MESSAGE_TYPE_INFORMATION_ENTERTAINMENT:

            case MESSAGE_TYPE_INFORMATION_CAMPUS_NEWS:
            case MESSAGE_TYPE_INFORMATION_JOBS:
            case MESSAGE_TYPE_INFORMATION_HOTTOPIC:
            case MESSAGE_TYPE_INFORMATION_CONSTELLATION:

            case MESSAGE_TYPE_CAMPUS_SURROUND:

            case MESSAGE_TYPE_INFORMATION_PET:
            case MESSAGE_TYPE_INFORMATION_PHOTOGRAPHY:
            case MESSAGE_TYPE_INFORMATION_ASHAMED:
            case MESSAGE_TYPE_INFORMATION_BEAUTY:
            case MESSAGE_TYPE_INFORMATION_MEITU:
                flag = true;
                break;
        }
        return flag;
    }

    /**
     * Starts from 23 and mixes in only the message id. Two instances with the same id hash alike
     * even when their other fields differ.
     */
    @Override
    public int hashCode() {
        int hash = 23;
        hash = HashUtil.appendHash(hash, message);
        return hash;
    }

    /**
     * The condition checks the instanceof test and a non-null id together, so any instance whose
     * id is null returns false. Instances of different subclasses with equal ids compare equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof SpaceMessageBase && message != null
                ? message.equals(((SpaceMessageBase) object).getId())
                : false;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void setSpace_type(String space_type) {
        this.space_type = space_type;
    }
}
