/*
 * Holds one waterfall feed card and converts it between server entities, a database row, and the
 * typed getters and predicates that list code reads. The parserElement overloads accept a
 * home-page item, a space message or a cached space record. Each one maps the source's space type
 * to a code type, then copies ids, counts, time and image. The less common attributes go into the
 * nested BufData, which is stored as a single JSON blob column. fillContentValues first parses the
 * given home-page item and then writes the same column names that fromCursor reads back, with the
 * publisher adding its own columns. Most predicates combine codeType with messageType, so both
 * must be set before any predicate is consulted. The summary text, display time and publisher view
 * are derived values cached on the card and refreshed by setTitle, setTime, the parsers and
 * fromCursor.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.CursorUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A feed card that is both a cache element built from home-page items and a server entity with a
 * string id. Equality and hashing rest on the server info id alone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheWaterfall implements CacheElement<NewHomePage>, ServerEntity<String> {

    /**
     * Sentinel strings that updateRealtimeInfo accepts in place of a count. INC_COUNT raises the
     * stored number by one and DESC_COUNT lowers it by one, instead of replacing it.
     */
    public final static String DESC_COUNT = "DESC_COUNT";//数量减1
    public final static String INC_COUNT = "INC_COUNT";//数量加1
    //是否显示首页
    public boolean isHome = false;

    /**
     * Secondary attributes of a card that have no table column of their own. fillContentValues
     * writes the whole object as UTF-8 JSON into _buf_data and fromCursor decodes it back, so a
     * field added here travels with that blob.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BufData implements Serializable {
        /**
         * Values for extraType. The initial 0 means no media kind has been chosen yet, and
         * setExtraType relies on that to let only the first kind found stick.
         */
        public final static int EXTRA_TYPE_MUSIC = 1;
        public final static int EXTRA_TYPE_VOICE = 2;
        //视频
        public final static int EXTRA_TYPE_VIDEO = 3;
        /**
         * 微视频，展示时候播放网络视频
         *
         * @see BufData#videoUrl
         */
        public final static int EXTRA_TYPE_MICRO_VIDEO = 5;
        /**
         * 红包相关信息
         */
        public final static int EXTRA_TYPE_BONUS = 6;
        private static final long serialVersionUID = 1L;

        /**
         * Holds more than activity ids. parserElement copies a home-page item's value and type-56
         * content elements here, getLiveStatusText reads it as a live status code, and
         * isSchoolTopic compares it with 23.
         */
        public String activityId;

        /**
         * Starts at 0 and is set from the attach bit mask, from content files, or by a forced
         * micro-video element. See setExtraTypeByAttach, setExtraType and forceSetExtraType.
         */
        public Integer extraType = 0;
        //PK状态
        public String pkStatus;
        //是否双人
        public String isPair;
        //双人花名
        public String pairNumber;
        //网页链接地址
        public String webLink;
        //微视频视频链接
        public String videoUrl;
        //广告的adType,(1代表手动添加，2代表系统随机)
        public String adType;
        //第三方广告的跳转链接
        public String redirect;
        //直播视频链接
        public String video;

        /**
         * 是否是GIF图片
         */
        public boolean isGif = false;

        /**
         * Maps the server attach bit mask to one media kind, testing bits 16, 15, 3, 8 and 4 in
         * that order so the first set bit wins; bit 2 separately marks a GIF. Example: attach 28
         * has bits 2, 3 and 4 set, which gives EXTRA_TYPE_VIDEO rather than music, plus isGif.
         * With none of the five bits set, extraType keeps its old value, and isGif is never
         * cleared here.
         */
        public void setExtraTypeByAttach(long attach) {
            if ((attach & (0x01L << 16)) != 0) {
                extraType = EXTRA_TYPE_BONUS;
            } else if ((attach & (0x01L << 15)) != 0) {
                extraType = EXTRA_TYPE_MICRO_VIDEO;
            } else if ((attach & (0x01L << 3)) != 0) {
                extraType = EXTRA_TYPE_VIDEO;
            } else if ((attach & (0x01L << 8)) != 0) {
                extraType = EXTRA_TYPE_VOICE;
            } else if ((attach & (0x01L << 4)) != 0) {
                extraType = EXTRA_TYPE_MUSIC;
            }
            if ((attach & (0x01L << 2)) != 0) {
                isGif = true;
            }
        }
    }

    private static final long serialVersionUID = -3923709530626433655L;
    /**
     * Page type values. getHomeType and getSubjectType choose between PAGE_TYPE_NEW and
     * PAGE_TYPE_CHOICENESS.
     */
    public static final int PAGE_TYPE_NEW = 0;
    public static final int PAGE_TYPE_CHOICENESS = 1;
    @Deprecated
    public static final int PAGE_TYPE_FILE = 2;// 通知，左边贴图和文字
    public static final int PAGE_TYPE_IMAGE = 3;
    public static final int PAGE_TYPE_MUSIC = 4;
    public static final int PAGE_TYPE_VIDEO = 5;
    public static final int PAGE_TYPE_VOICE = 6;
    public static final int PAGE_TYPE_PK = 7;
    public static final int PAGE_TYPE_YOUNG = 9;
    public static final int PAGE_TYPE_INFO_JOK = 11;// 笑料
    public static final int PAGE_TYPE_INFO_LOVE = 12;// 情感
    public static final int PAGE_TYPE_INFO_PET = 13;// 萌宠情系
    public static final int PAGE_TYPE_INFO_LEISURE = 14;// 休闲
    public static final int PAGE_TYPE_INFO_RELAX = 15;// 减肥
    public static final int PAGE_TYPE_INFO_SPORT = 16;// 健身
    public static final int PAGE_TYPE_INFO_SCIENCE = 17;// 科学
    public static final int PAGE_TYPE_INFO_FOOD = 18;// 美食
    public static final int PAGE_TYPE_INFO_NEW = 19; // 新闻
    /**
     * Shares the value 10 with the deprecated PAGE_TYPE_MAIN, so a switch cannot use both as case
     * labels.
     */
    public static final int PAGE_TYPE_ACTIVITY = 10;
    public static final int PAGE_TYPE_BOLL = 8;
    @Deprecated
    public static final int PAGE_TYPE_MAIN = 10;// 青春不老

    public static final int PAGE_TYPE_RELEVANT = -1; // 相关同学

    /**
     * 微视频文件大小限制
     */
    public static final long MICRO_VIDEO_FILE_LIMIT = 1024 * 1024;

    /**
     * Code types are assigned by the parserElement overloads from the source's space type, and the
     * is* predicates combine them with messageType.
     */
    public static final int CODE_TYPE_NEWS = 0;
    public static final int CODE_TYPE_SPACEMESSAGE = 1;
    public static final int CODE_TYPE_FUNNY_TEST = 2;
    public static final int CODE_TYPE_GROUP = 3;
    public static final int CODE_TYPE_FALL_LOVE = 4;
    public static final int CODE_TYPE_ADVERT = 5;//瀑布流广告
    /**
     * 直播
     */
    public static final int CODE_TYPE_LIVE = 6;

    //话题
    public static final int CODE_TYPE_TOPIC = 7;

    /**
     * Message types of classmate topic cards, tested by isFromSchoolmate. TYPE_FROM_NEAR_BY serves
     * at once as a space type, a code type and a message type, and isNearBy requires the last two.
     */
    public static final int TYPE_FROM_SCHOOLMATE_TOPIC = 15;//校园的话题
    public static final int TYPE_FROM_SCHOOLMATE_THEME = 17;//关注的话题
    public static final int TYPE_FROM_SCHOOLMATE_ANNONY = 18;//同学匿名热帖
    public static final int TYPE_FROM_NEAR_BY = -1027; //附近的人

    public int codeType;
    private int type;//type非0则瀑布流为我的收藏
    /**
     * Relative time text, assigned only in setTime, so it follows the last time set. It has no
     * column; fromCursor recomputes it by going through setTime.
     */
    private String dispalyTime;

    /**
     * 协同作者id（或者后台活动id）
     */
    public String ownerId;

    /**
     * 发布空间类型
     */
    @Deprecated
    public int spaceType;

    /**
     * Parsed from the server string by setTopVideo and stored in the _top column.
     */
    public Integer top;

    /**
     * Local row id from the _id column; getId turns it into the entity id string.
     */
    private Integer id;
    /**
     * Server id of the item. equals and hashCode depend on it alone.
     */
    private Long infoId;
    private Integer visitCount;

    public String duration;
    private String image;
    private Integer imageW;
    private Integer imageH;

    private String title;
    private String subTitle;


    private Integer comment;
    private Integer praised;
    private long time;
    /**
     * Server message subtype. It is read through getMessageType or compared directly with int
     * constants in the predicates.
     */
    private Integer messageType;
    /**
     * Source of the publisher fields and columns. getPublisher builds its CacheUser view from it
     * lazily, and cacheUser is reset to null wherever publisher data is reloaded so that the view
     * is rebuilt.
     */
    private CachePublisher publisher = new CachePublisher();
    private CacheUser cacheUser;
    private Integer newFlag;
    public final static int NEW_FLAG_NEW = 1; // 新内容

    /**
     * Created eagerly so the parsers can write into it. fromCursor may replace it with a decoded
     * blob.
     */
    private BufData bufData = new BufData();

    public static final int MAX_WATERFALL_TITLE_LENGTH = 50;

    private List<Integer> menuOption;

    /**
     * Image count kept as the server string. getImageCount converts it with 1 as the fallback.
     */
    public String picCount;

    public CacheWaterfall() {

    }

    /**
     * The only way to set type from outside, since setType is private.
     */
    public CacheWaterfall(int type) {
        this();
        setType(type);
    }

    /**
     * Builds a card straight from a database row. Columns absent from the cursor leave the
     * constructor defaults in place.
     */
    public CacheWaterfall(Cursor cursor) {
        this();
        fromCursor(cursor);
    }

    /**
     * Maps legacy news message types to current ones. getNewsType applies it only to news cards.
     */
    public static final SparseArray<Integer> OLD_TYPE_TO_NEW = new SparseArray<>();

    static {
        // The later puts below reuse the keys 442, 630, 470, 435 and 453, and SparseArray.put
        // replaces a key's value. So, for example, 442 ends up mapped to 56, not 12.
        OLD_TYPE_TO_NEW.put(690, 11);// 恶搞每一天
        OLD_TYPE_TO_NEW.put(610, 19);// 图片新闻
        OLD_TYPE_TO_NEW.put(442, 12);// 情感
        OLD_TYPE_TO_NEW.put(650, 12);// 情感技巧
        OLD_TYPE_TO_NEW.put(630, 12);// 男神女神
        OLD_TYPE_TO_NEW.put(660, 13);// 星座
        OLD_TYPE_TO_NEW.put(600, 13);// 萌宠
        OLD_TYPE_TO_NEW.put(620, 13);// 情系我家宝贝
        OLD_TYPE_TO_NEW.put(470, 13);// 宠物
        OLD_TYPE_TO_NEW.put(640, 13);// 卖宠物啦
        OLD_TYPE_TO_NEW.put(700, 14);// 休闲
        OLD_TYPE_TO_NEW.put(680, 15);// 减肥
        OLD_TYPE_TO_NEW.put(483, 16);// 运动健身
        OLD_TYPE_TO_NEW.put(435, 17);// 科学
        OLD_TYPE_TO_NEW.put(453, 17);// 神奇的科学
        OLD_TYPE_TO_NEW.put(710, 17);// 美容
        OLD_TYPE_TO_NEW.put(720, 18);// 美食

        OLD_TYPE_TO_NEW.put(442, 56);// 深度友情
        OLD_TYPE_TO_NEW.put(630, 56);// 恋爱月老
        OLD_TYPE_TO_NEW.put(470, 57);// 宠物萌宝
        OLD_TYPE_TO_NEW.put(435, 58);// 电子产品
        OLD_TYPE_TO_NEW.put(453, 59);// 美容时光
        OLD_TYPE_TO_NEW.put(455, 59);// 美容时光
    }

    /**
     * Returns the mapped type, or the input unchanged when it has no entry. For example, 690 gives
     * 11 and 999 gives 999.
     */
    public static int getNewsType(int oldType) {
        Integer newType = OLD_TYPE_TO_NEW.get(oldType);
        if (newType != null) {
            return newType;
        } else {
            return oldType;
        }
    }

    /**
     * 是否是旧类型的资讯
     *
     * @return
     */
    public boolean isOldMessageType() {
        // Ranges are inclusive and joined with |, which gives the same result as || because each
        // operand is a plain comparison. Example: 1500 falls in 1024 to 1714 and returns true,
        // 1800 and 5000 fall in no range and return false, and -1027 matches the near-by case.
        int type = getMessageType();
        return (type >= 0 && type <= 1001)//资讯
                | (type >= 1024 && type <= 1714)//猫窝
                | (type >= 2000 && type <= 2079)//聊群
                | (type >= 3000 && type <= 3103)//匿名问答板
                | (type >= 4000 && type <= 4002)//同学话题
                | (type >= 6000 && type <= 6402)//同学话题&pk
                | (type == TYPE_FROM_NEAR_BY);//附近的人
    }

    @Override
    public boolean equals(final Object o) {
        // Returns false whenever either info id is null, so a card without one equals no card.
        if (!(o instanceof CacheWaterfall)) {
            return false;
        }
        CacheWaterfall w = (CacheWaterfall) o;
        if (this.infoId == null || w.infoId == null) {
            return false;
        }
        // Compares the two ids through their decimal strings, which agrees with comparing the long
        // values.
        return TextUtils.equals(String.valueOf(w.infoId), String.valueOf(this.infoId));
    }

    @Override
    public int hashCode() {
        return infoId == null ? 0 : infoId.hashCode();
    }

    /**
     * Returns PAGE_TYPE_CHOICENESS when the server home-page setting is 2 and PAGE_TYPE_NEW
     * otherwise. getSubjectType returns the other of the two, so the pair always names both feeds.
     */
    public static int getHomeType() {
        int waterfallType;
        if (ServerSetting.getHomePageType() == 2) {
            waterfallType = CacheWaterfall.PAGE_TYPE_CHOICENESS;
        } else {
            waterfallType = CacheWaterfall.PAGE_TYPE_NEW;
        }
        return waterfallType;
    }

    public static int getSubjectType() {
        int waterfallType;
        if (ServerSetting.getHomePageType() == 2) {
            waterfallType = CacheWaterfall.PAGE_TYPE_NEW;
        } else {
            waterfallType = CacheWaterfall.PAGE_TYPE_CHOICENESS;
        }
        return waterfallType;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues, NewHomePage entity) {
        if (contentValues == null)
            contentValues = new ContentValues();
        // Parses the entity into this card first, so the columns written below reflect it. Passing
        // null changes nothing, and the card's current fields are written.
        parserElement(entity);
        // These column names must match the ones fromCursor reads. spaceType, menuOption, isHome,
        // subTitle and the display text have no column and do not survive a round trip.
        MessageContent.putContentValuesNotNull(contentValues, "_id", id);
        MessageContent.putContentValuesNotNull(contentValues, "_type", type);
        MessageContent.putContentValuesNotNull(contentValues, "_info_id", infoId);
        MessageContent.putContentValuesNotNull(contentValues, "_image", image);
        MessageContent.putContentValuesNotNull(contentValues, "_image_w", imageW);
        MessageContent.putContentValuesNotNull(contentValues, "_image_h", imageH);
        MessageContent.putContentValuesNotNull(contentValues, "_title", title);
        MessageContent.putContentValuesNotNull(contentValues, "_comment", comment);
        MessageContent.putContentValuesNotNull(contentValues, "_praised", praised);
        MessageContent.putContentValuesNotNull(contentValues, "_time", time);
        MessageContent.putContentValuesNotNull(contentValues, "_owner_id", ownerId);
        // The publisher adds its own columns to the same values, and its fromCursor reads them
        // back.
        publisher.fillContentValues(contentValues, null);
        MessageContent.putContentValuesNotNull(contentValues, "_code_type", codeType);
        MessageContent.putContentValuesNotNull(contentValues, "_message_type", messageType);
        MessageContent.putContentValuesNotNull(contentValues, "_new_flag", newFlag);
        MessageContent.putContentValuesNotNull(contentValues,"_image_count",picCount);
        MessageContent.putContentValuesNotNull(contentValues,"_visit_count",visitCount);
        MessageContent.putContentValuesNotNull(contentValues,"_duration",duration);
        MessageContent.putContentValuesNotNull(contentValues,"_top",top);
        if (bufData != null) {
            // The whole BufData goes into one JSON blob, the counterpart of the decoding step in
            // fromCursor.
            MessageContent.putContentValuesNotNull(contentValues, "_buf_data", JsonUtil.getJsonByte(bufData, "UTF-8"));
        }
        return contentValues;
    }

    /**
     * Fills the card from a home-page item and returns true, or returns false for null without
     * touching any field.
     */
    @Override
    public boolean parserElement(NewHomePage cacheWaterfall) {
        if (cacheWaterfall != null) {
            // The space type picks the code type: -1 gives news, 7 funny test, 5 group, 9
            // fall-in-love, 10 advert, 12 live, 0 topic, and -1027 near-by. Any other value, such
            // as 3, falls to CODE_TYPE_SPACEMESSAGE.
            int spaceType = cacheWaterfall.getSpaceType();
            this.spaceType = cacheWaterfall.getSpaceType();
            if (spaceType == -1) {
                setCodeType(CODE_TYPE_NEWS);
            } else if (spaceType == 7) {
                setCodeType(CODE_TYPE_FUNNY_TEST);
            } else if (spaceType == 5) {
                setCodeType(CODE_TYPE_GROUP);
            } else if (spaceType == 9) {
                setCodeType(CODE_TYPE_FALL_LOVE);
            } else if (spaceType == 10) {
                setCodeType(CODE_TYPE_ADVERT);//表示为 first——page
            } else if (spaceType == 12) {
                setCodeType(CODE_TYPE_LIVE);
            } else if (spaceType == 0) {
                setCodeType(CODE_TYPE_TOPIC);
            } else if (spaceType == TYPE_FROM_NEAR_BY) {
                setCodeType(TYPE_FROM_NEAR_BY);
            } else {
                setCodeType(CODE_TYPE_SPACEMESSAGE);
            }
            if (cacheWaterfall.id != null) {
                setInfoId(ConvertUtil.stringToLong(cacheWaterfall.id));
            }
            // codeType and messageType are both set before isAdvert, isLive, isPkMessage and
            // isBallMessage below, which read them. Moving these calls later would make those
            // branches test stale values.
            setMessageType(cacheWaterfall.getMessageType());
            if (cacheWaterfall.ownerId != null) {
                this.ownerId = cacheWaterfall.ownerId;
            }
            if (cacheWaterfall.value != null) {
                this.bufData.activityId = cacheWaterfall.value;
            }
            // Counts arrive as strings and are converted here. For PK cards, pc is read again
            // below as the PK status.
            setPraised(ConvertUtil.stringToInt(cacheWaterfall.pc));
            setComment(ConvertUtil.stringToInt(cacheWaterfall.cc));
            setVisitCount(ConvertUtil.stringToInt(cacheWaterfall.vc));
            setTime(cacheWaterfall.time);
            setImage(cacheWaterfall.src);
            setImageW(ConvertUtil.stringToInt(cacheWaterfall.width));
            setImageH(ConvertUtil.stringToInt(cacheWaterfall.height));

            // The item's type field is the attach bit mask, not a message type.
            bufData.setExtraTypeByAttach(cacheWaterfall.type);

            publisher.parserElement(cacheWaterfall.entity);
            // Drops the cached publisher view so getPublisher rebuilds it from the fresh data.
            cacheUser = null;
            if (cacheWaterfall.newflag != null) {
                setNewFlag(ConvertUtil.stringToInt(cacheWaterfall.newflag));
            }

            // Adverts take their title from title and keep adType and redirect. Other cards take
            // the title from m. Live cards also keep adType, which getLiveViewCountText reads as
            // the view count.
            if (this.isAdvert()) {
                this.bufData.adType = cacheWaterfall.adType;
                this.bufData.redirect = cacheWaterfall.redirect;
                this.setTitle(cacheWaterfall.title);
            } else {
                if (this.isLive()) {
                    this.bufData.adType = cacheWaterfall.adType;
                }
                this.setTitle(cacheWaterfall.m);
            }

            if (isPkMessage()) {
                this.bufData.pkStatus = cacheWaterfall.pc;
            }
            if (isBallMessage()) {
                // For ball cards the count is both the pair number and the pairing flag: "3"
                // stores isPair as "true", and "0" stores "false".
                this.bufData.pairNumber = cacheWaterfall.count;
                this.bufData.isPair = String.valueOf(ConvertUtil.stringToInt(cacheWaterfall.count) > 0);
            }
            if (cacheWaterfall.link != null) {
                this.bufData.webLink = cacheWaterfall.link;
            }

            if (cacheWaterfall.video != null) {
                this.bufData.video = cacheWaterfall.video;
            }
            if (cacheWaterfall.duration != null){
                this.setDuration(cacheWaterfall.duration);
            }
            if (cacheWaterfall.top != null){
                this.setTopVideo(cacheWaterfall.top);
            }
            // For micro videos, the playable URL is the image src with a trailing _s or the
            // configured video suffix removed. For example, "clip_s" becomes "clip". A src with
            // neither ending is used as it is.
            if (this.bufData.extraType != null && this.bufData.extraType == BufData.EXTRA_TYPE_MICRO_VIDEO) {
                String url = cacheWaterfall.src;
                if (url.endsWith("_s")) {
                    //小图，去掉后缀
                    url = url.substring(0, url.length() - 2);
                } else if (url.endsWith(ConvertUtil.getVideoSuffixUrl())) {
                    url = url.substring(0, url.length() - ConvertUtil.getVideoSuffixUrl().length());
                }
                this.bufData.videoUrl = url;
            }
            // Copied even when null, which makes getImageCount fall back to 1.
            picCount = cacheWaterfall.picCount;
            return true;
        }
        return false;
    }

    /**
     * Converts the server's top string into the boxed top field.
     */
    public  void setTopVideo(String topVideo){
        this.top = ConvertUtil.stringToInt(topVideo);
    }

    /**
     * Fills the card from a space message and returns the content parser's result. It returns
     * false when the message or its content is null. Space types 7 and 5 map as in the other
     * overloads, and every other value gives CODE_TYPE_SPACEMESSAGE.
     */
    public boolean parserElement(SpaceMessage cacheWaterfall) {
        if (cacheWaterfall != null) {
            int spaceType = ConvertUtil.stringToInt(cacheWaterfall.space_type);
            if (spaceType == 7) {
                setCodeType(CODE_TYPE_FUNNY_TEST);
            } else if (spaceType == 5) {
                setCodeType(CODE_TYPE_GROUP);
            } else {
                setCodeType(CODE_TYPE_SPACEMESSAGE);
            }
            if (cacheWaterfall.getId() != null) {
                setInfoId(ConvertUtil.stringToLong(cacheWaterfall.getId()));
            }
            if (cacheWaterfall.owner != null) {
                this.ownerId = cacheWaterfall.owner;
            }
            if (cacheWaterfall.message_type != null) {
                setMessageType(ConvertUtil.stringToInt(cacheWaterfall.message_type));
            }
            if (cacheWaterfall.realtimeInfo != null) {
                setPraised(ConvertUtil.stringToInt(cacheWaterfall.realtimeInfo.commendation_count));
                setComment(ConvertUtil.stringToInt(cacheWaterfall.realtimeInfo.comment_count));
            }
            Map<Integer, String> messageInfo = cacheWaterfall.messageInfo;
            if (messageInfo != null) {
                // In the message info map, key 1 is the PK status and key 19 the pairing flag
                // string. A missing key stores null.
                bufData.pkStatus = messageInfo.get(1);
                bufData.isPair = messageInfo.get(19);
                // A non-empty key-22 value sets the visit count.
                String visitCount = messageInfo.get(22);
                if (!TextUtils.isEmpty(visitCount)) {
                    setVisitCount(ConvertUtil.stringToInt(visitCount));
                }
            }
            Content content = cacheWaterfall.content;
            boolean mContent = false;
            if (content != null) {
                // Here the publisher fields sit directly on the content, so they are wrapped into
                // a UserEntity for the shared publisher parser.
                UserEntity publisher = new UserEntity(content.publisher, content.name, content.avatar);
                this.publisher.parserElement(publisher);
                cacheUser = null;
                if (content.time != null) {
                    setTime(ConvertUtil.stringToLong(content.time));
                }
                setNewFlag(content.flag);
                // Message type 4000 is the PK type also tested by isPkMessage, and it needs the
                // item-aware parser. That is why messageType is set above, before this check.
                if (4000 == getMessageType()) {
                    mContent = parserPkMcontent(content.content);
                } else {
                    mContent = parserMcontent(content.content);
                }
            }
            return mContent;
        }
        return false;
    }

    /**
     * Fills the card from a locally cached space record. Returns false when the record or its
     * message content is null.
     */
    public boolean parserElement(CacheSpaceBase cacheWaterfall) {
        if (cacheWaterfall != null) {
            int spaceType = cacheWaterfall.getSpace_type();
            if (spaceType == 7) {
                setCodeType(CODE_TYPE_FUNNY_TEST);
            } else if (spaceType == 5) {
                setCodeType(CODE_TYPE_GROUP);
            } else {
                setCodeType(CODE_TYPE_SPACEMESSAGE);
            }
            if (cacheWaterfall.getMessage_id() != null) {
                setInfoId(ConvertUtil.stringToLong(cacheWaterfall.getMessage_id()));
            }
            if (cacheWaterfall.getOwner_id() != null) {
                this.ownerId = cacheWaterfall.getOwner_id();
            }
            setMessageType(cacheWaterfall.getMessage_type());
            // Takes the record's publisher object itself instead of parsing into the current one,
            // so both refer to the same object afterwards.
            publisher = cacheWaterfall.getPublisher();
            cacheUser = null;
            setTime(cacheWaterfall.getCreate_time());
            if (cacheWaterfall.getMessage_content() != null) {
                return parserMcontent(cacheWaterfall.getMessage_content().getContents());
            }
        }
        return false;
    }

    /**
     * Collects the goods items of type-24 elements and has NetIconLoader expand goods tags in
     * content with them. Every element type must parse with Integer.parseInt, and list must be
     * non-null. content is null when the caller found no text element.
     */
    public static String getTextWithCustomRules(String content, List<MContent> list) {
        HashSet<GoodsItem> set = new HashSet<GoodsItem>();
        for (MContent mContent : list) {
            if (Integer.parseInt(mContent.getType()) == 24) {
                GoodsItem item = (GoodsItem) mContent.getBase();
                set.add(item);
            }
        }

        return NetIconLoader.expandGoodsTags(content, set);
    }

    /**
     * Walks the content elements once, keeping the last text (type 0) and the last title (type 12
     * or 33) seen. Returns true for any non-empty list and false for null or empty.
     */
    private boolean parserMcontent(List<MContent> list) {
        if (list != null && !list.isEmpty()) {
            String message = null;
            String title = null;
            for (MContent mContent : list) {
                switch (ConvertUtil.stringToInt(mContent.getType())) {
                    case 0:
                        message = mContent.getMessage();
                        break;
                    case 7:
                        // Type-7 elements carry a SyncFile, whose own type picks image (3), music
                        // (4), video (5) or voice (6).
                        SyncFile file = (SyncFile) mContent.getBase();
                        if (file == null) {
                            break;
                        }
                        switch (ConvertUtil.stringToInt(file.type)) {
                            case 3:
                                // Only the first image sets the cover; later images are skipped.
                                if (TextUtils.isEmpty(getImage())) {
                                    setImage(file.sub_uri);
                                    // gifFound becomes true when the metadata text contains
                                    // gifFlag, even if the flag itself is false, and then the file
                                    // name is not checked. Example: metadata with gifFlag false
                                    // and a name ending in .gif leaves isGif unchanged.
                                    boolean gifFound = false;
                                    if (!TextUtils.isEmpty(file.meta_data)) {
                                        // If the metadata fails to parse, the exception is
                                        // swallowed, the earlier size is kept, and the file-name
                                        // check below still runs.
                                        try {
                                            FileMetaData fileMetaData = JsonUtil.getObject(file.meta_data,FileMetaData.class);
                                            if (fileMetaData != null) {
                                                setImageW(fileMetaData.thumbnailWidth);
                                                setImageH(fileMetaData.thumbnailHeight);
                                                gifFound = file.meta_data.contains("gifFlag");
                                                if(gifFound && fileMetaData.gifFlag){
                                                    bufData.isGif = true;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    if(!gifFound&&file.local_uri.toLowerCase().endsWith(".gif")){
                                        bufData.isGif = true;//tip:服务器端没有gifFlag字段时使用这种方式进行判断一下是否是gif文件
                                    }
                                }
                                break;
                            case 4:
                                // setExtraType only fills an unset extraType, so the first media
                                // file decides the kind.
                                setExtraType(BufData.EXTRA_TYPE_MUSIC);
                                break;
                            case 5:
                                setExtraType(BufData.EXTRA_TYPE_VIDEO);
                                parserSyncFile(5, file);
                                break;
                            case 6:
                                setExtraType(BufData.EXTRA_TYPE_VOICE);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 12:
                        title = mContent.getMessage();
                        break;
                    case 56:
                        this.bufData.activityId = mContent.getMessage();
                        break;
                    case 40:
                        this.bufData.pairNumber = mContent.getItem();
                        break;
                    case 53:
                        this.bufData.webLink = mContent.getMessage();
                        break;
                    case 33:
                        // A test element sets cover, size and title, replacing any cover set
                        // earlier. Between this and a type-12 element, whichever comes last
                        // supplies the title.
                        TestContent testContent = (TestContent) mContent.getBase();
                        setImage(testContent.cover);
                        setImageW(testContent.width);
                        setImageH(testContent.height);
                        title = testContent.title;
                        break;
                    case 61:
                        // Unlike setExtraType, this overrides any media kind already chosen, so a
                        // type-61 element always marks a micro video.
                        forceSetExtraType(BufData.EXTRA_TYPE_MICRO_VIDEO);
                        break;
                }
            }
            // Title rule: without a web link, an explicit title wins over the expanded text; with
            // a web link, the expanded text wins. Example: title "A" and text "B" give "A"
            // normally and "B" for a web card. Either one falls back to the other when empty.
            String finalmessage = getTextWithCustomRules(message, list);
            if(TextUtils.isEmpty(bufData.webLink)){
                setTitle(TextUtils.isEmpty(title) ? finalmessage : title);
            }else {
                setTitle(TextUtils.isEmpty(finalmessage)? title : finalmessage);
            }
            return true;
        }
        return false;
    }

    /**
     * PK content: the item id of the first type-25 element selects which text and which image or
     * video file belong to the card.
     */
    private boolean parserPkMcontent(List<MContent> list) {
        if (list != null && !list.isEmpty()) {
            String itemId = null;
            String message = null;
            String title = null;

            for(MContent mContent : list) {
                // Without a type-25 element, itemId stays null and no text or cover is taken,
                // though the music, video and voice kinds are still recorded.
                if(ConvertUtil.stringToInt(mContent.getType()) == 25) {
                    itemId = mContent.getItem();
                    break;
                }
            }

            for (MContent mContent : list) {
                switch (ConvertUtil.stringToInt(mContent.getType())) {
                    case 0:
                        if(!TextUtils.isEmpty(itemId) && itemId.equals(mContent.getItem())) {
                            message = mContent.getMessage();
                        }
                        break;
                    case 7:
                        SyncFile file = (SyncFile) mContent.getBase();
                        if (file == null) {
                            break;
                        }
                        switch (ConvertUtil.stringToInt(file.type)) {
                            case 3:
                                if(!TextUtils.isEmpty(itemId) && itemId.equals(file.user_id)) {
                                    parserSyncFile(3, file);
                                }
                                break;
                            case 4:
                                setExtraType(BufData.EXTRA_TYPE_MUSIC);
                                break;
                            case 5:
                                setExtraType(BufData.EXTRA_TYPE_VIDEO);
                                if(!TextUtils.isEmpty(itemId) && itemId.equals(file.user_id)) {
                                    parserSyncFile(5, file);
                                }
                                break;
                            case 6:
                                setExtraType(BufData.EXTRA_TYPE_VOICE);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 12:
                        title = mContent.getMessage();
                        break;
                    default:
                        break;
                    }
                }
                // The title is the type-12 title when present, otherwise the expanded text of the
                // matching item.
                String txt = getTextWithCustomRules(message, list);
                setTitle(TextUtils.isEmpty(title) ? txt : title);
                return false;
        }
        return false;
    }

    /**
     * Sets the cover from a file's sub_uri and its thumbnail size, but only when no cover exists
     * yet. A metadata parse failure leaves the size unchanged.
     */
    private void parserSyncFile(int type, SyncFile file) {
        if (TextUtils.isEmpty(getImage())) {
            setImage(file.sub_uri);
            if (!TextUtils.isEmpty(file.meta_data)) {
                try {
                    FileMetaData fileMetaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                    if (fileMetaData != null) {
                        setImageW(fileMetaData.thumbnailWidth);
                        setImageH(fileMetaData.thumbnailHeight);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor == null)
            return;
        int index = cursor.getColumnIndex("_id");
        if (index != -1)
            setId(cursor.getInt(index));
        index = cursor.getColumnIndex("_type");
        if (index != -1)
            setType(cursor.getInt(index));
        index = cursor.getColumnIndex("_info_id");
        if (index != -1)
            setInfoId(cursor.getLong(index));
        index = cursor.getColumnIndex("_image");
        if (index != -1)
            setImage(cursor.getString(index));
        index = cursor.getColumnIndex("_image_w");
        if (index != -1)
            setImageW(cursor.getInt(index));
        index = cursor.getColumnIndex("_image_h");
        if (index != -1)
            setImageH(cursor.getInt(index));
        index = cursor.getColumnIndex("_title");
        if (index != -1)
            setTitle(cursor.getString(index));
        index = cursor.getColumnIndex("_comment");
        if (index != -1)
            setComment(cursor.getInt(index));
        index = cursor.getColumnIndex("_praised");
        if (index != -1)
            setPraised(cursor.getInt(index));
        index = cursor.getColumnIndex("_owner_id");
        if (index != -1)
            this.ownerId = cursor.getString(index);
        // setTime also recomputes the display text.
        index = cursor.getColumnIndex("_time");
        if (index != -1)
            setTime(cursor.getLong(index));
        index = cursor.getColumnIndex("_code_type");
        if (index != -1)
            setCodeType(cursor.getInt(index));
        index = cursor.getColumnIndex("_message_type");
        if (index != -1)
            setMessageType(cursor.getInt(index));
        index = cursor.getColumnIndex("_new_flag");
        if (index != -1)
            setNewFlag(cursor.getInt(index));
        index = cursor.getColumnIndex("_image_count");
        if ( index != -1)
            picCount = cursor.getString(index);

        index = cursor.getColumnIndex("_visit_count");
        if (index != -1)
            setVisitCount(cursor.getInt(index));
        index = cursor.getColumnIndex("_duration");
        if (index != -1)
            setDuration(cursor.getString(index));
        index = cursor.getColumnIndex("_top");
        if (index != -1)
            top = cursor.getInt(index);
        // When the blob is missing or fails to decode, the current bufData is kept.
        byte[] bufbytes = CursorUtils.getBlob(cursor, "_buf_data", null);
        if (bufbytes != null) {
            try {
                this.bufData = JsonUtil.getByteObject(bufbytes, BufData.class, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The publisher reads its own columns, then the cached view is dropped so getPublisher
        // rebuilds it.
        publisher.fromCursor(cursor);
        cacheUser = null;
    }

    @Override
    public String getId() {
        // Returns the local row id as text, or null before any row id is set.
        return id == null ? null : String.valueOf(id);
    }

    @Override
    public String getDisabled() {
        // Always reports the card as not disabled.
        return String.valueOf(false);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
    }

    public long getInfoId() {
        return ConvertUtil.returnLong(infoId);
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageW() {
        return ConvertUtil.returnInt(imageW);
    }

    public void setImageW(int imageW) {
        this.imageW = imageW;
    }

    public int getImageH() {
        return ConvertUtil.returnInt(imageH);
    }

    public void setImageH(int imageH) {
        this.imageH = imageH;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 手动瀑布流摘要
     *
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        // Empty or null input is ignored. A manual summary can only be replaced by a non-empty
        // one, or cleared through setTitle.
        if (!TextUtils.isEmpty(subTitle)) {
            this.subTitle = subTitle;
        }
    }

    /**
     * 瀑布流摘要
     *
     * @return
     */
    public String getSubTitle() {
        // Derives the summary from the title on first use: mentions are removed, whitespace is
        // stripped and trimmed, and the text is cut to 49 characters when it has 50 or more.
        // Example: a 60-character or a 50-character clean title both yield 49 characters. A null
        // title leaves the summary null, so it is tried again on the next call.
        if (this.subTitle == null) {
            this.subTitle = AtMentionUtils.removeMentions(title);
            if (this.subTitle != null) {
                this.subTitle = CommonTextUtils.stripWhitespace(this.subTitle).trim();
                if(this.subTitle.length() >= MAX_WATERFALL_TITLE_LENGTH){
                    this.subTitle = this.subTitle.substring(0,MAX_WATERFALL_TITLE_LENGTH-1);
                }
            }
        }
        return this.subTitle;
    }

    public void setTitle(String title) {
        // Clearing the summary makes getSubTitle rebuild it from the new title.
        this.title = title;
        this.subTitle = null;
    }

    public int getComment() {
        return ConvertUtil.returnInt(comment);
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setVisitCount(int visitCount){
        this.visitCount = visitCount;
    }
    private void setDuration(String duraction){
        this.duration = duraction;
    }

    public String getFormatDuration(){
        // Parses the stored duration string as a number and formats it as hours, minutes and
        // seconds through DateUtil.
        return DateUtil.formatHhMmSs(ConvertUtil.stringToLong(this.duration));
    }

    public int getVisitCount(){
        return ConvertUtil.returnInt(visitCount);
    }

    public int getPraised() {
        return ConvertUtil.returnInt(praised);
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public CacheUser getPublisher() {

        // Builds the CacheUser view once from the publisher's id, name and avatar, and reuses it
        // until a parser or fromCursor clears it.
        if (this.cacheUser == null) {
            this.cacheUser = new CacheUser(publisher.publisher_id, publisher.publisher_name, publisher.publisher_avatar);
        }
        return this.cacheUser;
    }

    public String getPublisherSchoolName() {
        // Returns an empty string when no school is set.
        return TextUtils.isEmpty(publisher.publisher_school) ? "" : publisher.publisher_school;
    }

    public long getTime() {
        return ConvertUtil.returnLong(time);
    }

    public void setTime(long time) {
        this.time = time;
        // Needs the application instance to exist, because the relative time text is built here.
        this.dispalyTime = DateUtil.formatTimeAgo(LoochaApplication.getInstance(), this.time);
    }

    public String getDisplayTime() {
        return this.dispalyTime;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getMessageType() {
        return ConvertUtil.returnInt(messageType);
    }

    public int getNewsType() {
        // Only news cards are remapped through the legacy table. For example, a news card of type
        // 690 reports 11, while other cards report their raw type.
        if (codeType == CODE_TYPE_NEWS) {
            return getNewsType(getMessageType());
        }
        return getMessageType();
    }

    public void setMessageType(int messageType) {
        this.messageType = Integer.valueOf(messageType);
    }

    public void setPublisher(CachePublisher publisher) {
        this.publisher = publisher;
    }

    public int getNewFlag() {
        return ConvertUtil.returnInt(newFlag);
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }


    private void setExtraType(int type){
        // Keeps the first kind chosen by writing only while extraType is still 0.
        if(bufData.extraType == 0){
            bufData.extraType = type;
        }
    }
    public void forceSetExtraType(int type){
        // Overwrites unconditionally; the content parser uses it for micro-video elements.
        bufData.extraType = type;
    }

    public BufData getBufData() {
        return bufData;
    }

    public void setBufData(BufData bufData) {
        this.bufData = bufData;
    }

    /**
     * 返回数据是否有效
     *
     * @return
     */
    public boolean isValid() {
        // A card needs a positive width and height. For example, 0x300 or 300x-1 is invalid.
        if (getImageW() <= 0 || getImageH() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 检查menuOption是否为空
     *
     * @return
     */
    public boolean checkMenuOption() {
        return menuOption != null && !menuOption.isEmpty();
    }

    public void setMenuOption(List<Integer> menuOption) {
        this.menuOption = menuOption;
    }

    public List<Integer> getMenuOption() {
        return this.menuOption;
    }

    public void removeOption(Integer type) {
        if (this.menuOption != null && !this.menuOption.isEmpty()) {
            // The Integer parameter selects List.remove(Object), so the first element equal to
            // type is removed, not the element at that index.
            this.menuOption.remove(type);
        }
    }


    public boolean updateRealtimeInfo(String key, int type, String commendation_count, String comment_count) {
        // Applies the update only when key parses to this card's info id, and returns whether it
        // matched. Each count string may be INC_COUNT or DESC_COUNT to step by one, a number to
        // replace the count, or empty to keep it. Example: praised 5 with INC_COUNT gives 6, and
        // "12" gives 12.
        if (ConvertUtil.stringToLong(key) == getInfoId()) {
            if (!TextUtils.isEmpty(commendation_count)) {
                if(commendation_count.equals(INC_COUNT)){
                    setPraised(getPraised()+1);
                }else  if(commendation_count.equals(DESC_COUNT)){
                    setPraised(getPraised()-1);
                }else{
                    setPraised(ConvertUtil.stringToInt(commendation_count));
                }
            }
            if (!TextUtils.isEmpty(comment_count)) {
                if(comment_count.equals(INC_COUNT)){
                    setComment(getComment()+1);
                }else  if(comment_count.equals(DESC_COUNT)){
                    setComment(getComment()-1);
                }else{
                    setComment(ConvertUtil.stringToInt(comment_count));
                }
            }
            return true;
        }
        return false;
    }

    public String getPkStatusText() {
        String text = "";
        // PK status 1, 2 and 3 select the wait_pk, pk_now and pk_over strings. Any other value,
        // including one that does not parse, yields an empty string.
        switch (ConvertUtil.stringToInt(this.bufData.pkStatus)) {
            case 1:
                text = LoochaApplication.getInstance().getString(R.string.wait_pk);
                break;
            case 2:
                text = LoochaApplication.getInstance().getString(R.string.pk_now);
                break;
            case 3:
                text = LoochaApplication.getInstance().getString(R.string.pk_over);
                break;
        }
        return text;
    }

    public String getLiveStatusText() {
        String text = "";
        // Reads activityId as the live status code. Values 1, 2, 4, 8 and 16 each select a string
        // resource, and any other value yields an empty string.
        switch (ConvertUtil.stringToInt(this.bufData.activityId)) {
            case 1://直播中
                text= LoochaApplication.getInstance().getString(R.string.str_live_playOn);
                break;
            case 2://预约
                text= LoochaApplication.getInstance().getString(R.string.str_campus_live_pre);
                break;
            case 8://重放
                text= LoochaApplication.getInstance().getString(R.string.str_campus_live_replay);
                break;
            case 4://结束
                text= LoochaApplication.getInstance().getString(R.string.str_live_finish);
                break;
            case 16://取消
                text= LoochaApplication.getInstance().getString(R.string.str_campus_live_order_cancel);
                break;
        }
        return text;
    }
    public String getLiveViewCountText() {
        // Live cards keep their view count in adType, copied there by parserElement. getCount
        // shortens it before it is formatted into the resource text.
        int adType=ConvertUtil.stringToInt(bufData.adType, 0);
        return LoochaApplication.getInstance().getString(R.string.str_waterfall_live_view, getCount(adType));
    }

    /**
     * 是否是切面图
     *
     * @return
     */
    public boolean isCutted() {
        // True when the height exceeds twice the width: 100x201 is cut, 100x200 is not.
        return getImageH() > getImageW() * 2;
    }

    /**
     * 是否是资讯
     *
     * @return
     */
    public boolean isNews() {
        return codeType == CODE_TYPE_NEWS;
    }

    /**
     * 是否是来了群话题
     *
     * @return
     */
    public boolean isFromSchoolmate() {
        // Requires the topic code type together with message type 15, 17 or 18.
        return  (codeType == CacheWaterfall.CODE_TYPE_TOPIC && this.messageType == TYPE_FROM_SCHOOLMATE_TOPIC)
                || (codeType == CacheWaterfall.CODE_TYPE_TOPIC && this.messageType == TYPE_FROM_SCHOOLMATE_THEME)
                || (codeType == CacheWaterfall.CODE_TYPE_TOPIC && this.messageType == TYPE_FROM_SCHOOLMATE_ANNONY);
    }

    public boolean isSchoolTopic(boolean isGraduate){
        // Requires the graduate flag, a topic card of message type 15, and activityId 23. An
        // activityId that does not parse counts as 1 and fails the test.
        return isGraduate
                && bufData != null
                && ConvertUtil.stringToLong(bufData.activityId, 1L) == 23
                && (codeType == CacheWaterfall.CODE_TYPE_TOPIC
                && this.messageType == TYPE_FROM_SCHOOLMATE_TOPIC);
    }

    /**
     * 是否是恋爱类型
     *
     * @return
     */
    public boolean isFallInLove() {
        // The code type comes from space type 9, paired with message type 3101.
        return codeType == CODE_TYPE_FALL_LOVE && this.messageType == 3101;
    }

    /**
     * 是否是广告
     *
     * @return
     */
    public boolean isAdvert() {
        // The code type comes from space type 10, paired with message type 3102. parserElement
        // relies on this test to pick the advert title and redirect.
        return codeType == CODE_TYPE_ADVERT && this.messageType == 3102;
    }

    /**
     * 是否是附近的人
     *
     * @return
     */
    public boolean isNearBy() {
        // The parser sets the code type to -1027 from space type -1027, and the message type must
        // match it.
        return codeType == TYPE_FROM_NEAR_BY && this.messageType == TYPE_FROM_NEAR_BY;
    }

    /**
     * 附近的人存放昵称
     *
     * @return
     */
    public String getNearByName() {
        // Near-by cards reuse ordinary fields: the name comes from the publisher, gender from
        // praised, a birth value from time, and distance from image.
        return publisher.publisher_name;
    }

    /**
     * 是否是男
     *
     * @return
     */
    public boolean isNearByMan() {
        // Only a praised value of 2 counts as not male.
        return praised != 2;
    }

    public String getNearByAge() {
        // The stored time is passed as text to the age helper, and a result of 0 or less shows as
        // empty.
        int age = DateUtil.getAgeInYears(String.valueOf(time));
        return age > 0 ? String.valueOf(age) : "";
    }


    public String getNearByDistance() {
        // Parses the image field as a number and formats it as a distance.
        return SearchFriendCommonAdapter.formatDistance(ConvertUtil.stringToDouble(image));
    }

    public String getNearBySchool() {
        return publisher != null && !TextUtils.isEmpty(publisher.publisher_school) ? publisher.publisher_school : "";
    }

    public CacheUser getNearByUser() {
        // Builds a fresh CacheUser on every call, unlike the cached view returned by getPublisher.
        return new CacheUser(publisher.publisher_id, publisher.publisher_name, publisher.publisher_avatar);
    }

    /**
     * 是否是广点通广告
     *
     * @return
     */
    public boolean isGDTAdvert() {
        // An advert card whose owner id is exactly "505".
        return codeType == CODE_TYPE_ADVERT
                && this.messageType == 3102
                && TextUtils.equals(ownerId, "505");
    }

    /**
     * 是否是阿里巴巴广告
     *
     * @return
     */
    public boolean isALBABAAdvert() {
        // An advert card whose owner id is exactly "515".
        return codeType == CODE_TYPE_ADVERT
                && this.messageType == 3102
                && TextUtils.equals(ownerId, String.valueOf(515));
    }

    /**
     * 是否是内置广告
     *
     * @return
     */
    public boolean isCollegeAdvert() {
        // Only adType 1 or 2 counts; any other value returns false.
        int adType = ConvertUtil.stringToInt(getBufData().adType);
        return adType == 2 || adType == 1;
    }

    /**
     * 是否是活动
     *
     * @return
     */
    public boolean isActivity() {
        // Message types 1707, 1712 and 2000, whatever the code type.
        return this.messageType == 1707
                || this.messageType == 1712
                || this.messageType == 2000;
    }

    /**
     * 是否是top10的活动
     *
     * @return
     */
    public boolean isToptenActivity() {
        return this.messageType == 200
                || this.messageType == 201
                //活动置顶集赞
                || this.messageType == 205;
    }

    /**
     * 是否是模版型的活动
     *
     * @return
     */
    public boolean isTemplateActivity() {
        return this.messageType == 210
                || this.messageType == 211
                || this.messageType == 212
                || this.messageType == 206;
    }


    /**
     * 是否是PK互动
     *
     * @return
     */
    public boolean isPkMessage() {
        // Message type 4000 on space or topic cards. parserElement stores pc as the PK status only
        // for these.
        return (codeType == CODE_TYPE_SPACEMESSAGE || codeType == CODE_TYPE_TOPIC)
                && 4000 == this.messageType;
    }

    /**
     * 是否是暧昧球互动
     *
     * @return
     */
    public boolean isBallMessage() {
        // Message type 14 on space or topic cards. parserElement fills pairNumber and isPair only
        // for these.
        return (codeType == CODE_TYPE_SPACEMESSAGE || codeType == CODE_TYPE_TOPIC)
                && 14 == this.messageType;
    }

    /**
     * 是否已配对
     *
     * @return
     */
    public boolean isBallPaired() {
        // Paired only when isPair reads as true and a pair number is present.
        return ConvertUtil.stringToBoolean(bufData.isPair) && !TextUtils.isEmpty(bufData.pairNumber);
    }

    /**
     * 是否是双人互动
     *
     * @return
     */
    public boolean isDoubleMessage() {
        return (codeType == CODE_TYPE_SPACEMESSAGE || codeType == CODE_TYPE_TOPIC)
                && 13 == this.messageType;
    }

    /**
     * 是否是网页链接信息
     *
     * @return
     */
    public boolean isWebMessage() {
        return !TextUtils.isEmpty(bufData.webLink);
    }

    /**
     * 是否是微视频信息
     *
     * @return
     */
    public boolean isMicroVideo() {
        // Needs both the micro-video kind and a URL, which parserElement(NewHomePage) derives from
        // the image src.
        return bufData.extraType == BufData.EXTRA_TYPE_MICRO_VIDEO && !TextUtils.isEmpty(bufData.videoUrl);
    }

    /**
     * 是否是红包信息
     *
     * @return
     */
    public boolean isBonus() {
        return bufData.extraType == BufData.EXTRA_TYPE_BONUS;
    }


    /**
     * 是否是视频
     *
     * @return
     */
    public boolean isVideo() {
        return bufData.extraType == BufData.EXTRA_TYPE_VIDEO;
    }

    /**
     * 是否是GIF图片
     *
     * @return
     */
    public boolean isGif() {
        return bufData.isGif;
    }

    /**
     * 根据messagetype判断是否是聊群换的messagetype
     *
     * @return
     */
    public boolean isGroupMessage() {
        return codeType == CODE_TYPE_GROUP
                && 2004 == this.messageType;
    }

    /**
     * 是否是话题型的瀑布流
     * 
     * @return
     */
    public boolean isTopicMessage() {
        return (codeType == CODE_TYPE_SPACEMESSAGE && 15 == this.messageType)
                || (codeType == CODE_TYPE_TOPIC && 15 == this.messageType);
    }

    /**
     * 是否是好玩的测试
     * 
     * @return
     */
    public boolean isFunnyTest() {
        return codeType == CODE_TYPE_FUNNY_TEST;
    }

    public boolean isAdmin(){
        return getPublisher().isOfficial;
    }

    /**
     * 是否是直播
     *
     * @return
     */
    public boolean isLive() {
        // The code type comes from space type 12, paired with message type 6401.
        return codeType == CODE_TYPE_LIVE && 6401 == this.messageType;
    }

    public int getImageCount()
    {
        // Falls back to 1 when no count was stored.
        return ConvertUtil.stringToInt(picCount,1);
    }

    /**
     * 获取点赞数和关注数
     *
     * @param number
     * @return
     */
    private String getCount(int number) {
        // Numbers of 10000 and up are divided and shown with one decimal, followed by a unit
        // string; smaller numbers are shown as they are. Example: 12345 becomes "1.2" plus the
        // campus_ten_thousand text, 150000000 becomes "1.5" plus campus_ten_million, and 9999
        // stays "9999".
        DecimalFormat df = new DecimalFormat(".0");
        if (number >= 100000000) {
            return df.format((float) number / 100000000) + LoochaApplication.getInstance().getResources().getString(R.string.campus_ten_million);
        } else if (number >= 10000) {
            return df.format((float) number / 10000) + LoochaApplication.getInstance().getResources().getString(R.string.campus_ten_thousand);
        } else {
            return String.valueOf(number);
        }
    }

}
