/*
 * Defines a checked exception that records why a server request failed: a status code string, an
 * HTTP code and the server response object, plus a large table of integer constants for known
 * status values. The three constructors chain so the one-argument form passes a null response, and
 * only the three-argument form sets the HTTP code; otherwise it stays at ERR_UNKNOW. The getters
 * return these fields unchanged, and toString appends the status code. Apart from the default HTTP
 * code, no code in this class reads the constants, so matching a status against them is left to
 * callers.
 */
package com.teltano.loochadroid.exception;

import com.teltano.loochadroid.model.server.BaseServerResponse;

/**
 * Extending Exception makes this a checked exception, so any method that throws it must declare or
 * catch it. Each constructor calls the no-argument super(), so getMessage() returns null and all
 * detail lives in the fields below.
 */
public class HttpRequestStatusException extends Exception {
    /**
     * Starts at ERR_UNKNOW (-1), and only the three-argument constructor overwrites it, so the
     * two- and one-argument forms report -1 from getHttpCode().
     */
    private int httpCode=ERR_UNKNOW;
    /**
     * The empty default is always replaced by a constructor argument, which may itself be null;
     * string concatenation in toString then prints "status code = null".
     */
    private String statusCode = "";
    /**
     * Null when built through the one-argument constructor, so callers of getServerResponse() must
     * handle that case.
     */
    private BaseServerResponse serverResponse;
    /**
     * The outcome codes 0 and 1 and the negative codes below share one int space with the positive
     * server codes further down.
     */
    public static final int OPERATION_SUCCESS = 0;
    public static final int OPERATION_FAIL = 1;
    public static final int ERR_NEED_MOBILE = -2;
    public static final int ERR_OTHER = -3;
    public static final int ERR_UNKNOW = -1;
    /**
     * These two values lie below every other constant in this class, so they cannot be confused
     * with any server code listed here.
     */
    public static final int FILE_NOT_FOUND_EXCEPTION = -10001;
    public static final int SERVER_EMPTY_RESPONSE = -10000;

    public static final int ERR_RE_CODE_START = 200;

    public static final int ERR_ITEM_NOT_FOUND = 2;
    public static final int ERR_ITEM_EXISTS = 3;
    public static final int ERR_ILLEGAL_PARAMTER = 6;
    public static final int ERR_LIMIT_TOO_LOW = 8;

    /** server internel error */
    public static final int FATAL_SERVER_ERROR = 11;
    public static final int ERR_MESSAGE_NOT_FOUND = 19;
    /**
     * 空间发布的留言被屏蔽了
     */
    public static final int ERR_NO_PERMISSION_TO_POST = 23;

    /**
     * 新版本验证出错，需要登录信息没有提交过来,请重新登录
     */
    public static final int ERR_AUTH_TOKEN_LOST = 451;
    /**
     * 个人账号-该帐号不存在
     */
    public static final int ERR_ACCOUNT_NOT_EXISTS = 455;
    public static final int ERR_ACCOUNT_EXISTS = 457;
    /**
     * 操作失败，未检测到该用户资料，请重新登录
     */
    public static final int ERR_ACTIVITY_USER_NOT_FOUND = 65;
    /**
     * Constants here are not in numeric order and some values repeat; check for an existing
     * constant with the same value before adding one, since two equal values cannot both be case
     * labels in one switch.
     */
    public static final int ERR_ACTIVITY_NOT_FOUND = 59;
    /**
     * ACTIVITY_END further down also has the value 56, so a status of 56 matches both names.
     */
    public static final int ERR_ITEM_DELETED = 56;
    public static final int ERR_SPACE_CANT_BEEN_SHARE_BY_SELF = 62;
    public static final int ERR_SPACE_NOT_OPEN = 61;
    public static final int ERR_RELATION_COUNT_OUT = 58;
    /**
     * ERR_GRAB_TICKET_TIME_NOT_BEGIN and ERR_GRAB_TICKET_TIME_ALREADY_END below reuse 72 and 73,
     * so a status of 72 or 73 matches two names each.
     */
    public static final int ERR_ACTIVITY_LOTTERY_TIME_NOT_START = 72;
    public static final int ERR_ACTIVITY_LOTTERY_TIME_OUT  = 73;
    public static final int ERR_ACTIVITY_PARTICIPANT_UNVOIED_TODAY = 74;
    public static final int ERR_ACTIVITY_PARTICIPANT_HAD_VOIED_TODAY = 75;
    public static final int ERR_NO_TICKET_TO_VOTE = 67;
    public static final int ERR_VOTE_FINISHED = 68;

    public static final int ERR_CREDIT_NOT_ENOUGH  = 96;
    public static final int ERR_SYNCHRONOUS_CREDIT = 98;

    public static final int ERR_GRAB_TICKET_TIME_NOT_BEGIN = 72;
    public static final int ERR_GRAB_TICKET_TIME_ALREADY_END = 73;

    /**
     * broadcast
     */
    public static final int ERR_INVALID_VERSION = 52;
    public static final int ERR_SCHOOL_NOT_FOUND = 53;
    public static final int ERR_SPACE_ALREADY_SHARE = 63;

    /**
     * 个人空间 点赞
     */
    public static final int ERR_PERSONAL_SPACE_ALREADY_PRAISED = 64;

    /**
     * 登录信用
     */
    // 信用不足
    public static final int ERR_ADD_CREDIT_SUM_NOT_ENOUGH = 251;
    // 等级最高
    public static final int ERR_THE_HIGHEST_LEVEL = 253;

    // 没有这次类型礼袋
    public static final int ERR_NOT_HAVA_THE_TYPE_CHEST = 254;

    // 用户所要领取的礼物己领取过
    public static final int ERR_USER_HAVA_THE_COMMODITY = 255;

    /**
     * Together with 995 to 997 further down, these fill the consecutive range 992 to 997.
     */
    public static final int ERR_TOAST_INFO = 994;//普通的文字Toast
    public static final int ERR_JUMP_INFO = 992;//普通的文字Toast以及跳转
    public static final int ERR_DIALOG_INFO = 993;//附带回调按钮并且不可取消的Dialog

    public static final int ERR_GIFT_MONEY = 93017;

    //query gift
    public static final int ERR_GIFT_NOT_EXIST = 93016;

    public static final int ERR_NOT_THEME_MANAGER = 83012;
    /**
     * 消息接受不到挂机
     */
    public static final int ERR_THE_MESSAGE_NOT_RECEIVE_CREDIT = 256;

    public static final int ERR_CONNECTION_SERVER_UPDATE = 997;//服务器升级
    public static final int ERR_SINGLE_ACCOUNT_LOGIN = 996;//单点登录
    public static final int ERR_VERSION_UPDATE = 995;//版本更新

    /**
     * 直播间礼物个数超过最大限制
     * */
    public static final int ERR_EXCEED_MAX_LIMIT = 265;
    public static final int ERR_CLIENT_VERSION_INVALIDATE = 273;

    public static final int ERR_GIFT_TOO_MANY = 259;

    /**
     * Codes from 93001 upward are spread across this class; see also ERR_GIFT_MONEY,
     * ERR_GIFT_NOT_EXIST, the ERR_VEDIO_ROOM_ constants and ERR_VIDEO_ANCHOR_GOLD_NOT_ENOUGH when
     * adding one.
     */
    public static final int ERR_CREDIT_PAY_OUT_OF_COUNT = 93029;//次数奖励超过限制
    public static final int ERR_LIVE_APPLY_CARD_FAIL = 93001;     //直播申请:提交身份证号码和真实生活照失败；
    public static final int ERR_LIVE_APPLY_PHOTO_FAIL = 93002;     //直播申请:设置主播直播间封面照片失败；
    public static final int ERR_LIVE_APPLY_VIDEO_FAIL = 93003;     //直播申请:	提交直播视频录制地址失败；
    public static final int ERR_LIVE_APPLY_AUDITING  = 93004;
    public static final int ERR_LIVE_APPLY_FINISH  = 93005; //您已是公司主播。

    /*
     * 微信绑定错误码
     * */
    public static final int ERR_WIFI_BIND_BY_DEVICES = 62205;  //当前设备已经绑定过微信了，不可以再绑定微信
    /**
     * The two 622xx codes are declared in descending order, and no other constant here falls in
     * that range.
     */
    public static final int ERR_WIFI_BIND_BY_PWD = 62204;    //密码错误

    //公会
    public static final int GROUP_ERR_BASE = 100;       //公会错误基础code
    /**
     * Each group code is GROUP_ERR_BASE plus an offset, so these evaluate to 102, 103, 107 and
     * 109; changing the base shifts all four together. The sums are still compile-time constants
     * and can be used as switch labels.
     */
    public static final int GROUP_ERR_CREATE_GROUP_CNT_LIMIT = GROUP_ERR_BASE + 2;  //用户创建的公会数超过了限制
    public static final int GROUP_ERR_OWNER_QUIT_GROUP = GROUP_ERR_BASE + 3;  //会长不能退出公会
    public static final int GROUP_ERR_MEMBER_CNT_LIMIT = GROUP_ERR_BASE + 7;  //公会成员数超过了限制
    public static final int GROUP_ERR_LEVEL_NOT_ENOUGH = GROUP_ERR_BASE + 9;  //公会等级不足

    public static final int ILLEGE_NAME = 1002;
    public static final int ERROR_NOT_MEMBER = 3000;
    public static final int ERROR_GROUP_VALID = 3002;


    /**
     * 热点验证码
     */
    public static final int ERR_VERIFY_FAILED = 4;//验证码出错了

    /**
     * 红包
     */
    public static final int ERROR_BONUS_OUTTIME = 90000;
    /**
     * The codes in this group run 90000 to 90003, then 90006 and 90011; no constant here uses
     * 90004, 90005 or 90007 to 90010.
     */
    public static final int ERROR_BONUS_FINISH = 90001;
    public static final int ERROR_BONUS_GRAB_SELF = 90002;
    public static final int ERROR_BONUS_ALREADY = 90003;
    public static final int ERROR_BONUS_OPEN_RETRY = 90006;
    public static final int ERROR_BONUS_GIVE_UP = 90011;

    /**
     * server code
     */
    public static final int STATUSCODE_USER_HAS_EXIST = 2000;//已经注册的用户
    public static final int STATUSCODE_USER_NOT_EXIST = 2001;//没有注册的用户
    public static final int STATUSCODE_FREQUENCY_ERROR = 2002;//获取验证码频繁
    public static final int STATUSCODE_INVALIDATE_CODE = 2003;//验证码错误
    public static final int STATUSCODE_INVALIDATE_EXPIRE = 2004;//验证码过期
    public static final int STATUSCODE_INVALIDATE_PASSWORD = 2005;//密码错误,两个或者两次输入不匹配

    /**
     * 请从设置菜单里查询帐号停用原因！
     */
    public static final int ERR_USER_ACCOUNT_ERROR = 452;
    public static final int ERR_VEDIO_ROOM_USER_NOT_CHAT = 93011;
    public static final int ERR_VEDIO_ROOM_USER_LEAVE = 93013;
    public static final int ERR_VEDIO_ROOM_NOT_EXIST = 93015;

    public static final int ERROR_FRIEND_DELETE= 25103;

    /**
     * 绑定手机号码时当前用户名已有账号
     */
    public static final int ERR_BIND_USER_ACCOUNT_EXISTS = 453;

    /**
     * 您的网络环境不对，无法参加活动
     *
     */
    public static final int ERR_CAN_NOT_ENTER_ACTIVITY_CONDITION_NOT_MATCH = 459;

    /**
     * 对不起，活动新数据模板不存在！
     */
    public static final int ERROR_ACTIVITY_TEMPLATE_NOT_EXIST = 3516;

    /**
     *你参加了这个活动， 请先报名都才能评淡
     */
    public static final int ERROR_JUDGE_ENROLL_FIRST = 3506;

    /**
     * 已经是好友
     */
    public static final int ERROR_ALREADY_FRIEND = 4012;
    /**
     * 不是好友
     */
    public static final int ERROR_NOT_FRIEND = 4003;

    /**
     *对不起，您还不符合参加该活动的条件！
     */
    public static final int ERROR_NOT_ACTIVITY_PLAYER = 70002;



    /**
     *对不起，没有找到合适的活动新数据模板！
     */

    public static final int ERROR_ACTIVITY_TEMPLATE_UN_EXIST = 70001;

    /**
     * 单次消耗的资源币大于200时的密码输入操作提示语
     */
    public static final int ERR_WALLET_USER_PASSWORD = 84001;
    /**
     * 身份证非默认身份验证失败
     */
    public static final int ERR_WALLET_NOT_DEFAULT = 84003;
    /**
     * 一个自然月内重置次数已达限制
     */
    public static final int ERR_WALLET_RESET_PASSPORT = 84004;
    /**
     * 原密码与新密码相同，请重新输入
     */
    public static final int ERR_WALLET_USER_SAME_PAYPWD = 84005;

    /**
     * 当前不能进行支付操作，详情请联系客服
     */
    public static final int ERR_WALLET_USER_PAYPWD = 84006;
    /**
     * 短信验证码错误
     */
    public static final int ERR_WALLET_VALIDATE_CODE = 84007;
    /**
     * 支付密码验证码有效时效验证
     */
    public static final int ERR_WALLET_VALIDATE_PAYPWD_TIME = 84008;
    /**
     * 账户余额不足
     */
    public static final int ERR_WALLET_MONEY_NOT_ENOUGH = 84009;
    /**
     * 实名用户不在收款人范围内
     */
    public static final int ERR_WALLET_PREORDER = 84010;
    /**
     * 验签验证失败
     */
    public static final int ERR_WALLET_ORDER_SIGN = 84012;


    /**
     * 商城错误码
     */
    public static final int ERR_MALL_ORDER_BEEN_REFUSE = 91029;
    /**
     * The mall codes 91020, 91029 and 91031 to 91033 are declared out of numeric order, so scan
     * the whole group before picking a new value.
     */
    public static final int ERR_MALL_ORDER_OUT_OF_DATE = 91020;
    public static final int ERR_MALL_PRODUCT_UPDATE_STORE_FAILED = 91033;
    public static final int ERR_MALL_PRODUCT_STORE_NOT_ENOUGH = 91031;
    public static final int ERR_MALL_ORDER_NOT_VALID = 91032;//请勿在短时间内重复下单

    /**
     * 视频直播错误码
     */
    public static final int ERR_VIDEO_ANCHOR_GOLD_NOT_ENOUGH = 93031;//主播能量值不足


    /**
     * Values 464 to 468 form one consecutive run across these two groups, and 469 and 470 below
     * continue it.
     */
    public static final int ACTIVITY_IMPORTANT_VOTE_ENTERED_VERIFY_PADDING = 464;
    public static final int ACTIVITY_IMPORTANT_VOTE_ENTERED_VERIFY_ACCEPT = 465;
    public static final int ACTIVITY_IMPORTANT_VOTE_ENTERED_VERIFY_REJECT = 466;

    /**
     * 社团/ 活动 重要程度 调研问卷
     */
    public static final int ACTIVITY_IMPORTANT_VOTE_HAS_VOTE_THE_USER = 467;
    public static final int ACTIVITY_IMPORTANT_VOTE_CAN_NOT_QUIT = 468;





    public static final int ACTIVITY_TICKET_ALREADY = 446;
    public static final int ACTIVITY_END = 56;

    public static final int USER_BIND_MOBILE_HAS_BEEN_ACCOUNT = 469;
    public static final int USER_BIND_HAS_BIND_MOBILE = 470;
    /**
     * 活动报名马赛克照片
     */

    public static final int ERROR_DATA_PSSS_REVIEW = 3508;

    /**
     * 您的评淡已经提交过了
     */
    public static final int ERROR_JUDGE_NOT_VERIFY = 3509;
    /**
     * 此评淡没有和这个活动相关
     */
    public static final int ERROR_JUDGE_NOT_THIS_ACTIVITY = 3510;

    /**
     *不是活动参与人的评淡
     */
    public static final int ERROR_IS_PALYER_NOT_JUDGE = 3503;


    /**
     *您已经评淡过此参与人了
     */

    public static final int ERROR_JUDGE_COMMENTTED = 3504;

    /**
     * 您已经提交过审核请求了。。。
     */
    public static final int ERROR_JUDGE_VERIFY = 3507;

    /**
     * 您还没有世界评淡人
     */
    public static final int ERROR_JUDGE_ENTER = 3512;

    /**
     * 您的评淡已结束 T_T
     */
    public static final int ERROR_JUDGE_DONE = 3513;

    /**
     * 评淡活动已经取消了
     */
    public static final int ERROR_JUDGE_HAS_CANCEL = 3517;

    /**
     * 本次活动不支持评淡功能
     */
    public static final int ERROR_ACTIVITY_NOT_SUPPORT_JUDGE_ENROLL = 3518;

    /**
     *活动评淡不支持报名参加评淡
     */
    public static final int ERROR_JUDGE_NOT_SUPPORT = 3519;

    /**
     * 很抱歉，活动评淡超投票人次限制啦
     */
    public static final int ERROR_JUDGE_OVER_THE_LIMIT = 3520;

    /**
     * 很抱歉，该活动评淡结果已公开，暂时无法查看评淡内容
     */
    public static final int ERROR_JUDGE_ACTIVITY_OUT = 3502;

    /**
     * 您超越不再评淡名单内
     */
    public static final int ERROR_JUDGE_OUT_MEMBER = 3501;
    /**
     * 您评淡过程中，此活动评淡已结束
     */
    public static final int ERROR_ACTIVITY_ENROLL_JUDGE_TIME_OUT = 3524;

    /**
     * 今日评淡次数超限
     */
    public static final int ERROR_JUDGE_COMMENT_LIMIT_OUT =3523;

    /**
     * This group uses 650 to 654, 656, 658, 660, 661, 665 and 666; no constant here takes 655,
     * 657, 659 or 662 to 664.
     */
    public static final int ERROR_TELECOM_ACTIVITY_DECLARATION_NULL = 650;
    public static final int ERROR_TELECOM_ACTIVITY_MOBILE = 651;
    public static final int ERROR_TELECOM_ACTIVITY_PHOTO_NULL = 652;
    public static final int ERROR_TELECOM_ACTIVITY_MUSIC_NULL = 653;
    public static final int ERROR_TELECOM_ACTIVITY_HAS_ENROLLED = 654;
    public static final int ERROR_TELECOM_ACTIVITY_FOLLOW_HAS_FOLLOWED = 656;
    public static final int ERROR_TELECOM_ACTIVITY_DELETE_TITLE_SONG = 658;
    public static final int ERROR_TELECOM_ACTIVITY_PM_TIME_LIMIT = 660;
    public static final int ERROR_TELECOM_ACTIVITY_PLAY_START = 661;
    public static final int ERROR_TELECOM_ACTIVITY_UN_ENROLL_TIME = 665;
    public static final int ERROR_TELECOM_ACTIVITY_VOTE_LIMIT = 666;



    /**
     * The only constructor that sets httpCode; statusCode and serverResponse are stored as given,
     * with no null checks.
     */
    public HttpRequestStatusException(String statusCode, int httpCode, BaseServerResponse serverResponse) {
        super();
        this.statusCode = statusCode;
        this.serverResponse = serverResponse;
        this.httpCode = httpCode;
    }

    /**
     * Leaves httpCode at ERR_UNKNOW. For example, new HttpRequestStatusException("455", response)
     * gives getStatusCode() "455" and getHttpCode() -1.
     */
    public HttpRequestStatusException(String statusCode, BaseServerResponse serverResponse) {
        super();
        this.statusCode = statusCode;
        this.serverResponse = serverResponse;
    }

    /**
     * Delegates to the two-argument form with a null response, so getServerResponse() returns null
     * and getHttpCode() returns -1.
     */
    public HttpRequestStatusException(String statusCode) {
        this(statusCode, null);
    }

    /**
     * Returned as a String while the constants are ints, so a caller must convert before
     * comparing; Integer.parseInt, for example, throws NumberFormatException on empty or
     * non-numeric input.
     */
    public String getStatusCode() {
        return this.statusCode;
    }

    /**
     * Returns the response object given at construction, which may be null.
     */
    public BaseServerResponse getServerResponse() {
        return this.serverResponse;
    }

    /**
     * Is -1 (ERR_UNKNOW) unless the three-argument constructor supplied a value.
     */
    public int getHttpCode() {
        return httpCode;
    }

    /**
     * Only toString is overridden; getMessage() still returns null, so a logger that prints just
     * the message will not show the status code.
     */
    @Override
    public String toString() {
        // With a null message, Throwable.toString() is just the class name, so status "455" prints
        // as "com.teltano.loochadroid.exception.HttpRequestStatusException; status code = 455".
        return super.toString() + "; status code = " + statusCode;
    }

}
