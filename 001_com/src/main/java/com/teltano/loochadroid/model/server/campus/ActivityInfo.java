/*
 * Describes one campus activity as received from the server and deserialized with Jackson, with
 * unknown properties ignored. Most values stay strings until getCacheActivityNewInfo parses the
 * ones it needs into a CacheActivityNewInfo for local caching. Praise count and verify state may
 * arrive either as their own fields or inside the otherInfo map. Their getters fall back to the
 * map and store what they find. The constants give attribute bit flags, activity types, verify
 * states, query scopes and sort orders.
 */
package com.teltano.loochadroid.model.server.campus;

import android.annotation.SuppressLint;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityInfo extends BaseContent implements ServerEntity<String>, Serializable {

    public final static String FLAG_ENABLE = "1";
    public final static String FLAG_UNABLE = "0";

    public static final int PERIOD_TYPE_RELATIVE_DAY = 1;
    public static final int PERIOD_TYPE_ABSOLUTE = 2;

    public static final int TEMPLATE_BY_SETTING              = 0;//由服务器根据各属性设定面板样式
    public static final int TEMPLATE_ONLY_DETAIL_RESULT      = 1;//只显示详情和结果
    public static final int TEMPLATE_TOP_TEN                 = 2;//10大模板，兼容之前的10大

    /**
     * Each ATTRIBUTE_ value is a single distinct bit, so several combine in the attribute field;
     * for example, a parsed attribute of 7 = 1 + 2 + 4 holds DETAIL, RESULT and COMMENTING.
     */
    public static final int ATTRIBUTE_DETAIL = 1;
    public static final int ATTRIBUTE_RESULT = 2;
    public static final int ATTRIBUTE_COMMENTING = 4;
    public static final int ATTRIBUTE_ENROLLING = 8;
    public static final int ATTRIBUTE_SUPPORTING = 16;
    public static final int ATTRIBUTE_INTERACTING = 32;
    public static final int ATTRIBUTE_ENROLLING_LIST = 64;
    public static final int ATTRIBUTE_REWARD = 128;
    public static final int ATTRIBUTE_DONATION = 256;
    public static final int ATTRIBUTE_PRAISE_RANK = 512;
    public static final int ATTRIBUTE_VIDEO_LIVE = 1024;         //视频直播
    public static final int ATTRIBUTE_SEND_RANDOM_CODE = 2048;   //获取随机码
    public static final int ATTRIBUTE_IMPORT_PLAYER = 4096;      //批量导入选手
    public static final int ATTRIBUTE_NEW_RESULT = 8192;
    public static final int ATTRIBUTE_VOTING = 16384;            //投票
    public static final int ATTRIBUTE_ENROLLING_TO_PLAYER = 32768;
    public static final int ATTRIBUTE_PLAYER_LIST = 65536;       //选手风采
    public static final int ATTRIBUTE_PLAYER_VERIFY = 131072;    //是否需要选手认证
    public static final int ATTRIBUTE_TICKET = 262144;           //彩票
    public static final int ATTRIBUTE_START_GAME=524288;         //开始比赛
    public static final int ATTRIBUTE_BEAUTY_CONTEST=1048576;  //美女大赛
    /**
     * From here values are written as shifts; 1 << 22 is 4194304 and 1 << 28 is 268435456, still
     * within int range.
     */
    public static final int ATTRIBUTE_GIFT_VOTING = 1 << 22;       //礼品投票
    public static final int ATTRIBUTE_JUDGE_ENROLL = 1 << 23;      //报名投票
    public static final int ATTRIBUTE_ORIGINAL = 1 << 28;//1级模版基础属性：图片滚动、描述、结果、详情
    public static final int ATTRIBUTE_EXTENDS_ACTIVITY = 1<<24;//使用树形存储，即子类为create_id，父类为父ID

    public static final int ATTRIBUTE_DETAIL_HTML = 1<<25;//富文本编辑器

    //活动类型
    public static final int TYPE_MIN = 0;
    public static final int TYPE_SPORTS = 0;          //体育
    public static final int TYPE_MUSIC = 1;           //音乐
    public static final int TYPE_GAME = 2;            //游戏
    public static final int TYPE_CLUB = 3;            //社团
    public static final int TYPE_TELECOM = 4;         //合作伙伴
    public static final int TYPE_CHAT = 5;            //时时互动
    public static final int TYPE_SHOW = 6;            //美女大赛
    public static final int TYPE_TOP_TEN = 207;        //十大模版
    public static final int TYPE_LEARN_PA = 208;
    public static final int TYPE_START_IMPORTANT_ACTIVITY = 200;    //  全屏活动
    public static final int TYPE_SCHOOL_BEAUTY = 209;            //校花风云榜
    public static final int TYPE_MAX = 20;

    /**
     * Held as strings so they can be compared with verifyState, which is a String.
     */
    public static final String VERIFY_STATE_UNKNOW = "0";      //0-未审批
    public static final String VERIFY_STATE_CHECK = "1";       //1-待审核
    public static final String VERIFY_STATE_SUCESS = "2";      //2-审核通过
    public static final String VERIFY_STATE_FAIL = "3";        //3-审核未通过

    //投票的开关
    public static final boolean SUPPORT_VOTING = true;
    public static final boolean NSUPPORT_VOTING = false;

    //设置查询类型
    public static final int ACTIVITY_QUERY_TYPE_SCHOOL = 0;        //学校
    public static final int ACTIVITY_QUERY_TYPE_CITY = 1;          //城市
    public static final int ACTIVITY_QUERY_TYPE_PROVINCE = 2;      //省
    public static final int ACTIVITY_QUERY_TYPE_COUNTRY = 3;       //全国

    //活动作用范围
    public static final int ACTIVITY_SCOPE_SCHOOL = 0;       //学校
    public static final int ACTIVITY_SCOPE_CITY = 1;         //城市
    public static final int ACTIVITY_SCOPE_PROVINCE = 2;     //省级

    //是否仅供校园内使用
    public static final boolean ONLY_SCHOOL = true;
    public static final boolean NONLY_SCHOOL = false;


    /**
     * Bit values 1, 2, 4, 8 and 16 can be combined; 0 means no scope distinction.
     */
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_TELECOM = 1;    //电信类型的数据
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_UNICOM = 2;    //联通类型的数据
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_MOBILE = 4;    //移动类型的数据
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_SCHOOL = 8;    //学校内的数据
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_CITY = 16;       //城市级别的数据
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_NULL = 0;      //不需要区分范围的类型

    //ActivityInfo 排行榜分组数据
    public static final int ACTIVITY_SCHOOL_GROUP_TYPE_SCHOOL = 0;    //排行榜，学校分组数据
    public static final int ACTIVITY_SCHOOL_GROUP_TYPE_CITY = 1;            //排行榜，城市内数据

    //0-按时间排序，1-按点赞排序
    public static final int ORDER_BY_TIME = 0;
    public static final int ORDER_BY_PRAISE = 1;


    public String id;
    public String group_id;
    public String name;
    public String description;
    public String type_name;
    public String template;//报名模版
    public String page_logo;
    public String home_page;
    public String logo;
    public String address;

    public int type;
    /**
     * Bit set of ATTRIBUTE_ flags held as text; getCacheActivityNewInfo parses it to a long.
     */
    public String attribute;

    public String state;
    public String time;
    public String out_time;
    public String start_time;
    public String end_time;
    /** End of the time posting is open, in ms; "0" or none means no deadline. */
    public String interacting_end;

    public String enroll_flag;
    public String result_flag;
    public String play_flag;
    public String player_verify_flag;//是否需要选手认证

    public String school_group_id;
    public String scope_flag;
    public String only_school;

    public String update_time;
    public String school_type;//活动范围，为电信，联通，移动或空

    public String enroll_to_play;
    public String community_name;
    public String community_group_id;
    public String voting;

    public String ticketcount;
    public String praise_count;
    public ActivityRealtimeInfo realtimeInfo;

    /**
     * Private and read only through getVerifyState, which may fill it from otherInfo.
     */
    private String verifyState;
    public String enterprise_id; // 是否企业活动


    public String disabled;//活动被删除，用本地传过来的

    public String needLogin;//是否需要登录才能访问
    /**
     * Created here, so it is null only if deserialization sets it to null; getPraise_count and
     * getVerifyState read it as a fallback.
     */
    public HashMap<Integer, String> otherInfo = new HashMap<Integer, String>();

    /**
     * The lint suppression concerns the HashMap with Integer keys created for otherInfo.
     */
    @SuppressLint("UseSparseArrays")
    public ActivityInfo() {
    }

    /**
     * Returns a new ActivityInfo parsed from jsonString, not this instance; any parse failure is
     * printed and yields null.
     */
    @Override
    public BaseContent parseObjectData(String jsonString) {
        BaseContent activity = null;
        try {
            activity = JsonUtil.getObject(jsonString, ActivityInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    public String getPraise_count() {
        // Falls back to otherInfo only while praise_count is null. A value that is found is stored
        // in praise_count, so later changes to the map are not seen. If the key is absent, null is
        // returned and the lookup repeats on the next call.
        if (praise_count == null && otherInfo != null) {
            // otherInfo 中键 17 为点赞数
            for (Integer key : otherInfo.keySet()) {
                if (key == 17) {
                    praise_count = otherInfo.get(key);
                    return otherInfo.get(key);

                }
            }
        }
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public String getVerifyState() {
        // Same fallback as getPraise_count, filling verifyState from the map once a value is
        // found.
        if (verifyState == null && otherInfo != null) {
            // otherInfo 中键 18 为审核状态
            for (Integer key : otherInfo.keySet()) {
                if (key == 18) {
                    verifyState = otherInfo.get(key);
                    return otherInfo.get(key);

                }
            }
        }
        return verifyState;

    }


    @Override
    public String getDisabled() {
        return disabled;
    }

    @Override
    public String getId() {
        return id;
    }


    /**
     * Copies a subset of fields into a new CacheActivityNewInfo, parsing numeric strings with
     * ConvertUtil. It reads praise_count directly, so a count that exists only in otherInfo is
     * included only if getPraise_count ran first.
     */
    public CacheActivityNewInfo getCacheActivityNewInfo() {
        CacheActivityNewInfo cacheActivityNewInfo = new CacheActivityNewInfo(0);
        cacheActivityNewInfo.id = ConvertUtil.stringToLong(id);
        cacheActivityNewInfo.groupId = ConvertUtil.stringToLong(group_id);
        cacheActivityNewInfo.name = name;
        cacheActivityNewInfo.type = type;
        cacheActivityNewInfo.typeName = type_name;
        cacheActivityNewInfo.template = ConvertUtil.stringToInt(template);
        cacheActivityNewInfo.logo = logo;
        // Parsed as a long, which holds every ATTRIBUTE_ bit defined here.
        cacheActivityNewInfo.attribute = ConvertUtil.stringToLong(attribute);
        cacheActivityNewInfo.startTime = ConvertUtil.stringToLong(start_time);
        cacheActivityNewInfo.endTime = ConvertUtil.stringToLong(end_time);
        cacheActivityNewInfo.praiseCount = ConvertUtil.stringToInt(praise_count);
        return cacheActivityNewInfo;
    }

    public String getHome_page() {
        return home_page;
    }

    public String getPlay_flag() {
        return play_flag;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommunity_group_id(String community_group_id) {
        this.community_group_id = community_group_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEnroll_flag(String enroll_flag) {
        this.enroll_flag = enroll_flag;
    }

    public void setHome_page(String home_page) {
        this.home_page = home_page;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlay_flag(String play_flag) {
        this.play_flag = play_flag;
    }

    public void setResult_flag(String result_flag) {
        this.result_flag = result_flag;
    }

    public void setScope_flag(String scope_flag) {
        this.scope_flag = scope_flag;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTicketcount(String ticketcount) {
        this.ticketcount = ticketcount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoting(String voting) {
        this.voting = voting;
    }
}
