/*
 * Describes a small classification with counts, display fields and ownership ids, and offers a
 * static map from an order code to a type code. The hot and subscribe constants are the 0/1 values
 * of the matching Integer fields, whose comments mark 1 as hot and as subscribed.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmallClassify extends BaseServerEntity {
    public static final int SMALLCLASSIFY_HOT_NO = 0;

    public static final int SMALLCLASSIFY_HOT_YES = 1;

    public static final int SMALLCLASSIFY_SUBSCRIBE_NO = 0;

    public static final int SMALLCLASSIFY_SUBSCRIBE_YES = 1;

    public static final int SMALLCLASSIFY_TYPE_THEME = 1;

    public static final int SMALLCLASSIFY_TYPE_INFORMATION = 2;

    public static final int SMALLCLASSIFY_TYPE_TEST = 3;

    public static final int SMALLCLASSIFY_TYPE_HOT = 4;


    /**
     * getSmallClassifyType returns only 1 to 4, never this type or the next one.
     */
    public static final int SMALLCLASSIFY_TYPE_SELF_DEFINE = 5;

    public static final int SMALLCLASSIFY_TYPE_MEME_SCHOOL = 6;
    public String name;
    /**
     * Boxed Integer and Long fields stay null when the server omits them, so unboxing them needs a
     * null check.
     */
    public Integer order;
    /**
     * 所属大分类ID用于传给服务器
     */
    @Deprecated
    public Long largeClassifyId;
    @Deprecated
    public String new_smallClassify;
    /**
     * 1代表是热门
     */
    public Integer hot;
    /**
     * 1代表已经订阅最少收藏
     */
    public Integer subscribe;

    /**
     * 主题内容个数
     */
    public Long mCount;
    /**
     * 关注的用户数量或者收藏数量
     */
    public Long sCount;
    /**
     * 公告栏的公告信息
     */
    public String announceMessage;
    /**
     * 用于区分是否是用户创建
     */
    public Integer type;
    /**
     * 小分类的头像
     */
    public String icon;
    /**
     * 小分类的描述
     */
    public String describe;
    /**
     * 小分类所对应的用户
     */
    public Long objectId;
    /**
     * 创建用户
     */
    public Integer master;
    /**
     * 模版
     */
    public Integer template;
    /**
     * 背景图
     */
    public String backGround;
    /**
     * 公告ID
     */
    public Integer announceId;
    /**
     * 活动ID
     */
    public Long activityId;
    /**
     * 新闻已查看数量 ，暂时不用
     */
    public Long vCount;
    /**
     * 新闻中最新查看的id，暂时不用
     */
    public String mIds;

    /**
     * Orders 17 and 18 map to THEME, 7 maps to TEST, and 30 to 36 plus 435, 442, 444, 453, 470 and
     * 1604 map to INFORMATION. Every other order, negatives included, maps to HOT, so order 33
     * gives 2 and order 8 gives 4.
     */
    public static int getSmallClassifyType(int order) {
        // This initial HOT value is always overwritten, since the default branch also sets it.
        int type = SMALLCLASSIFY_TYPE_HOT;
        switch (order) {
            case 17://主题
                type = SMALLCLASSIFY_TYPE_THEME;
                break;
            case 18://家教
                type = SMALLCLASSIFY_TYPE_THEME;
                break;
            case 7://测考
                type = SMALLCLASSIFY_TYPE_TEST;
                break;
            case 30://国内
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 435://头条
            case 442://娱乐
            case 444://文化
            case 453://圈子
            case 470://原创
            case 1604://八卦
                type = SMALLCLASSIFY_TYPE_INFORMATION;
                break;
            default:
                type = SMALLCLASSIFY_TYPE_HOT;
                break;
        }
        return type;
    }
}
