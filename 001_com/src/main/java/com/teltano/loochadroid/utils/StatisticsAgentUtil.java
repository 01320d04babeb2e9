package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.content.Context;

import com.teltano.loochadroid.statistics.outerspace.BaseAgent;
import com.teltano.loochadroid.statistics.outerspace.FactoryAgent;

import java.util.HashMap;

/**
 *         统计各个页面及事件的用次数
 *         1. 页面统计
 *         2. 事件统计
 */
public class StatisticsAgentUtil {
    private static final String TAG = "StatisticsAgentUtil";
    /**
     * Shared by every wrapper below and assigned only in initAgent. While it is null, each wrapper
     * skips the agent call, so pages and events reported before a successful initAgent are
     * dropped. They are not queued or replayed later. Nothing in this class sets the field back to
     * null once it holds an agent.
     */
    private static BaseAgent instance;

    /***********************************************************************************************/
    /**********************************************界1****************************************************/
    /**
     * <P>
     * 侧边栏在线状态切换
     * </P>
     */
    public static final String SIDEBAR_SIDEBAR_ONLINE_STATUS = "E_1_1_1";

    /**
     * <P>
     * 侧边栏升级通知
     * </P>
     */
    public static final String SIDEBAR_SIDEBAR_UPGRADE = "E_1_1_2";

    /**
     * <P>
     * 侧边栏实名认证
     * </P>
     */
    public static final String SIDEBAR_SIDEBAR_CERTIFICATE = "E_1_1_5";

    /**
     * <P>
     * 侧边栏系统设置
     * </P>
     */
    public static final String SIDEBAR_SIDEBAR_SYSTEM_SETTING = "E_1_1_7";

    /**
     * <P>
     * 侧边栏菜鸟帮助
     * </P>
     */
    public static final String SIDEBAR_SIDEBAR_GREENHAND = "E_1_1_8";

    /**
     * <P>
     * 隐身状态
     * </P>
     */
    public static final String ONLINESTATUS_ONLINESTATUS_HIDEN = "E_2_1_2";

    /**
     * <P>
     * 在线状态
     * </P>
     */
    public static final String ONLINESTATUS_ONLINESTATUS_ONLINE = "E_2_1_1";

    /**
     * <P>
     * 用户升级使用头衔
     * </P>
     */
    public static final String UPGRADE_UPGRADE_USE_TITLE = "E_3_1_1";


    /**
     * <P>
     * 用户升级连接
     * </P>
     */
    public static final String UPGRADE_UPGRADE_CONFIRM = "E_3_1_3";

    /**
     * <P>
     * 侧边栏-我的-钱包-流水
     * </P>
     */
    public static final String MYWALLET_MYWALLET_RECORD = "E_5_1_1";

    /**
     * <P>
     * 侧边栏-我的-钱包-设置支付密码
     * </P>
     */
    public static final String MYWALLET_MYWALLET_SET_PASSWD = "E_5_1_2";

    /**
     * <P>
     * 侧边栏-我的-钱包-修改密码
     * </P>
     */
    public static final String MYWALLET_MYWALLET_CHANGE_PASSWD = "E_5_1_3";

    /**
     * <P>
     * 侧边栏-我的-钱包-忘记密码
     * </P>
     */
    public static final String MYWALLET_MYWALLET_RESET_PASSWD = "E_5_1_4";

    /**
     * <P>
     * 侧边栏-我的-钱包-提现
     * </P>
     */
    public static final String MYWALLET_MYWALLET_WITHDRAW_CRASH = "E_5_1_5";

    /**
     * <P>
     * 侧边栏-我的-钱包-充值
     * </P>
     */
    public static final String MYWALLET_MYWALLET_RECHARGE = "E_5_1_6";

    /**
     * <P>
     * 侧边栏-我的-钱包-个人充值-支付宝
     * </P>
     */
    public static final String MYWALLET_THIRDCHARGE_ALIPAY = "E_5_6_1";

    /**
     * <P>
     * 侧边栏-我的-钱包-个人充值-微信
     * </P>
     */
    public static final String MYWALLET_THIRDCHARGE_WECHAT = "E_5_6_2";

    /**
     * <P>
     * 侧边栏-我的-钱包-个人充值-币讯
     * </P>
     */
    public static final String MYWALLET_THIRDCHARGE_BESTOAY = "E_5_6_3";

    /**
     * <P>
     * 侧边栏-我的-钱包-提现-确认
     * </P>
     */
    public static final String MYWALLET_WITHDRAWCRASH_CONFIRM = "E_5_11_1";

    /**
     * <P>
     * 侧边栏-我的-钱包-红包支付-微信
     * </P>
     */
    public static final String MYWALLET_PACKETPAY_WECHAT = "E_5_15_2";
    /**
     * <P>
     * 侧边栏-我的-钱包-红包支付-支付宝
     * </P>
     */
    public static final String MYWALLET_PACKETPAY_ALIPAY = "E_5_15_1";
    /**
     * <P>
     * 侧边栏-我的-钱包-红包支付-币讯
     * </P>
     */
    public static final String MYWALLET_PACKETPAY_BESTOAY = "E_5_15_3";


    /***********************************************************************************************/
    /**********************************************界7****************************************************/
    /**
     * <P>
     * 侧边栏-个人信息界面-个人头像
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_PORTRAIT = "E_7_1_1";

    /**
     * <P>
     * 侧边栏-个人信息界面-昵称
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_NICKNAME = "E_7_1_2";
    /**
     * <P>
     * 侧边栏-个人信息界面-显示名称
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_SHOWNAME = "E_7_1_3";

    /**
     * <P>
     * 侧边栏-个人信息界面-二维码
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_QRCODE = "E_7_1_4";

    /**
     * <P>
     * 侧边栏-个人信息界面-隐秘空间
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_SHOW_SPACE = "E_7_1_6";

    /**
     * <P>
     * 侧边栏-个人信息界面-生日
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_BIRTHDAY = "E_7_1_7";

    /**
     * <P>
     * 侧边栏-个人信息界面-星座
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_CONSTELLATION = "E_7_1_8";

    /**
     * <P>
     * 侧边栏-个人信息界面-显示生日
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_SHOW_BIRTH = "E_7_1_9";

    /**
     * <P>
     * 侧边栏-个人信息界面-家乡
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_HOMETOWN = "E_7_1_10";

    /**
     * <P>
     * 侧边栏-个人信息界面-学校类型
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_SCHOOLTYPE = "E_7_1_11";

    /**
     * <P>
     * 侧边栏-个人信息界面-选择学校
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_CHOOSE_SCHOOL = "E_7_1_12";

    /**
     * <P>
     * 侧边栏-个人信息界面-院系
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_DEPARTMENT = "E_7_1_13";

    /**
     * <P>
     * 侧边栏-个人信息界面-班级
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_CLASS = "E_7_1_14";

    /**
     * <P>
     * 侧边栏-个人信息界面-入学时段
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_ENCROLLMENT_TIME = "E_7_1_15";

    /**
     * <P>
     * 侧边栏-个人信息界面-显示学校
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_SHOW_SCHOOL = "E_7_1_16";

    /**
     * <P>
     * 侧边栏-个人信息界面-电话号码
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_PHONE_NUM = "E_7_1_17";

    /**
     * <P>
     * 侧边栏-个人信息界面-显示电话号码
     * </P>
     */
    public static final String PERSONALINFO_PERSONALINFO_SHOW_PHONENUM = "E_7_1_18";

    /**
     * <P>
     * 侧边栏-二维码界面-分享
     * </P>
     */
    public static final String PERSONALINFO_QRCODE_SHARE = "E_7_3_1";

    /**
     * <P>
     * 侧边栏-二维码界面-保存到相册
     * </P>
     */
    public static final String PERSONALINFO_QRCODE_SAVE = "E_7_3_2";

    /**
     * <P>
     * 侧边栏-二维码界面-扫一扫
     * </P>
     */
    public static final String PERSONALINFO_QRCODE_SCAN = "E_7_3_3";

    /**
     * <P>
     * 侧边栏-隐藏空间-显示
     * </P>
     */
    public static final String PERSONALINFO_SHOWSPACE_SHOW = "E_7_4_1";

    /**
     * <P>
     * 侧边栏-隐藏空间-仅朋友可见
     * </P>
     */
    public static final String PERSONALINFO_SHOWSPACE_SHOWTO_FRIEND = "E_7_4_2";

    /**
     * <P>
     * 侧边栏-隐藏空间-隐藏
     * </P>
     */
    public static final String PERSONALINFO_SHOWSPACE_HIDE = "E_7_4_3";

    /***********************************************************************************************/
    /**********************************************界8****************************************************/
    /**
     * <P>
     * 侧边栏-系统设置-修改密码
     * </P>
     */
    public static final String SETTING_SETING_CHANGE_PWD = "E_8_1_1";

    /**
     * <P>
     * 侧边栏-系统设置-绑定账号
     * </P>
     */
    public static final String SETTING_SETING_BIND_ACCOUNT = "E_8_1_2";

    /**
     * <P>
     * 侧边栏-系统设置-登录手机号
     * </P>
     */
    public static final String SETTING_SETING_LOGIN_PHONE = "E_8_1_3";

    /**
     * <P>
     * 侧边栏-系统设置-声音提醒
     * </P>
     */
    public static final String SETTING_SETING_SOUND_REMIND = "E_8_1_4";

    /**
     * <P>
     * 侧边栏-系统设置-震动提醒
     * </P>
     */
    public static final String SETTING_SETING_VIBRATION_REMIND = "E_8_1_5";

    /**
     * <P>
     * 侧边栏-系统设置-通讯录
     * </P>
     */
    public static final String SETTING_SETING_ADDRESSBOOK = "E_8_1_6";

    /**
     * <P>
     * 侧边栏-系统设置-同窗录音
     * </P>
     */
    public static final String SETTING_SETING_OFFLINE_INFO = "E_8_1_7";

    /**
     * <P>
     * 侧边栏-系统设置-开启定位
     * </P>
     */
    public static final String SETTING_SETING_OPEN_POSITION = "E_8_1_8";

    /**
     * <P>
     * 侧边栏-系统设置-搭个讪
     * </P>
     */
    public static final String SETTING_SETING_ACCOST = "E_8_1_9";

    /**
     * <P>
     * 侧边栏-系统设置-微视频设置
     * </P>
     */
    public static final String SETTING_SETING_MICROVIDEO = "E_8_1_10";

    /**
     * <P>
     * 侧边栏-系统设置-震动关注
     * </P>
     */
    public static final String SETTING_SETING_VIBRATION_ATTENTION = "E_8_1_11";

    /**
     * <P>
     * 侧边栏-系统设置-免疫震动
     * </P>
     */
    public static final String SETTING_SETING_NOVIBRATION = "E_8_1_12";

    /**
     * <P>
     * 侧边栏-系统设置-问题反馈
     * </P>
     */
    public static final String SETTING_SETING_FEEDBACK = "E_8_1_13";

    /**
     * <P>
     * 侧边栏-系统设置-流量统计
     * </P>
     */
    public static final String SETTING_SETING_FLOW_STATISTICS = "E_8_1_14";

    /**
     * <P>
     * 侧边栏-系统设置-软件升级
     * </P>
     */
    public static final String SETTING_SETING_UPGRAGE = "E_8_1_15";

    /**
     * <P>
     * 侧边栏-系统设置-清除缓存
     * </P>
     */
    public static final String SETTING_SETING_CACHE = "E_8_1_16";

    /**
     * <P>
     * 侧边栏-系统设置-ONU检测
     * </P>
     */
    public static final String SETTING_SETING_ONUTEST = "E_8_1_17";

    /**
     * <P>
     * 侧边栏-系统设置-关于
     * </P>
     */
    public static final String SETTING_SETING_ABOUT = "E_8_1_18";


    /**
     * <P>
     * 侧边栏-系统设置-修改密码-确认
     * </P>
     */
    public static final String SETTING_CHANGEPWD_SURE = "E_8_2_1";

    /**
     * <P>
     * 侧边栏-系统设置-绑定手机-获取验证码
     * </P>
     */
    public static final String SETTING_LOGINNUM_GETVERIFY = "E_8_4_1";

    /**
     * <P>
     * 侧边栏-系统设置-绑定手机-确认绑定
     * </P>
     */
    public static final String SETTING_LOGINNUM_CONFIRM = "E_8_4_2";

    /**
     * <P>
     * 侧边栏-系统设置-意见反馈-发送
     * </P>
     */
    public static final String SETTING_FEEDBACK_SEND = "E_8_5_1";

    /**
     * <P>
     * 侧边栏-系统设置-ONU检测
     * </P>
     */
    public static final String SETTING_ONU_TEST = "E_8_7_1";

    /***********************************************************************************************/
    /**********************************************界10****************************************************/
    /**
     * <P>
     * 消息-对话-进入会话界面
     * </P>
     */
    public static final String MESSAGE_CONVERSATION_CHAT_INTERFACE = "E_10_1_3";

    /**
     * <P>
     * 消息-对话-进入群资讯界面
     * </P>
     */
    public static final String MESSAGE_CONVERSATION_GROUP_NEWS = "E_10_1_4";

    /**
     * <P>
     * 消息-对话-进入搭讪界面
     * </P>
     */
    public static final String MESSAGE_CONVERSATION_ACCOST = "E_10_1_5";

    /**
     * <P>
     * 消息-对话-进入系统通知界面
     * </P>
     */
    public static final String MESSAGE_CONVERSATION_SYSTEM_REMIND = "E_10_1_6";

    /**
     * <P>
     * 消息-对话-进入匿名聊天界面
     * </P>
     */
    public static final String MESSAGE_CONVERSATION_ANONYMOUS_CHAT = "E_10_1_7";

    /**
     * <P>
     * 消息-对话-进入群聊界面
     * </P>
     */
    public static final String MESSAGE_CONVERSATION_CROWD_CHAT = "E_10_1_9";

    /**
     * <P>
     * 启动热更新补丁成功
     * </P>
     */
    public static final String MESSAGE_TINKER_HOT_FIX_SUCCESS = "E_10_1_20";

    /**
     * <P>
     * 消息-个人聊天-置顶群组会话
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_STICK = "E_10_2_1";

    /**
     * <P>
     * 消息-个人聊天-清空群组会话
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_CLEAR = "E_10_2_2";

    /**
     * <P>
     * 消息-个人聊天-进入群聊
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_CROWD_CHAT = "E_10_2_3";

    /**
     * <P>
     * 消息-个人聊天-地址
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_POSITION = "E_10_2_13";

    /**
     * <P>
     * 消息-个人聊天-发红包进入发送界面
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_SEND_PACKET = "E_10_2_14";

    /**
     * <P>
     * 消息-个人聊天-阅后即焚
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_BURN_AFTER_READ = "E_10_2_15";

    /**
     * <P>
     * 消息-个人聊天-发送
     * </P>
     */
    public static final String MESSAGE_PERSONALCHAT_SEND = "E_10_2_16";

    /**
     * <P>
     * 消息-搭讪-屏蔽人
     * </P>
     */
    public static final String MESSAGE_ACCOSTINTERFACE_SHIELD_PERSON = "E_10_4_5";

    /**
     * <P>
     * 消息-搭讪-取消屏蔽
     * </P>
     */
    public static final String MESSAGE_ACCOSTINTERFACE_CANCEL_SHIELD = "E_10_4_6";

    /**
     * <P>
     * 消息-搭讪-加好友
     * </P>
     */
    public static final String MESSAGE_ACCOSTINTERFACE_ADD_FRIEND = "E_10_4_7";

    /**
     * <P>
     * 消息-匿名-重搭
     * </P>
     */
    public static final String MESSAGE_ANONYMOUSINTERFACE_REMATCH = "E_10_6_3";

    /**
     * <P>
     * 消息-匿名-举报
     * </P>
     */
    public static final String MESSAGE_ANONYMOUSINTERFACE_REPORT = "E_10_6_4";

    /**
     * <P>
     * 消息-匿名-发送名片
     * </P>
     */
    public static final String MESSAGE_ANONYMOUSINTERFACE_CARD = "E_10_6_12";

    /**
     * <P>
     * 消息-匿名-阅后即焚
     * </P>
     */
    public static final String MESSAGE_ANONYMOUSINTERFACE_BURN_AFTER_READ = "E_10_6_13";
    /**
     * <P>
     * 消息-匿名-发送
     * </P>
     */
    public static final String MESSAGE_ANONYMOUSINTERFACE_SEND = "E_10_6_14";
    /**
     * <P>
     * 消息-匿名-抖
     * </P>
     */
    public static final String MESSAGE_ANONYMOUSINTERFACE_STIR = "E_10_6_15";

    /**
     * <P>
     * 消息-系统提醒-恋教室
     * </P>
     */
    public static final String SYSTEMREMIND_SYSTEMREMIND_FALLIN_LOVE = "E_10_7_1";

    /**
     * <P>
     * 消息-系统提醒-群通知
     * </P>
     */
    public static final String SYSTEMREMIND_SYSTEMREMIND_GROUP_NOTICE = "E_10_7_2";

    /**
     * <P>
     * 消息-系统提醒-清空信息
     * </P>
     */
    public static final String SYSTEMREMIND_SYSTEMREMIND_CLEAR_NOTICE = "E_10_7_3";

    /**
     * <P>
     * 消息-系统提醒-标记已读
     * </P>
     */
    public static final String SYSTEMREMIND_SYSTEMREMIND_MARKRED = "E_10_7_4";

    /**
     * <P>
     * 消息-群聊-红包
     * </P>
     */
    public static final String CROWDCHAT_CROWDCHAT_PACKET = "E_10_8_6";

    /**
     * <P>
     * 消息-群聊-发送
     * </P>
     */
    public static final String CROWDCHAT_CROWDCHAT_SEND = "E_10_8_11";

    /**
     * <P>
     * 消息-群聊-设置-添加用户
     * </P>
     */
    public static final String CROWDCHAT_SETTING_ADD_USER = "E_10_9_1";

    /**
     * <P>
     * 消息-群聊-设置-删除用户
     * </P>
     */
    public static final String CROWDCHAT_SETTING_DEL_USER = "E_10_9_2";

    /**
     * <P>
     * 消息-群聊-设置-群名称
     * </P>
     */
    public static final String CROWDCHAT_SETTING_NAME = "E_10_9_3";

    /**
     * <P>
     * 消息-群聊-设置-群二维码
     * </P>
     */
    public static final String CROWDCHAT_SETTING_QRCODE = "E_10_9_4";

    /**
     * <P>
     * 消息-群聊-设置-置顶
     * </P>
     */
    public static final String CROWDCHAT_SETTING_STICK = "E_10_9_5";

    /**
     * <P>
     * 消息-群聊-设置-免打扰
     * </P>
     */
    public static final String CROWDCHAT_SETTING_DISTURB = "E_10_9_6";

    /**
     * <P>
     * 消息-群聊-设置-我在本群的昵称
     * </P>
     */
    public static final String CROWDCHAT_SETTING_MYNAME = "E_10_9_7";

    /**
     * <P>
     * 消息-群聊-设置-查找聊天记录
     * </P>
     */
    public static final String CROWDCHAT_SETTING_QUERY_RECORD = "E_10_9_8";

    /**
     * <P>
     * 消息-群聊-设置-清空聊天记录
     * </P>
     */
    public static final String CROWDCHAT_SETTING_CLEAR_RECORD = "E_10_9_9";

    /**
     * <P>
     * 消息-群聊-设置-删除并退出
     * </P>
     */
    public static final String CROWDCHAT_SETTING_DEL_AND_QUIT = "E_10_9_10";


    /**
     * <P>
     * 认识新朋友-听周围-设置
     * </P>
     */
    public static final String FRIEND_VIBRAATTENTION_SET = "E_12_3_1";

    /**
     * <P>
     * 认识新朋友-听周围-关注
     * </P>
     */
    public static final String FRIEND_VIBRAATTENTION_ATTENTION = "E_12_3_2";

    /**
     * <P>
     * 认识新朋友-听周围-被忽略
     * </P>
     */
    public static final String FRIEND_VIBRAATTENTION_NO_VIBRATION = "E_12_3_3";

    /**
     * <P>
     * 认识新朋友-听周围-查看详细信息
     * </P>
     */
    public static final String FRIEND_VIBRAATTENTION_DETAILINFO = "E_12_3_4";

    /**
     * <P>
     * 认识新朋友-认识新朋友-认识新朋友
     * </P>
     */
    public static final String FRIEND_FRIEND_NEW = "E_12_1_1";

    /**
     * <P>
     * 认识新朋友-认识新朋友-朋友推荐
     * </P>
     */
    public static final String FRIEND_FRIEND_RECOMMEND = "E_12_1_2";

    /**
     * <P>
     * 认识新朋友-认识新朋友-听周围
     * </P>
     */
    public static final String FRIEND_FRIEND_VIBRA_ATTENTION = "E_12_1_3";

    /**
     * <P>
     * 认识新朋友-认识新朋友-群聊
     * </P>
     */
    public static final String FRIEND_FRIEND_CROWND_CHAT = "E_12_1_4";

    /**
     * <P>
     * 认识新朋友-新朋友-接受
     * </P>
     */
    public static final String FRIEND_NEWS_ACCEPT = "E_12_2_1";

    /**
     * <P>
     * 认识新朋友-新朋友-加好友
     * </P>
     */
    public static final String FRIEND_NEWS_ADD = "E_12_2_2";

    /**
     * <P>
     * 认识新朋友-好友详细信息-关注
     * </P>
     */
    public static final String FRIEND_DETAILINFO_ATTENTION = "E_12_5_1";

    /**
     * <P>
     * 认识新朋友-好友详细信息-拉黑
     * </P>
     */
    public static final String FRIEND_DETAILINFO_HILD_LOVE = "E_12_5_2";

    /**
     * <P>
     * 认识新朋友-好友详细信息-赞
     * </P>
     */
    public static final String FRIEND_DETAILINFO_PRAISE = "E_12_5_3";

    /**
     * <P>
     * 认识新朋友-好友详细信息-礼物
     * </P>
     */
    public static final String FRIEND_DETAILINFO_GIFT = "E_12_5_4";

    /**
     * <P>
     * 认识新朋友-好友详细信息-发消息
     * </P>
     */
    public static final String FRIEND_DETAILINFO_SEND_MESSAGE = "E_12_5_5";

    /**
     * <P>
     * 认识新朋友-好友详细信息-密友
     * </P>
     */
    public static final String FRIEND_DETAILINFO_CLOSE_FRIEND = "E_12_5_6";

    /**
     * <P>
     * 认识新朋友-好友详细信息-增加好友
     * </P>
     */
    public static final String FRIEND_DETAILINFO_ADD_FRIEND = "E_12_5_7";

    /**
     * <P>
     * 认识新朋友-好友详细信息-搭讪
     * </P>
     */
    public static final String FRIEND_DETAILINFO_ACCOST = "E_12_5_8";

    /**
     * <P>
     * 认识新朋友-好友详细信息-TA的空间
     * </P>
     */
    public static final String FRIEND_DETAILINFO_SPACE = "E_12_5_9";

    /**
     * <P>
     * 认识新朋友-好友详细信息-密友位置
     * </P>
     */
    public static final String FRIEND_DETAILINFO_CLOSE_POSITION = "E_12_5_10";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-恋教室-设置
     * </P>
     */
    public static final String EVENT_SIGHT_SETTING = "E_15_3_1";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-恋教室-拉黑
     * </P>
     */
    public static final String EVENT_SIGHT_CLICK_HATE = "E_15_3_2";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-恋教室-屌丝
     * </P>
     */
    public static final String EVENT_SIGHT_CLICK_LOVE = "E_15_3_3";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-恋教室-拉黑滑动
     * </P>
     */
    public static final String EVENT_SIGHT_DRAG_HATE = "E_15_3_4";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-恋教室-屌丝滑动
     * </P>
     */
    public static final String EVENT_SIGHT_DRAG_LOVE = "E_15_3_5";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-恋教室-大图展示
     * </P>
     */
    public static final String EVENT_SIGHT_BIG_IMAGE = "E_15_3_6";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-发送-开始聊天
     * </P>
     */
    public static final String EVENT_DUANG_CHAT = "E_15_4_1";

    /**
     * <P>
     * 我的空间-寻找表白墙或者群组-发送-我要退出
     * </P>
     */
    public static final String EVENT_DUANG_EXIT = "E_15_4_2";

    /**
     * <P>
     * 我的空间-个人住区-学校资料信息-添加图片
     * </P>
     */
    public static final String EVENT_SIGHT_INFO_ADD_PHOTO = "E_15_5_1";

    /**
     * <P>
     * 我的空间-个人住区-学校资料信息-滑动
     * </P>
     */
    public static final String EVENT_SIGHT_INFO_DRAG = "E_15_5_2";

    /**
     * <P>
     * 进入学校资料信息-删除图片
     * </P>
     */
    public static final String EVENT_SIGHT_INFO_DELETE_PHOTO = "E_15_5_3";

    /**
     * <P>
     * 进入学校资料信息-编辑
     * </P>
     */
    public static final String EVENT_SIGHT_INFO_EDIT = "E_15_5_4";

    /**
     * <P>
     * 兴趣秀界面列表
     * </P>
     */
    public static final String EVENT_HOMETOWN_LIST = "E_15_7_1";

    /**
     * <P>
     * 兴趣秀界面头像
     * </P>
     */
    public static final String EVENT_HOMETOWN_AVATAR = "E_15_7_2";

    /**
     * <P>
     * 兴趣秀界面滑动
     * </P>
     */
    public static final String EVENT_HOMETOWN_DRAG_LIST = "E_15_7_3";

    /**
     * <P>
     * 学校界面列表项点击
     * </P>
     */
    public static final String EVENT_SCHOOL_LIST = "E_15_6_1";

    /**
     * <P>
     * 学校界面头像
     * </P>
     */
    public static final String EVENT_SCHOOL_AVATAR = "E_15_6_2";

    /**
     * <P>
     * 学校界面滑动
     * </P>
     */
    public static final String EVENT_SCHOOL_DRAG_LIST = "E_15_6_3";

    /**
     * <P>
     * 找群组列表项点击
     * </P>
     */
    public static final String EVENT_HOT_GROUP_LIST = "E_15_8_2";

    /**
     * <P>
     * 找群组-创建群
     * </P>
     */
    public static final String EVENT_GROUP_CREATE = "E_15_9_1";

    /**
     * <P>
     * 找群组-搜索群
     * </P>
     */
    public static final String EVENT_GROUP_SEARCH = "E_15_9_2";

    /**
     * <P>
     * 找群组-展开我的群组
     * </P>
     */
    public static final String EVENT_EXPAND_MY_GROUP = "E_15_9_3";

    /**
     * <P>
     * 创建多人聊天室
     * </P>
     */
    public static final String EVENT_CREATE_GROUP = "E_15_10_1";

    /**
     * <P>
     * 群介绍界面-改变群头像
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_AVATAR = "E_15_11_1";

    /**
     * <P>
     * 群介绍界面-群介绍
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_INTRODUCE = "E_15_11_2";

    /**
     * <P>
     * 群介绍界面-群成员
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_MEMBER = "E_15_11_3";

    /**
     * <P>
     * 群介绍界面-邀请
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_INVITE = "E_15_11_4";

    /**
     * <P>
     * 群介绍界面-群号公告
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_ANNOUNCE = "E_15_11_5";

    /**
     * <P>
     * 群介绍界面-管理员
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_MANAGER = "E_15_11_6";

    /**
     * <P>
     * 群介绍界面-群类型
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_TYPE = "E_15_11_7";

    /**
     * <P>
     * 群介绍界面-圈子位置信息
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_LOCATION = "E_15_11_8";

    /**
     * <P>
     * 群介绍界面-隐私设置
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_PRIVACY = "E_15_11_9";

    /**
     * <P>
     * 群介绍界面-消息设置
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_MSG = "E_15_11_10";

    /**
     * <P>
     * 群介绍界面-删除并退出
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_DELETE = "E_15_11_11";

    /**
     * <P>
     * 群介绍界面-加入
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_JOIN = "E_15_11_12";

    /**
     * <P>
     * 群介绍界面-退出
     * </P>
     */
    public static final String EVENT_GROUP_DETAIL_EXIT = "E_15_11_13";

    /**
     * <P>
     * 群空间界面
     * </P>
     */
    public static final String EVENT_GROUP_SPACE_INFO = "E_15_12_1";

    /**
     * <P>
     * 群空间界面-发现-发布说说
     * </P>
     */
    public static final String EVENT_GROUP_SPACE_PUBLISH = "E_15_12_2";

    /**
     * The "E_15_14" prefix matches PAGE_GROUP_MEMBERS_LIST ("P_15_14"). This link is only a
     * numbering convention: the agent receives the bare string, and nothing in this class ties an
     * event to a page.
     */
    public static final String EVENT_GROUP_MEMBER_INVITE = "E_15_14_1";
    /**
     * Same "E_15_14" prefix as the line above; only the last number tells the two apart.
     */
    public static final String EVENT_GROUP_MEMBER_DETAIL = "E_15_14_2";

    /**
     * <P>
     * 群公告界面-发送群公告
     * </P>
     */
    public static final String EVENT_GROUP_ANNOUNCE_SEND = "E_15_15_1";

    /**
     * <P>
     * 空间说说发送
     * </P>
     */
    public static final String EVENT_GROUP_SPACE_SEND = "E_15_17_1";

    /**
     * Shares "E_15_17" with EVENT_GROUP_SPACE_SEND above and with PAGE_SPACE_MESSAGE_GROUP
     * ("P_15_17"). The order of constants in this file does not follow the ids; E_15_16_1 is
     * declared after this one. Search by value before adding an id.
     */
    public static final String EVENT_GROUP_SPACE_DETAIL = "E_15_17_2";

    /**
     * <P>
     * 群主修改群类型
     * </P>
     */
    public static final String EVENT_GROUP_TYPE = "E_15_16_1";

    /**
     * <P>
     * 群搜索界面
     * </P>
     */
    public static final String EVENT_GROUP_SEARCH_KEY = "E_15_21_1";

    /**
     * <P>
     * 群搜索按标签搜索
     * </P>
     */
    public static final String EVENT_GROUP_SEARCH_TAG = "E_15_21_3";

    /**
     * <P>
     * 按标签搜索列表
     * </P>
     */
    public static final String EVENT_GROUP_SEARCH_TAG_ITEM = "E_15_22_1";

    /**
     * <P>
     * 匹配中界面
     * </P>
     */
    public static final String PAGE_MATCHING = "P_15_25";

    /**
     * <P>
     * 匹配中取消按钮
     * </P>
     */
    public static final String E_15_25_1 = "E_15_25_1";

    /**
     * <P>
     * 匹配中撤销按钮
     * </P>
     */
    public static final String E_15_25_2 = "E_15_25_2";

    /**
     * <P>
     * PK/擂台主页界面
     * </P>
     */
    public static final String PAGE_PK_ARENA = "P_13_8";

    /**
     * Ids under "E_13_1" use two naming styles, NEWS_NEWS_* and bare E_13_1_*, declared at several
     * points in this section. Check both before picking a free last number.
     */
    public static final String NEWS_NEWS_PROMOTION_POST = "E_13_1_6";

    /**
     * <P>
     * 发起PK
     * </P>
     */
    public static final String E_13_1_11 = "E_13_1_11";

    /**
     * <P>
     * 失恋退散
     * </P>
     */
    public static final String E_13_1_13 = "E_13_1_13";

    /**
     * <P>
     * 校园大厅
     * </P>
     */
    public static final String E_13_1_14 = "E_13_1_14";

    /**
     * <P>
     * 排行榜
     * </P>
     */
    public static final String E_13_1_15 = "E_13_1_15";

    /**
     * <P>
     * 恋教室
     * </P>
     */
    public static final String NEWS_NEWS_FALLIN_LOVE = "E_13_1_9";

    /**
     * Shares "E_13_1" with PAGE_FRESH_THINGS ("P_13_1").
     */
    public static final String NEWS_NEWS_POST_DETAIL_INFO = "E_13_1_1";
    /**
     * Follows E_13_1_1 in the id sequence, though it is declared far from most other E_13_1 ids.
     */
    public static final String NEWS_NEWS_ADVERT = "E_13_1_2";
    /**
     * Also under "E_13_1", alongside NEWS_NEWS_FALLIN_LOVE ("E_13_1_9") above.
     */
    public static final String NEWS_NEWS_PK_POST_DETAIL = "E_13_1_8";

    /**
     * Shares "E_13_10" with PAGE_PK_DETAIL ("P_13_10"); E_13_10_2 below continues the sequence.
     */
    public static final String E_13_10_1 = "E_13_10_1";

    /**
     * <P>
     * 校园大厅软广
     * </P>
     */
    public static final String E_13_10_2 = "E_13_10_2";

    /**
     * <P>
     * 参与PK添加经典语录
     * </P>
     */
    public static final String E_13_2_8 = "E_13_2_8";

    /**
     * <P>
     * PK详情界面
     * </P>
     */
    public static final String PAGE_PK_DETAIL = "P_13_10";

    /**
     * <P>
     * 下拉菜单中点击发表
     * </P>
     */
    public static final String E_13_1_12 = "E_13_1_12";

    /**
     * <P>
     * 点击发起活动
     * </P>
     */
    public static final String E_13_1_16 = "E_13_1_16";

    /**
     * <P>
     * 点击选择心情
     * </P>
     */
    public static final String E_13_1_17 = "E_13_1_17";

    /**
     * <P>
     * 点击标记位置
     * </P>
     */
    public static final String E_13_1_18 = "E_13_1_18";

    /**
     * <P>
     * 选择可见人群
     * </P>
     */
    public static final String E_13_1_19 = "E_13_1_19";

    /**
     * <P>
     * 搞笑测试列表
     * </P>
     */
    public static final String PAGE_FUNNY_TEST = "P_13_12";

    /**
     * Shares "E_13_11" with PAGE_LOVE_AREA ("P_13_11"); E_13_11_3 below continues the sequence.
     */
    public static final String E_13_11_1 = "E_13_11_1";
    /**
     * Second id under "E_13_11".
     */
    public static final String E_13_11_2 = "E_13_11_2";

    /**
     * <P>
     * 搞笑测试软广
     * </P>
     */
    public static final String E_13_11_3 = "E_13_11_3";

    /**
     * Another "E_13_1" id. It falls between E_13_1_2 and E_13_1_6 in the sequence but sits apart
     * from both in the file.
     */
    public static final String NEWS_NEWS_MAGNIFIER = "E_13_1_5";

    /**
     * <P>
     * 进入漂流瓶
     * </P>
     */
    public static final String E_13_2_3 = "E_13_2_3";

    /**
     * <P>
     * 拾取漂流瓶
     * </P>
     */
    public static final String E_13_2_4 = "E_13_2_4";

    /**
     * <P>
     * 查询漂流瓶
     * </P>
     */
    public static final String E_13_2_5 = "E_13_2_5";

    /**
     * <P>
     * 扔漂流瓶
     * </P>
     */
    public static final String E_13_2_6 = "E_13_2_6";

    /**
     * <P>
     * 取消查询
     * </P>
     */
    public static final String E_13_2_7 = "E_13_2_7";

    /**
     * <P>
     * 放大镜精选
     * </P>
     */
    public static final String NEWS_MAGNIFIER_CHOCENESS = "E_13_2_1";

    /**
     * A two-part id. Unlike most event ids here, it stops after the second number. "E_13_1" and
     * "P_13_1" differ only in the first letter, so they are reported as separate ids.
     */
    public static final String E_13_1 = "E_13_1";
    /**
     * Two-part id. It differs from PAGE_FRESH_THINGS_MAGNIFYING_GLASS ("P_13_2") only in the first
     * letter.
     */
    public static final String E_13_2 = "E_13_2";
    /**
     * Two-part id. It differs from PAGE_PUBLISH_SPACE_MESSAGE ("P_13_3") only in the first letter.
     */
    public static final String E_13_3 = "E_13_3";
    /**
     * "E_13_3_1" and "E_13_3" above are distinct strings. One being a prefix of the other does not
     * group them anywhere in this class.
     */
    public static final String E_13_3_1 = "E_13_3_1";

    /**
     * <P>
     * 文章小广告
     * </P>
     */
    public static final String E_13_3_3 = "E_13_3_3";

    /**
     * <P>
     * 鲜事-动态详情-送礼物
     * </P>
     */
    public static final String E_13_3_2 = "E_13_3_2";


    /**
     * <P>
     * 鲜事-动态详情-赞
     * </P>
     */
    public static final String E_13_3_4 = "E_13_3_4";

    /**
     * <P>
     * 鲜事-动态详情-评论
     * </P>
     */
    public static final String E_13_3_5 = "E_13_3_5";

    /**
     * <P>
     * 鲜事-动态详情-添加到表情商城
     * </P>
     */
    public static final String E_13_3_6 = "E_13_3_6";

    /**
     * For constants named after their own value, renaming the constant keeps the reported id,
     * while editing the string changes it. The two must be kept in step by hand if the names are
     * to stay readable. This one shares "E_13_4" with PAGE_SPACE_MESSAGE_DETAIL ("P_13_4").
     */
    public static final String E_13_4_1 = "E_13_4_1";
    /**
     * Shares "E_13_6" with PAGE_PUBLISH_MICRO_VIDEO ("P_13_6").
     */
    public static final String E_13_6_2 = "E_13_6_2";
    /**
     * Shares "E_13_7" with PAGE_PUBLISH_BALL_SPACE_MESSAGE ("P_13_7").
     */
    public static final String E_13_7_1 = "E_13_7_1";
    /**
     * The "E_13_8" ids share their prefix with PAGE_PK_ARENA ("P_13_8").
     */
    public static final String E_13_8_1 = "E_13_8_1";
    public static final String E_13_8_2 = "E_13_8_2";
    public static final String E_13_8_3 = "E_13_8_3";
    /**
     * Shares "E_13_9" with PAGE_PUBLISH_PK_SPACE_MESSAGE ("P_13_9"). E_13_9_2 and E_13_9_4 below
     * continue it.
     */
    public static final String E_13_9_1 = "E_13_9_1";

    /**
     * <P>
     * 新鲜事说说发布2
     * </P>
     */
    public static final String E_13_9_2 = "E_13_9_2";

    /**
     * <P>
     * 新鲜事说说发布图片
     * </P>
     */
    public static final String E_13_9_4 = "E_13_9_4";

    /**
     * Shares "E_13_12" with PAGE_FUNNY_TEST ("P_13_12").
     */
    public static final String E_13_12_1 = "E_13_12_1";
    public static final String E_13_12_2 = "E_13_12_2";
    /**
     * Shares "E_13_14" with PAGE_UNIVERSITY_HALL ("P_13_14").
     */
    public static final String E_13_14_1 = "E_13_14_1";
    public static final String E_13_14_2 = "E_13_14_2";
    /**
     * Its value starts with "P_" like the PAGE_ constants, although it is declared among event
     * ids.
     */
    public static final String P_13_19 = "P_13_19";

    /**
     * <P>
     * 话筒-获取内容
     * </P>
     */
    public static final String E_16_1_9 = "E_16_1_9";

    /**
     * <P>
     * 话筒-搜索
     * </P>
     */
    public static final String E_16_1_11 = "E_16_1_11";

    /**
     * <P>
     * 侧边栏顶部用户头像
     * </P>
     */
    public static final String E_17_1_1 = "E_17_1_1";

    /**
     * <P>
     * 侧边栏表情搜索按钮点击次数
     * </P>
     */
    public static final String E_17_1_4 = "E_17_1_4";

    /**
     * <P>
     * 侧边栏表情个人页评论点击
     * </P>
     */
    public static final String E_18_1_1 = "E_18_1_1";

    /**
     * <P>
     * 侧边栏表情个人页删除点击
     * </P>
     */
    public static final String E_18_1_2 = "E_18_1_2";

    /**
     * <P>
     * 侧边栏表情个人页举报点击
     * </P>
     */
    public static final String E_18_1_3 = "E_18_1_3";

    /**
     * <P>
     * 侧边栏表情个人页兑换记录点击
     * </P>
     */
    public static final String E_18_1_4 = "E_18_1_4";

    /**
     * <P>
     * 侧边栏表情分享点击
     * </P>
     */
    public static final String E_18_1_5 = "E_18_1_5";

    /**
     * <P>
     * 侧边栏表情回复点击
     * </P>
     */
    public static final String E_18_1_6 = "E_18_1_6";

    /**
     * <P>
     * 侧边栏表情下载点击
     * </P>
     */
    public static final String E_18_2_1 = "E_18_2_1";

    /**
     * <P>
     * 侧边栏表情删除点击
     * </P>
     */
    public static final String E_18_2_2 = "E_18_2_2";

    /**
     * <P>
     * 侧边栏表情举报点击
     * </P>
     */
    public static final String E_18_2_3 = "E_18_2_3";

    /**
     * <P>
     * 侧边栏表情收藏点击
     * </P>
     */
    public static final String E_18_2_4 = "E_18_2_4";

    /**
     * <P>
     * 侧边栏表情评论点击
     * </P>
     */
    public static final String E_18_2_5 = "E_18_2_5";

    /**
     * <P>
     * 侧边栏表情分享点击
     * </P>
     */
    public static final String E_18_2_6 = "E_18_2_6";

    /**
     * <P>
     * 侧边栏表情评论分享按钮的点击
     * </P>
     */
    public static final String E_18_3_1 = "E_18_3_1";

    /**
     * <P>
     * 侧边栏表情评论回复分享按钮的点击
     * </P>
     */
    public static final String E_18_3_2 = "E_18_3_2";

    /**
     * <P>
     * 侧边栏表情商城收藏点击统计
     * </P>
     */
    public static final String E_18_4_1 = "E_18_4_1";

    /**
     * <P>
     * 侧边栏表情商城删除点击统计
     * </P>
     */
    public static final String E_18_4_2 = "E_18_4_2";

    /**
     * <P>
     * 侧边栏表情商城分享点击统计
     * </P>
     */
    public static final String E_18_4_3 = "E_18_4_3";


    /**
     * <P>
     * 用户最新发布的评论按钮的次数
     * </P>
     */
    public static final String E_19_1_1 = "E_19_1_1";

    /**
     * <P>
     * 朋友页面编辑点赞和下载评论统计
     * </P>
     */
    public static final String E_19_2_1 = "E_19_2_1";

    /**
     * <P>
     * 朋友页面编辑点赞和下载删除统计
     * </P>
     */
    public static final String E_19_2_2 = "E_19_2_2";

    /**
     * <P>
     * 朋友页面编辑点赞和下载投诉的统计
     * </P>
     */
    public static final String E_19_2_3 = "E_19_2_3";

    /**
     * <P>
     * 朋友页面编辑点赞和下载收藏的统计
     * </P>
     */
    public static final String E_19_2_4 = "E_19_2_4";

    /**
     * <P>
     * 朋友页面编辑点赞和下载分享的统计
     * </P>
     */
    public static final String E_19_2_5 = "E_19_2_5";

    /**
     * <P>
     * 朋友页面编辑点赞和下载赞的统计
     * </P>
     */
    public static final String E_19_2_6 = "E_19_2_6";

    /**
     * <P>
     * 编辑发送最新评论
     * </P>
     */
    public static final String E_19_3_1 = "E_19_3_1";

    /**
     * <P>
     * 头部转赠礼物的统计
     * </P>
     */
    public static final String E_19_4_1 = "E_19_4_1";

    /**
     * <P>
     * 赠送
     * </P>
     */
    public static final String E_19_4_2 = "E_19_4_2";

    /**
     * <P>
     * 单击动作
     * </P>
     */
    public static final String E_1_1_9 = "E_1_1_9";

    /**
     * <P>
     * 长按动作
     * </P>
     */
    public static final String E_1_1_10 = "E_1_1_10";

    /**
     * <P>
     * 连续晃动
     * </P>
     */
    public static final String E_1_1_11 = "E_1_1_11";

    /**
     * <P>
     * 拖移动作
     * </P>
     */
    public static final String E_1_1_12 = "E_1_1_12";


    /**
     * <P>
     * 表情商城发起人头像的点击
     * </P>
     */
    public static final String E_20_2_1 = "E_20_2_1";

    /**
     * <P>
     * 表情商城参与者头像的点击
     * </P>
     */
    public static final String E_20_2_2 = "E_20_2_2";

    /**
     * <P>
     * 悬赏头像页点击发起
     * </P>
     */
    public static final String E_21_1_1 = "E_21_1_1";

    /**
     * <P>
     * 悬赏头像页tab切换
     * </P>
     */
    public static final String E_21_1_2 = "E_21_1_2";

    /**
     * <P>
     * 点击交换绑定图片
     * </P>
     */
    public static final String E_21_1_3 = "E_21_1_3";

    /**
     * <P>
     * 横滑或纵滑
     * </P>
     */
    public static final String E_21_1_4 = "E_21_1_4";

    /**
     * <P>
     * 修改密码点击次数
     * </P>
     */
    public static final String E_21_1_5 = "E_21_1_5";

    /**
     * <P>
     * 头像页点赞
     * </P>
     */
    public static final String E_21_3_1 = "E_21_3_1";

    /**
     * <P>
     * 头像页转赠
     * </P>
     */
    public static final String E_21_3_2 = "E_21_3_2";

    /**
     * <P>
     * 头像页竞价
     * </P>
     */
    public static final String E_21_3_3 = "E_21_3_3";

    /**
     * <P>
     * 头像页举报
     * </P>
     */
    public static final String E_21_3_4 = "E_21_3_4";

    /**
     * <P>
     * 头像页拾取
     * </P>
     */
    public static final String E_21_3_5 = "E_21_3_5";

    /**
     * <P>
     * 头像页进入详情页
     * </P>
     */
    public static final String E_21_3_6 = "E_21_3_6";

    /**
     * <P>
     * 头像页相信他
     * </P>
     */
    public static final String E_21_3_7 = "E_21_3_7";

    /**
     * <P>
     * 头像页历史记录
     * </P>
     */
    public static final String E_21_3_8 = "E_21_3_8";

    /**
     * <P>
     * 头像页兑换记录
     * </P>
     */
    public static final String E_21_3_9 = "E_21_3_9";

    /**
     * <P>
     * 游戏详情页游戏按钮
     * </P>
     */
    public static final String E_22_1_1 = "E_22_1_1";

    /**
     * <P>
     * 游戏详情页游戏分享按钮
     * </P>
     */
    public static final String E_22_1_2 = "E_22_1_2";

    /**
     * <P>
     * 点击头像弹框后的的个人详情页
     * </P>
     */
    public static final String E_22_1_3 = "E_22_1_3";

    /**
     * <P>
     * 进入到游戏的点击次数
     * </P>
     */
    public static final String E_22_1_4 = "E_22_1_4";

    /**
     * <P>
     * 进入到竞猜的确认按钮点击次数
     * </P>
     */
    public static final String E_22_1_5 = "E_22_1_5";

    /**
     * <P>
     * 进入到竞猜的瓜子输入框的点击次数
     * </P>
     */
    public static final String E_22_1_6 = "E_22_1_6";

    /**
     * <P>
     * 进入到竞猜的弹框的输入框内容修改
     * </P>
     */
    public static final String E_22_1_7 = "E_22_1_7";

    /**
     * <P>
     * 用户第几次进入该游戏的页面
     * </P>
     */
    public static final String E_22_1_8 = "E_22_1_8";

    /**
     * <P>
     * 竞猜失败回到原界面
     * </P>
     */
    public static final String E_22_1_9 = "E_22_1_9";

    /**
     * <P>
     * 竞猜成功回到原界面
     * </P>
     */
    public static final String E_22_1_10 = "E_22_1_10";

    /**
     * <P>
     * 竞猜支持次数统计
     * </P>
     */
    public static final String E_22_1_11 = "E_22_1_11";

    /**
     * <P>
     * 竞猜反对次数统计
     * </P>
     */
    public static final String E_22_1_12 = "E_22_1_12";

    /**
     * <P>
     * 底部赌神跳转官网
     * </P>
     */
    public static final String E_22_2_1 = "E_22_2_1";

    /**
     * <P>
     * 底部惊喜点击次数
     * </P>
     */
    public static final String E_22_2_2 = "E_22_2_2";

    /**
     * <P>
     * 三景奖池评论点击确认按钮点击次数
     * </P>
     */
    public static final String E_22_3_1 = "E_22_3_1";

    /**
     * <P>
     * 三景奖池评论点击右下角昵称的点击次数
     * </P>
     */
    public static final String E_22_3_2 = "E_22_3_2";

    /**
     * <P>
     * 查看更多评论
     * </P>
     */
    public static final String E_22_3_3 = "E_22_3_3";

    /**
     * <P>
     * 查看我的兑奖记录
     * </P>
     */
    public static final String E_22_3_4 = "E_22_3_4";

    /**
     * <P>
     * 查看幸运中奖名单
     * </P>
     */
    public static final String E_22_3_5 = "E_22_3_5";

    /**
     * <P>
     * 拒绝兑奖
     * </P>
     */
    public static final String E_22_3_6 = "E_22_3_6";

    /**
     * <P>
     * 歌手大赛列表栏点击量统计（今天评论&昨天评论&历史评论）
     * </P>
     */
    public static final String E_22_6_1 = "E_22_6_1";

    /**
     * <P>
     * 歌手大赛的素人列表点击量统计
     * </P>
     */
    public static final String E_22_6_2 = "E_22_6_2";

    /**
     * <P>
     * 授权按钮点击量统计
     * </P>
     */
    public static final String E_22_6_3 = "E_22_6_3";

    /**
     * <P>
     * 精彩喊话按钮点击统计
     * </P>
     */
    public static final String E_22_6_4 = "E_22_6_4";

    /**
     * <P>
     * 最新评论每行点击统计
     * </P>
     */
    public static final String E_22_6_5 = "E_22_6_5";

    /**
     * <P>
     * 导航栏点击次数
     * </P>
     */
    public static final String E_22_7_1 = "E_22_7_1";

    /**
     * <P>
     * 头衔编辑页的确认按钮点击次数
     * </P>
     */
    public static final String E_22_10_1 = "E_22_10_1";

    /**
     * <P>
     * 提示弹框确定按钮点击次数
     * </P>
     */
    public static final String E_22_11_1 = "E_22_11_1";

    /**
     * <P>
     * 提示框取消按钮点击次数
     * </P>
     */
    public static final String E_22_11_2 = "E_22_11_2";

    /**
     * <P>
     * 头衔选择界面
     * </P>
     */
    public static final String E_22_11_3 = "E_22_11_3";

    /**
     * <P>
     * 领取按钮
     * </P>
     */
    public static final String E_22_14_1 = "E_22_14_1";

    /**
     * <P>
     * 点破奖池Button点击统计
     * </P>
     */
    public static final String E_22_15_3 = "E_22_15_3";

    /**
     * <P>
     * 支持Button点击统计
     * </P>
     */
    public static final String E_22_15_4 = "E_22_15_4";

    /**
     * <P>
     * 反对Button点击统计
     * </P>
     */
    public static final String E_22_15_5 = "E_22_15_5";

    /**
     * <P>
     * Tab栏点击统计。竞猜结果Tab
     * </P>
     */
    public static final String E_22_15_6 = "E_22_15_6";

    /**
     * <P>
     * 一键投注按钮点击统计
     * </P>
     */
    public static final String E_22_16_1 = "E_22_16_1";

    /**
     * <P>
     * 投注列表点击统计
     * </P>
     */
    public static final String E_22_16_2 = "E_22_16_2";

    /**
     * <P>
     * 获取下一条数据Button点击统计
     * </P>
     */
    public static final String E_22_16_3 = "E_22_16_3";

    /**
     * <P>
     * 搜索栏目文字次数统计
     * </P>
     */
    public static final String E_22_16_4 = "E_22_16_4";

    /**
     * <P>
     * 拉黑按钮点击数
     * </P>
     */
    public static final String E_23_1_1 = "E_23_1_1";

    /**
     * <P>
     * 举报按钮点击数
     * </P>
     */
    public static final String E_23_1_2 = "E_23_1_2";

    /**
     * <P>
     * 分享按钮点击数
     * </P>
     */
    public static final String E_23_1_4 = "E_23_1_4";

    /**
     * <P>
     * 消息列表右滑动统计（收藏删除）
     * </P>
     */
    public static final String E_23_1_6 = "E_23_1_6";

    /**
     * <P>
     * 赞按钮点击
     * </P>
     */
    public static final String E_23_1_7 = "E_23_1_7";

    /**
     * <P>
     * 评论按钮的点击数
     * </P>
     */
    public static final String E_23_1_8 = "E_23_1_8";

    /**
     * <P>
     * 与人对话中的发送按钮
     * </P>
     */
    public static final String E_23_2_1 = "E_23_2_1";

    /**
     * <P>
     * 与人对话中的键盘收起
     * </P>
     */
    public static final String E_23_2_2 = "E_23_2_2";

    /**
     * <P>
     * 拉黑按钮统计
     * </P>
     */
    public static final String E_24_1_1 = "E_24_1_1";

    /**
     * <P>
     * 举报按钮统计
     * </P>
     */
    public static final String E_24_1_2 = "E_24_1_2";

    /**
     * <P>
     * 返回按钮点击量统计
     * </P>
     */
    public static final String E_24_1_3 = "E_24_1_3";

    /**
     * <P>
     * 更多按钮点击量统计
     * </P>
     */
    public static final String E_24_1_4 = "E_24_1_4";

    /**
     * <P>
     * 猜转身确认按钮点击统计
     * </P>
     */
    public static final String E_24_1_5 = "E_24_1_5";

    /**
     * <P>
     * 点赞按钮点击统计
     * </P>
     */
    public static final String E_24_1_6 = "E_24_1_6";

    /**
     * <P>
     * 弹幕开关打开
     * </P>
     */
    public static final String E_24_1_7 = "E_24_1_7";

    /**
     * <P>
     * 弹幕开关关闭
     * </P>
     */
    public static final String E_24_1_8 = "E_24_1_8";

    /**
     * <P>
     * 编辑图片
     * </P>
     */
    public static final String E_24_1_9 = "E_24_1_9";

    /**
     * <P>
     * 生成轻秀
     * </P>
     */
    public static final String E_24_1_10 = "E_24_1_10";

    /**
     * <P>
     * 轻秀分享
     * </P>
     */
    public static final String E_24_1_11 = "E_24_1_11";

    /**
     * <P>
     * 生成轻秀
     * </P>
     */
    public static final String E_24_1_12 = "E_24_1_12";

    /**
     * <P>
     * 主页面发起拉人进入游戏
     * </P>
     */
    public static final String E_24_2_1 = "E_24_2_1";

    /**
     * <P>
     * 进入签名图详情页回复按钮
     * </P>
     */
    public static final String E_24_3_1 = "E_24_3_1";

    /**
     * <P>
     * 进入签名图详情页简介按钮
     * </P>
     */
    public static final String E_24_3_2 = "E_24_3_2";

    /**
     * <P>
     * 空间变声说话
     * </P>
     */
    public static final String E_24_5_1 = "E_24_5_1";

    /**
     * <P>
     * 空间变声选择游戏
     * </P>
     */
    public static final String E_24_5_2 = "E_24_5_2";

    /**
     * <P>
     * 空间变声提交语音
     * </P>
     */
    public static final String E_24_5_3 = "E_24_5_3";

    /**
     * <P>
     * 空间变声试听
     * </P>
     */
    public static final String E_24_5_4 = "E_24_5_4";

    /**
     * <P>
     * 我的瓜子兑换
     * </P>
     */
    public static final String E_24_6_1 = "E_24_6_1";

    /**
     * <P>
     * 四个按钮
     * </P>
     */
    public static final String E_24_7_1 = "E_24_7_1";

    /**
     * <P>
     * 新信息点击统计
     * </P>
     */
    public static final String E_24_9_1 = "E_24_9_1";

    /**
     * <P>
     * 播放声音按钮的
     * </P>
     */
    public static final String E_24_9_2 = "E_24_9_2";

    /**
     * <P>
     * 编辑发送统计
     * </P>
     */
    public static final String E_24_9_3 = "E_24_9_3";

    /**
     * <P>
     * 查看更多追人行为
     * </P>
     */
    public static final String E_24_11_1 = "E_24_11_1";

    /**
     * <P>
     * 表情墙软广
     * </P>
     */
    public static final String E_24_11_2 = "E_24_11_2";

    /**
     * <P>
     * 追人行为面板
     * </P>
     */
    public static final String E_24_11_3 = "E_24_11_3";

    /**
     * <P>
     * 点赞按钮点击统计
     * </P>
     */
    public static final String E_26_1_1 = "E_26_1_1";

    /**
     * <P>
     * 评论按钮点击统计
     * </P>
     */
    public static final String E_26_1_2 = "E_26_1_2";

    /**
     * <P>
     * 大图点击统计
     * </P>
     */
    public static final String E_26_1_3 = "E_26_1_3";

    /**
     * <P>
     * 话题点击统计
     * </P>
     */
    public static final String E_26_1_4 = "E_26_1_4";

    /**
     * <P>
     * 底部导航栏点击统计大的
     * </P>
     */
    public static final String E_26_1_5 = "E_26_1_5";

    /**
     * <P>
     * 头像点击统计
     * </P>
     */
    public static final String E_26_1_6 = "E_26_1_6";

    /**
     * <P>
     * 悬赏头像点击打开话题主页
     * </P>
     */
    public static final String E_26_2_1 = "E_26_2_1";

    /**
     * <P>
     * 添加到表情包
     * </P>
     */
    public static final String E_26_2_2 = "E_26_2_2";

    /**
     * <P>
     * 回复
     * </P>
     */
    public static final String E_26_2_3 = "E_26_2_3";

    /**
     * <P>
     * 大图点击
     * </P>
     */
    public static final String E_26_2_4 = "E_26_2_4";

    /**
     * <P>
     * 动态话题点击
     * </P>
     */
    public static final String E_26_2_5 = "E_26_2_5";

    /**
     * Declared before E_26_2_6 through E_26_2_9, so file order is not id order here. Shares
     * "E_26_2" with PAGE_PLUS_ADD_FRIEND ("P_26_2").
     */
    public static final String E_26_2_10 = "E_26_2_10";

    /**
     * <P>
     * 头部tab切换
     * </P>
     */
    public static final String E_26_2_6 = "E_26_2_6";

    /**
     * <P>
     * 拉黑按钮
     * </P>
     */
    public static final String E_26_2_7 = "E_26_2_7";

    /**
     * <P>
     * 转赠按钮
     * </P>
     */
    public static final String E_26_2_8 = "E_26_2_8";

    /**
     * <P>
     * 点赞
     * </P>
     */
    public static final String E_26_2_9 = "E_26_2_9";

    /**
     * <P>
     * 底部最近
     * </P>
     */
    public static final String E_26_3_1 = "E_26_3_1";

    /**
     * <P>
     * 底部热门
     * </P>
     */
    public static final String E_26_3_2 = "E_26_3_2";

    /**
     * <P>
     * 废弃
     * </P>
     */
    public static final String E_26_4_1 = "E_26_4_1";

    /**
     * <P>
     * 展开
     * </P>
     */
    public static final String E_26_4_2 = "E_26_4_2";

    /**
     * <P>
     * 打开动态编辑页
     * </P>
     */
    public static final String E_26_5_1 = "E_26_5_1";

    /**
     * <P>
     * 动态下载
     * </P>
     */
    public static final String E_26_6_1 = "E_26_6_1";

    /**
     * <P>
     * 大转盘抽奖
     * </P>
     */
    public static final String E_26_8_1 = "E_26_8_1";

    /**
     * <P>
     * 大转盘抽奖记录
     * </P>
     */
    public static final String E_26_8_2 = "E_26_8_2";

    /**
     * <P>
     * 大转盘抽奖 分享到朋友圈，抽奖，微信好友
     * </P>
     */
    public static final String E_26_8_3 = "E_26_8_3";

    /**
     * <P>
     * 大转盘领取表情包
     * </P>
     */
    public static final String E_26_8_4 = "E_26_8_4";

    /**
     * <P>
     * 分享到微信朋友圈
     * </P>
     */
    public static final String E_26_8_5 = "E_26_8_5";

    /**
     * <P>
     * 记录领取
     * </P>
     */
    public static final String E_26_8_6 = "E_26_8_6";

    /**
     * <P>
     * 记录分享
     * </P>
     */
    public static final String E_26_8_7 = "E_26_8_7";

    /**
     * <P>
     * QQTab
     * </P>
     */
    public static final String E_26_8_8 = "E_26_8_8";

    /**
     * <P>
     * 打开微信群聊界面点击+
     * </P>
     */
    public static final String E_26_10_1 = "E_26_10_1";

    /**
     * <P>
     * 邀请按钮
     * </P>
     */
    public static final String E_26_10_2 = "E_26_10_2";

    /**
     * <P>
     * 添加群成员
     * </P>
     */
    public static final String E_26_11_1 = "E_26_11_1";

    /**
     * <P>
     * 发送邀请
     * </P>
     */
    public static final String E_26_11_2 = "E_26_11_2";

    /**
     * <P>
     * 取消
     * </P>
     */
    public static final String E_26_11_3 = "E_26_11_3";

    /**
     * <P>
     * 扫一扫页面返回
     * </P>
     */
    public static final String E_26_12_1 = "E_26_12_1";

    /**
     * <P>
     * wifi页面返回
     * </P>
     */
    public static final String E_27_1_1 = "E_27_1_1";

    /**
     * <P>
     * wifi页面修改密码
     * </P>
     */
    public static final String E_27_1_2 = "E_27_1_2";

    /**
     * <P>
     * wifi页面修改密码
     * </P>
     */
    public static final String E_27_1_3 = "E_27_1_3";

    /**
     * <P>
     * wifi页面修改密码
     * </P>
     */
    public static final String E_27_1_4 = "E_27_1_4";

    /**
     * <P>
     * wifi页面重启WIFI
     * </P>
     */
    public static final String E_27_1_5 = "E_27_1_5";

    /**
     * <P>
     * wifi页面控制上网权限
     * </P>
     */
    public static final String E_27_1_6 = "E_27_1_6";

    /**
     * <P>
     * wifi页面控制上网权限
     * </P>
     */
    public static final String E_27_1_10 = "E_27_1_10";

    /**
     * <P>
     * wifi页面控制上网权限
     * </P>
     */
    public static final String E_27_1_11 = "E_27_1_11";

    /**
     * <P>
     * 新按钮参与投票
     * </P>
     */
    public static final String E_28_1_1 = "E_28_1_1";

    /**
     * <P>
     * 新按钮前往查看
     * </P>
     */
    public static final String E_28_1_2 = "E_28_1_2";

    /**
     * <P>
     * 发现页面活动列表tab 选中
     * </P>
     */
    public static final String E_30_1_1 = "E_30_1_1";

    /**
     * <P>
     * 管理后台活动点击
     * </P>
     */
    public static final String E_30_1_2 = "E_30_1_2";

    /**
     * <P>
     * 活动编辑发送
     * </P>
     */
    public static final String E_30_1_3 = "E_30_1_3";

    /**
     * <P>
     * 发起活动选择图片点击
     * </P>
     */
    public static final String E_30_2_1 = "E_30_2_1";

    /**
     * <P>
     * 发起活动图片详情页点击
     * </P>
     */
    public static final String E_30_2_2 = "E_30_2_2";

    /**
     * <P>
     * 推荐分享按钮点击
     * </P>
     */
    public static final String E_30_3_1 = "E_30_3_1";

    /**
     * <P>
     * 编辑按钮点击
     * </P>
     */
    public static final String E_30_3_2 = "E_30_3_2";

    /**
     * <P>
     * 动作条动作列表选中
     * </P>
     */
    public static final String E_30_3_3 = "E_30_3_3";

    /**
     * <P>
     * 调用照相机拍摄图片点击
     * </P>
     */
    public static final String E_30_3_4 = "E_30_3_4";

    /**
     * <P>
     * 我的晒单进入详情页点击统计
     * </P>
     */
    public static final String E_30_4_1 = "E_30_4_1";

    /**
     * <P>
     * 赔偿点击统计
     * </P>
     */
    public static final String E_30_4_2 = "E_30_4_2";

    /**
     * A two-part id. It differs from PAGE_EMOJI_WITH_HONORARY ("P_32_1") only in the first letter.
     */
    public static final String EVENT_EMOJI_HONORARY_HELP = "E_32_1";
    /**
     * Continues the two-part "E_32" sequence.
     */
    public static final String EVENT_CLICK_HONORARY = "E_32_2";
    /**
     * Next in the "E_32" sequence; EVENT_MORE_EMOJI ("E_32_6") comes after it below.
     */
    public static final String EVENT_MORE_HONORARY = "E_32_3";

    /**
     * <P>
     * 表情商城里更多按钮点击
     * </P>
     */
    public static final String EVENT_MORE_EMOJI = "E_32_6";

    /**
     * Shares "E_33_1" with PAGE_SHOPPING_STORE ("P_33_1").
     */
    public static final String EVENT_JUMP_TO_MINE = "E_33_1_3";
    /**
     * The only id under "E_33_2" in this class.
     */
    public static final String EVENT_JUMP_TO_SHARE = "E_33_2_5";
    /**
     * The four EVENT_MY_* ids share "E_33_3" with PAGE_SHOPPING_STORE_OF_MINE ("P_33_3").
     */
    public static final String EVENT_MY_ENJOY = "E_33_3_1";
    public static final String EVENT_MY_RECEIVE = "E_33_3_2";
    public static final String EVENT_MY_SEND = "E_33_3_3";
    public static final String EVENT_MY_ORDER = "E_33_3_4";

    /***********************************************************************************************/
    /**********************************************界11****************************************************/
    /**
     * <P>
     * 下载按钮
     * </P>
     */
    public static final String DYNAMIC_STORE_SET = "E_11_1_1";
    /**
     * <P>
     * 精彩推荐的下载动画
     * </P>
     */
    public static final String DYNAMIC_STORE_DOWNLOAD = "E_11_1_2";
    /**
     * <P>
     * 精彩推荐进入详情页单击
     * </P>
     */
    public static final String DYNAMIC_STORE_DETAIL = "E_11_1_3";
    /**
     * <P>
     * 删除动态
     * </P>
     */
    public static final String DYNAMIC_MYEMOJ_DEL = "E_11_3_1";
    /**
     * <P>
     * 查看购买记录
     * </P>
     */
    public static final String DYNAMIC_MYEMOJ_BUYRECORD = "E_11_3_2";
    /**
     * <P>
     * 排序按钮
     * </P>
     */
    public static final String DYNAMIC_MYEMOJ_SORT = "E_11_3_3";
    /**
     * <P>
     * 获取动态数据
     * </P>
     */
    public static final String DYNAMIC_DETAIL_DOWNLOAD = "E_11_2_1";
    /**
     * <P>
     * 获取动态长按保存
     * </P>
     */
    public static final String DYNAMIC_DETAIL_LONGPRESS = "E_11_2_2";

    /**
     * Shares "E_11_4" with PAGE_EMOJI_BUY_RECORD ("P_11_4"). DYNAMIC_MYEMOJ_BUYRECORD is a
     * different id, "E_11_3_2".
     */
    public static final String DYNAMIC_BUYRECORDER_DOWNLOAD = "E_11_4_1";
    /**
     * <P>
     * 拖动进入排序界面
     * </P>
     */
    public static final String DYNAMIC_SORT_DRAG = "E_11_5_1";
    /**
     * <P>
     * 完成按钮
     * </P>
     */
    public static final String DYNAMIC_SORT_FINISH = "E_11_5_2";

    /***********************************************************************************************/
    /**********************************************界26****************************************************/
    public static final String PAGE_CHATROOM_DETIAL = "P_10_8";
    /**
     * The 界26 heading above does not bound the values that follow. This block holds "P_10", "P_5",
     * "P_1" to "P_15" and "P_26" ids, so the heading cannot be used to find free numbers. This
     * page shares "10_9" with the CROWDCHAT_SETTING_* events, and PAGE_CHATROOM_DETIAL shares
     * "10_8" with the CROWDCHAT_CROWDCHAT_* events.
     */
    public static final String PAGE_CHATROOM_INFO = "P_10_9";

    /**
     * Pages under "P_5" are split across two blocks. P_5_8 to P_5_10 and P_5_12 to P_5_15 are
     * here; P_5_2 to P_5_7 and P_5_11 are in the next block.
     */
    public static final String PAGE_SELECT_RED_PACKET_CONTACT = "P_5_8";
    public static final String PAGE_SELECT_RED_PACKET_CHATROOM = "P_5_9";
    public static final String PAGE_SELECT_RED_PACKET_GROUP = "P_5_10";
    public static final String PAGE_PERSONAL_PAY_RED = "P_5_12";
    public static final String PAGE_GROUP_PAY_RED = "P_5_13";
    public static final String PAGE_CHATROOM_PAY_RED = "P_5_14";
    /**
     * Shares "5_15" with the MYWALLET_PACKETPAY_* events.
     */
    public static final String PAGE_RED_PACKET_PAY = "P_5_15";
    /**
     * Shares "10_1" with the MESSAGE_CONVERSATION_* events and with MESSAGE_TINKER_HOT_FIX_SUCCESS
     * ("E_10_1_20").
     */
    public static final String PAGE_MSG_CHAT_LIST = "P_10_1";
    /**
     * Shares "10_2" with the MESSAGE_PERSONALCHAT_* events.
     */
    public static final String PAGE_MSG_CHAT_DETIAL = "P_10_2";
    public static final String PAGE_MSG_ACCOST_LIST = "P_10_3";
    /**
     * Shares "10_4" with the MESSAGE_ACCOSTINTERFACE_* events.
     */
    public static final String PAGE_MSG_ACCOST_DETIAL = "P_10_4";
    public static final String PAGE_MSG_ANONYMOUS_LIST = "P_10_5";
    /**
     * Shares "10_6" with the MESSAGE_ANONYMOUSINTERFACE_* events.
     */
    public static final String PAGE_MSG_ANONYMOUS_DETIAL = "P_10_6";
    /**
     * Shares "10_7" with the SYSTEMREMIND_SYSTEMREMIND_* events.
     */
    public static final String PAGE_MSG_SYSTEM_NOTICE = "P_10_7";

    /**
     * Shares "1_1" with the SIDEBAR_SIDEBAR_* events and with E_1_1_9 to E_1_1_12. Those are
     * declared far from each other in this file.
     */
    public static final String PAGE_SLIDING_BACKGROUND = "P_1_1";
    /**
     * Shares "2_1" with the ONLINESTATUS_ONLINESTATUS_* events.
     */
    public static final String PAGE_CHANGE_ONLINE_STATUS = "P_2_1";
    /**
     * Shares "3_1" with the UPGRADE_UPGRADE_* events.
     */
    public static final String PAGE_USER_UPGRADE = "P_3_1";
    public static final String PAGE_MY_QRCODE = "P_4_1";
    public static final String PAGE_MY_CONSUM_RECORD = "P_5_2";
    public static final String PAGE_SET_PAY_PASSWORD = "P_5_3";
    public static final String PAGE_MODIFY_PAY_PASSWORD = "P_5_4";
    public static final String PAGE_RESET_PAY_PASSWORD = "P_5_5";
    /**
     * Shares "5_6" with the MYWALLET_THIRDCHARGE_* events.
     */
    public static final String PAGE_SELECT_THRID_RECHARGE = "P_5_6";
    public static final String PAGE_THRID_RECHARGE = "P_5_7";
    /**
     * Shares "5_11" with MYWALLET_WITHDRAWCRASH_CONFIRM ("E_5_11_1").
     */
    public static final String PAGE_WALLET_WITHDRAWAL = "P_5_11";
    public static final String PAGE_REALNAME_AUTHENTICATION = "P_6_1";
    /**
     * Shares "7_1" with the PERSONALINFO_PERSONALINFO_* events.
     */
    public static final String PAGE_MY_INFO = "P_7_1";
    public static final String PAGE_SET_NAME_PUBLIC_STATUS = "P_7_2";
    /**
     * Shares "7_3" with the PERSONALINFO_QRCODE_* events. PAGE_MY_QRCODE above is a separate id,
     * "P_4_1".
     */
    public static final String PAGE_MY_QRCODE_FUNCTION = "P_7_3";
    /**
     * Shares "7_4" with the PERSONALINFO_SHOWSPACE_* events.
     */
    public static final String PAGE_SET_SPACE_PUBLIC_STATUS = "P_7_4";
    /**
     * Shares "8_1" with the SETTING_SETING_* events.
     */
    public static final String PAGE_SETTINGS = "P_8_1";
    /**
     * Shares "8_2" with SETTING_CHANGEPWD_SURE.
     */
    public static final String PAGE_CHANGE_PASSWORD = "P_8_2";
    public static final String PAGE_BIND_ACCOUNT = "P_8_3";
    /**
     * Shares "8_4" with the SETTING_LOGINNUM_* events.
     */
    public static final String PAGE_CHANGE_PHONE_NUMBER = "P_8_4";
    /**
     * Shares "8_5" with SETTING_FEEDBACK_SEND.
     */
    public static final String PAGE_FEEDBACK = "P_8_5";
    public static final String PAGE_MOBILE_COUNTER = "P_8_6";
    /**
     * Shares "8_7" with SETTING_ONU_TEST ("E_8_7_1"). SETTING_SETING_ONUTEST is a separate id,
     * "E_8_1_17".
     */
    public static final String PAGE_WIFI_TEST = "P_8_7";
    public static final String PAGE_ABOUT_APP = "P_8_8";
    /**
     * Shares "11_1" with the DYNAMIC_STORE_* events.
     */
    public static final String PAGE_EMOJI = "P_11_1";
    /**
     * Shares "11_2" with the DYNAMIC_DETAIL_* events.
     */
    public static final String PAGE_EMOJI_DDETIAL = "P_11_2";
    /**
     * Shares "11_3" with the DYNAMIC_MYEMOJ_* events.
     */
    public static final String PAGE_MY_EMOJI = "P_11_3";
    public static final String PAGE_EMOJI_BUY_RECORD = "P_11_4";
    /**
     * Shares "11_5" with the DYNAMIC_SORT_* events.
     */
    public static final String PAGE_MY_EMOJI_SORTING = "P_11_5";
    /**
     * Shares "12_1" with the FRIEND_FRIEND_* events.
     */
    public static final String PAGE_FRIENDS = "P_12_1";
    /**
     * Shares "12_2" with the FRIEND_NEWS_* events.
     */
    public static final String PAGE_NEW_FRIENDS = "P_12_2";
    /**
     * Shares "12_3" with the FRIEND_VIBRAATTENTION_* events.
     */
    public static final String PAGE_BUZZING_FRIENDS = "P_12_3";
    public static final String PAGE_CHATROOM_LIST = "P_12_4";
    /**
     * Shares "12_5" with the FRIEND_DETAILINFO_* events.
     */
    public static final String PAGE_SIMPLE_PROFILE = "P_12_5";
    public static final String PAGE_FRESH_THINGS = "P_13_1";
    /**
     * Shares "13_2" with NEWS_MAGNIFIER_CHOCENESS and with E_13_2_3 to E_13_2_8.
     */
    public static final String PAGE_FRESH_THINGS_MAGNIFYING_GLASS = "P_13_2";
    public static final String PAGE_PUBLISH_SPACE_MESSAGE = "P_13_3";
    public static final String PAGE_SPACE_MESSAGE_DETAIL = "P_13_4";
    public static final String PAGE_PUBLISH_MEDIA_SPACE_MESSAGE = "P_13_5";
    public static final String PAGE_PUBLISH_MICRO_VIDEO = "P_13_6";
    public static final String PAGE_PUBLISH_BALL_SPACE_MESSAGE = "P_13_7";
    public static final String PAGE_PUBLISH_PK_SPACE_MESSAGE = "P_13_9";
    public static final String PAGE_LOVE_AREA = "P_13_11";
    public static final String PAGE_UNIVERSITY_HALL = "P_13_14";
    public static final String PAGE_FIND_FRIENDS = "P_15_1";
    /**
     * Shares "15_3" with the EVENT_SIGHT_* events, except the EVENT_SIGHT_INFO_* ones, which are
     * "E_15_5".
     */
    public static final String PAGE_FALL_IN_LOVE = "P_15_3";
    /**
     * Shares "15_4" with the EVENT_DUANG_* events.
     */
    public static final String PAGE_DUANG = "P_15_4";
    /**
     * Shares "15_5" with the EVENT_SIGHT_INFO_* events.
     */
    public static final String PAGE_FALL_IN_LOVE_PERSONAL_INFO = "P_15_5";
    /**
     * Shares "15_6" with the EVENT_SCHOOL_* events.
     */
    public static final String PAGE_SCHOOL = "P_15_6";
    /**
     * Shares "15_9" with EVENT_GROUP_CREATE, EVENT_GROUP_SEARCH and EVENT_EXPAND_MY_GROUP.
     */
    public static final String PAGE_ALL_GROUPS = "P_15_9";
    /**
     * Shares "15_10" with EVENT_CREATE_GROUP. The similarly named EVENT_GROUP_CREATE is a
     * different id, "E_15_9_1".
     */
    public static final String PAGE_CREATE_GROUP = "P_15_10";
    /**
     * Shares "15_11" with the EVENT_GROUP_DETAIL_* events.
     */
    public static final String PAGE_GROUP_DETAIL = "P_15_11";
    /**
     * Shares "15_12" with EVENT_GROUP_SPACE_INFO and EVENT_GROUP_SPACE_PUBLISH.
     */
    public static final String PAGE_GROUP_HOME = "P_15_12";
    public static final String PAGE_EDIT_GROUP_DESC = "P_15_13";
    public static final String PAGE_GROUP_MEMBERS_LIST = "P_15_14";
    /**
     * Shares "15_15" with EVENT_GROUP_ANNOUNCE_SEND.
     */
    public static final String PAGE_GROUP_SIGNATURE = "P_15_15";
    /**
     * Shares "15_16" with EVENT_GROUP_TYPE.
     */
    public static final String PAGE_SELECT_GROUP_TAG = "P_15_16";
    public static final String PAGE_SPACE_MESSAGE_GROUP = "P_15_17";
    public static final String PAGE_SPACE_MESSAGE_GROUP_DETAIL = "P_15_18";
    public static final String PAGE_EDIT_GROUP_SIGNATURE = "P_15_19";
    public static final String PAGE_EDIT_SPACE_MESSAGE_GROUP = "P_15_20";
    /**
     * Shares "15_21" with EVENT_GROUP_SEARCH_KEY and EVENT_GROUP_SEARCH_TAG. EVENT_GROUP_SEARCH is
     * a different id, "E_15_9_2".
     */
    public static final String PAGE_GROUP_SEARCH = "P_15_21";
    /**
     * Shares "15_22" with EVENT_GROUP_SEARCH_TAG_ITEM.
     */
    public static final String PAGE_GROUP_LIST_BY_TAG = "P_15_22";

    /**
     * The PAGE_PLUS_* ids run from "P_26_2" to "P_26_12" and share prefixes with the E_26_*
     * events. This one shares "26_2" with E_26_2_1 to E_26_2_10.
     */
    public static final String PAGE_PLUS_ADD_FRIEND = "P_26_2";
    /**
     * Shares "26_3" with E_26_3_1 and E_26_3_2.
     */
    public static final String PAGE_PLUS_SAME_SCHOOL = "P_26_3";
    /**
     * Shares "26_4" with E_26_4_1 and E_26_4_2.
     */
    public static final String PAGE_PLUS_LAOXIANG = "P_26_4";
    /**
     * Shares "26_5" with E_26_5_1.
     */
    public static final String PAGE_PLUS_NEARBY = "P_26_5";
    /**
     * Shares "26_6" with E_26_6_1.
     */
    public static final String PAGE_PLUS_NEW_REGISTER = "P_26_6";
    public static final String PAGE_PLUS_SAME_FRIENDS = "P_26_7";
    /**
     * Shares "26_8" with E_26_8_1 to E_26_8_8.
     */
    public static final String PAGE_PLUS_ACCURATE_FIND = "P_26_8";
    public static final String PAGE_PLUS_SEARCH_RESULT = "P_26_9";
    /**
     * <P>
     * 微信群聊界面
     * </P>
     */
    public static final String PAGE_PLUS_INVITE = "P_26_10";
    /**
     * <P>
     * 微信群聊邀请新成员
     * </P>
     */
    public static final String PAGE_PLUS_INVITE_THIRD = "P_26_11";
    /**
     * <P>
     * 扫一扫页面入口
     * </P>
     */
    public static final String PAGE_PLUS_SCAN = "P_26_12";

    /***********************************************************************************************/
    /**********************************************界17****************************************************/
    /**
     * <P>
     * 朋友圈界面
     * </P>
     */
    public static final String PAGE_FRIEND_CIRCLE = "P_17_1";

    /***********************************************************************************************/
    /**********************************************界18****************************************************/
    /**
     * <P>
     * 勋章墙
     * </P>
     */
    public static final String PAGE_PHOTO_WALL = "P_18_1";

    /**
     * <P>
     * 表情墙
     * </P>
     */
    public static final String PAGE_PHOTO_DETAIL = "P_18_2";

    /**
     * <P>
     * 表情查看界面
     * </P>
     */
    public static final String PAGE_PHOTO_VIEW = "P_18_3";

    /***********************************************************************************************/
    /**********************************************界19****************************************************/
    /**
     * <P>
     * 签名封面人
     * </P>
     */
    public static final String PAGE_COVER_PEOPLE = "P_19_1";

    /**
     * <P>
     * 封面详情界面
     * </P>
     */
    public static final String PAGE_COVER_PEOPLE_DETAIL = "P_19_2";

    /**
     * <P>
     * 个人历史签名
     * </P>
     */
    public static final String PAGE_COVER_PEOPLE_ISSUE = "P_19_3";
    /**
     * <P>
     * 赠送礼物统计
     */
    public static final String PAGE_SEND_GIFTS_COVER_PEOPLE = "P_19_4";


    /***********************************************************************************************/
    /**********************************************界20****************************************************/
    /**
     * <P>
     * 空间赠送礼物统计
     * </P>
     */
    public static final String PAGE_RANKING_LIST_PRAISE = "P_20_1";

    /***********************************************************************************************/
    /**********************************************界21****************************************************/
    /**
     * <P>
     * 活动页面
     * </P>
     */
    public static final String PAGE_SCHOOL_ACTIVITY_LIST = "P_21_1";

    /**
     * <P>
     * 活动详情界面
     * </P>
     */
    public static final String PAGE_SCHOOL_ACTIVITY_DETAIL = "P_21_2";

    /**
     * <P>
     * 活动具体项点击次数
     * </P>
     */
    public static final String PAGE_COMMON_ACTIVITY_HOME = "P_21_3";

    /**
     * <P>
     * 分享页面活动
     * </P>
     */
    public static final String PAGE_SHARE_PHOTO_VIDEO = "P_21_4";

    /***********************************************************************************************/
    /**********************************************界24****************************************************/
    /**
     * <P>
     * 空间首页点击次数
     * </P>
     */
    public static final String PAGE_MY_SPACE = "P_24_1";

    /**
     * <P>
     * 点击空间发送语音统计
     * </P>
     */
    public static final String PAGE_MY_SPACE_VOICE = "P_24_2";

    /**
     * <P>
     * 空间变声
     * </P>
     */
    public static final String PAGE_SPACE_PHOTO_MANAGE = "P_24_3";

    /**
     * <P>
     * 查看图片
     * </P>
     */
    public static final String PAGE_SPACE_PHOTO_DETAIL = "P_24_5";
    /**
     * Shares "24_6" with E_24_6_1.
     */
    public static final String PAGE_SIGNATURE = "P_24_6";
    /**
     * Shares "24_7" with E_24_7_1.
     */
    public static final String PAGE_HISTORY_SIGNATURE = "P_24_7";
    public static final String PAGE_HISTORY_SIGNATURE_DETAIL = "P_24_8";
    /**
     * Shares "24_9" with E_24_9_1 to E_24_9_3.
     */
    public static final String PAGE_RECEIVED_GIFTS = "P_24_9";
    public static final String PAGE_GIFT_DETAIL = "P_24_10";
    /**
     * Shares "24_11" with E_24_11_1 to E_24_11_3.
     */
    public static final String PAGE_UNREQUITED_LOVE = "P_24_11";
    public static final String PAGE_WRITE_SPACE_LOG = "P_24_12";


    /***********************************************************************************************/
    /**********************************************界28****************************************************/
    /**
     * <P>
     * 学校应用点击次数
     * </P>
     */
    public static final String PAGE_SCHOOL_APP = "P_28_1";

    /***********************************************************************************************/
    /**********************************************界29****************************************************/
    /**
     * <P>
     * 进入电信营业厅
     * </P>
     */
    public static final String PAGE_TELECOM_ZONE = "P_29_1";

    /**
     * <P>
     * 电信营业厅登录按钮
     * </P>
     */
    public static final String PAGE_TELECOM_WIFI_LOGIN = "P_29_3";

    /**
     * <P> 营业厅主页
     * </P>
     */
    public static final String PAGE_TELECOM_OFFICE = "P_29_4";

    /***********************************************************************************************/
    /**********************************************界27****************************************************/
    /**
     * <P>
     * Wifi 页面
     * </P>
     */
    public static final String PAGE_TELECOM_WIFI = "P_27_1";

    /**
     * <P>
     * wifi查看设备按钮点击统计
     * </P>
     */
    public static final String PAGE_TELECOM_WIFI_GET_DEVICES = "P_27_5";

    /***********************************************************************************************/
    /**********************************************界22****************************************************/
    /**
     * 三景页面
     */
    public static final String PAGE_TOP_TEN_SINGER = "P_22_1";

    /**
     * <P>
     * 点击领取按钮次数
     * </P>
     */
    public static final String PAGE_LA_PIAO = "P_22_16";

    /**
     * <P>
     * 三景搜索页面
     * </P>
     */
    public static final String PAGE_TOP_TEN_SINGER_SEARCH = "P_22_2";

    /**
     * <P>
     * 用户选择赛区页面
     * </P>
     */
    public static final String PAGE_SELECT_SINGER_CHANGE_ZONE = "P_22_3";

    /**
     * <P>
     * 素人详情页
     * </P>
     */
    public static final String PAGE_TOP_TEN_SINGER_DESC = "P_22_4";

    /**
     * <P>
     * 素人头像页
     * </P>
     */
    public static final String PAGE_TOP_TEN_SINGER_JUDGE = "P_22_5";

    /**
     * <P>
     * 选手报名Dialog
     * </P>
     */
    public static final String PAGE_SINGER_SIGN_UP = "P_22_6";

    /**
     * <P>
     * 支持选手BtnSign
     * </P>
     */
    public static final String PAGE_JUDGE_SIGN_UP = "P_22_7";

    /**
     * <P>
     * 发送羽毛Dialog
     * </P>
     */
    public static final String PAGE_SEND_AND_SWEEPSTAKE = "P_22_8";

    /**
     * <P>
     * 查看评论Dialog
     * </P>
     */
    public static final String PAGE_COMMENT_AND_SWEEPSTAKE = "P_22_9";

    /**
     * <P>
     * 最新加入Dialog
     * </P>
     */
    public static final String PAGE_SINGER_NEW_LIST = "P_22_10";

    /**
     * <P>
     * 人气榜Dialog
     * </P>
     */
    public static final String PAGE_SINGER_RANK_LIST = "P_22_11";

    /**
     * 最佳人气Dialog
     */
    public static final String PAGE_SINGER_BEST_POP_LIST = "P_22_12";

    /**
     * 最佳羽帝Dialog
     */
    public static final String PAGE_SINGER_BEST_FANS_LIST = "P_22_13";

    /**
     * 最佳作品Dialog
     */
    public static final String PAGE_SINGER_BEST_WORKS_LIST = "P_22_14";

    /**
     * 三景综合观点
     */
    public static final String PAGE_SINGER_DETAIL = "P_22_15";

    /**
     * 瓜子整机数
     */
    public static final String PAGE_SUPPORT_SINGER = "P_22_17";

    /***********************************************************************************************/
    /**********************************************界23****************************************************/
    /**
     * <P>
     * 游戏中心主界面
     * </P>
     */
    public static final String PAGE_GAME_CENTER = "P_23_1";

    /**
     * <P>
     * 游戏排行榜
     * </P>
     */
    public static final String PAGE_WEB_GAME_RANK = "P_23_2";

    /***********************************************************************************************/
    /**********************************************界25****************************************************/
    /**
     * <P>
     * 动态超级用户进入商城
     * </P>
     */
    public static final String PAGE_HONORARY_TITLE_STORE = "P_25_3";

    /***********************************************************************************************/
    /**********************************************界30****************************************************/
    /**
     * <P>
     * 校内游登录
     * </P>
     */
    public static final String PAGE_REGISTER = "P_30_1";

    /***********************************************************************************************/
    /**********************************************界32****************************************************/
    /**
     * <P>
     * 表情商城的页面
     * </P>
     */
    public static final String PAGE_EMOJI_WITH_HONORARY = "P_32_1";

    /***********************************************************************************************/
    /**********************************************界33****************************************************/
    /**
     * <P>
     * 点击购物首页进入购物商城
     * </P>
     */
    public static final String PAGE_SHOPPING_STORE = "P_33_1";

    /**
     * <P>
     * 点击我的页面进入商城
     * </P>
     */
    public static final String PAGE_SHOPPING_STORE_OF_MINE = "P_33_3";

    /***********************************************************************************************/
    /**********************************************界35****************************************************/
    /**
     * <P>
     * 圈子动态界面
     * </P>
     */
    public static final String PAGE_CIRCLE_MAIN = "P_35_1";

    /**
     * <P>
     * 圈子通告界面
     * </P>
     */
    public static final String PAGE_CIRCLE_NOTICE = "P_35_2";

    /**
     * <P>
     * 圈子聊天室界面
     * </P>
     */
    public static final String PAGE_CIRCLE_CHAT = "P_35_3";

    /**
     * <P>
     * 圈子详情界面
     * </P>
     */
    public static final String PAGE_CIRCLE_DETAIL = "P_35_4";

    /**
     * Shares "35_5" with E_35_5_1 to E_35_5_9.
     */
    public static final String PAGE_CIRCLE_TASK_LIST = "P_35_5";
    /**
     * Shares "35_6" with E_35_6_2.
     */
    public static final String PAGE_CIRCLE_TASK_CREATE = "P_35_6";

    /**
     * The E_35_1_* ids share "35_1" with PAGE_CIRCLE_MAIN ("P_35_1").
     */
    public static final String E_35_1_1 = "E_35_1_1";
    public static final String E_35_1_2 = "E_35_1_2";
    public static final String E_35_1_3 = "E_35_1_3";
    public static final String E_35_1_4 = "E_35_1_4";
    public static final String E_35_1_5 = "E_35_1_5";
    public static final String E_35_1_6 = "E_35_1_6";
    public static final String E_35_1_7 = "E_35_1_7";
    public static final String E_35_1_8 = "E_35_1_8";
    public static final String E_35_1_9 = "E_35_1_9";
    public static final String E_35_1_10 = "E_35_1_10";
    /**
     * Named differently from its neighbours but in the same id format. It shares "35_2" with
     * PAGE_CIRCLE_NOTICE.
     */
    public static final String EVENT_CIRCLE_NOTICE = "E_35_2_1";
    /**
     * The E_35_3_* ids share "35_3" with PAGE_CIRCLE_CHAT.
     */
    public static final String E_35_3_7 = "E_35_3_7";
    public static final String E_35_3_8 = "E_35_3_8";
    public static final String E_35_3_9 = "E_35_3_9";
    /**
     * The E_35_4_* ids share "35_4" with PAGE_CIRCLE_DETAIL.
     */
    public static final String E_35_4_1 = "E_35_4_1";
    public static final String E_35_4_2 = "E_35_4_2";
    public static final String E_35_4_3 = "E_35_4_3";
    public static final String E_35_4_4 = "E_35_4_4";
    public static final String E_35_4_5 = "E_35_4_5";
    public static final String E_35_4_6 = "E_35_4_6";
    public static final String E_35_4_7 = "E_35_4_7";
    /**
     * The E_35_5_* ids share "35_5" with PAGE_CIRCLE_TASK_LIST.
     */
    public static final String E_35_5_1 = "E_35_5_1";
    public static final String E_35_5_2 = "E_35_5_2";
    public static final String E_35_5_3 = "E_35_5_3";
    public static final String E_35_5_4 = "E_35_5_4";
    public static final String E_35_5_5 = "E_35_5_5";
    public static final String E_35_5_6 = "E_35_5_6";
    public static final String E_35_5_7 = "E_35_5_7";
    public static final String E_35_5_8 = "E_35_5_8";
    public static final String E_35_5_9 = "E_35_5_9";
    /**
     * Shares "35_6" with PAGE_CIRCLE_TASK_CREATE.
     */
    public static final String E_35_6_2 = "E_35_6_2";

    /***********************************************************************************************/
    /**********************************************界36****************************************************/
    /**
     * <P>
     * 圈子主页
     * </P>
     */
    public static final String PAGE_NEW_TONGXUE_SPEAK = "P_36_1";

    /**
     * Shares "36_2" with E_36_2_1.
     */
    public static final String PAGE_SMALL_CLASSIFY_LIST = "P_36_2";

    /**
     * <P>
     * 我的订阅
     * </P>
     */
    public static final String PAGE_MY_SUBSCRIPTION = "P_36_3";

    /**
     * Shares "36_4" with E_36_4_1 to E_36_4_4.
     */
    public static final String PAGE_SUBSCRIPTION = "P_36_4";

    /**
     * <P>
     * 发动态
     * </P>
     */
    public static final String P_36_5 = "P_36_5";

    /**
     * <P>
     * 动态详情
     * </P>
     */
    public static final String P_36_6 = "P_36_6";

    /**
     * The E_36_1_* ids share "36_1" with PAGE_NEW_TONGXUE_SPEAK ("P_36_1").
     */
    public static final String E_36_1_1 = "E_36_1_1";
    public static final String E_36_1_2 = "E_36_1_2";
    public static final String E_36_1_3 = "E_36_1_3";
    public static final String E_36_1_5 = "E_36_1_5";
    public static final String E_36_1_6 = "E_36_1_6";
    public static final String E_36_1_7 = "E_36_1_7";
    public static final String E_36_1_8 = "E_36_1_8";
    public static final String E_36_1_9 = "E_36_1_9";
    public static final String E_36_2_1 = "E_36_2_1";
    /**
     * Shares "36_3" with PAGE_MY_SUBSCRIPTION.
     */
    public static final String E_36_3_1 = "E_36_3_1";
    public static final String E_36_3_2 = "E_36_3_2";
    public static final String E_36_4_1 = "E_36_4_1";
    public static final String E_36_4_2 = "E_36_4_2";
    public static final String E_36_4_3 = "E_36_4_3";
    public static final String E_36_4_4 = "E_36_4_4";
    /**
     * Shares "36_5" with P_36_5.
     */
    public static final String E_36_5_1 = "E_36_5_1";
    /**
     * The E_36_6_* ids share "36_6" with P_36_6.
     */
    public static final String E_36_6_1 = "E_36_6_1";
    public static final String E_36_6_2 = "E_36_6_2";
    public static final String E_36_6_3 = "E_36_6_3";
    public static final String E_36_6_4 = "E_36_6_4";
    public static final String E_36_6_5 = "E_36_6_5";
    public static final String E_36_6_6 = "E_36_6_6";
    public static final String E_36_6_7 = "E_36_6_7";
    public static final String E_36_6_8 = "E_36_6_8";
    public static final String E_36_6_9 = "E_36_6_9";
    public static final String E_36_7_1 = "E_36_7_1";
    public static final String E_36_7_2 = "E_36_7_2";
    public static final String E_36_7_3 = "E_36_7_3";
    public static final String E_36_7_4 = "E_36_7_4";
    public static final String E_36_7_5 = "E_36_7_5";
    public static final String E_36_7_6 = "E_36_7_6";
    public static final String E_36_8_1 = "E_36_8_1";

    /**
     * <P>
     * 置顶
     * </P>
     */
    public static final String E_36_9_1 = "E_36_9_1";

    /**
     * <P>
     * 删除
     * </P>
     */
    public static final String E_36_9_2 = "E_36_9_2";

    /***********************************************************************************************/
    /**********************************************界37****************************************************/
    /**
     * <P>
     * 玩主偶遇
     * </P>
     */
    public static final String E_37_1_3 = "E_37_1_3";

    /**
     * <P>
     * 玩主交友
     * </P>
     */
    public static final String E_37_1_4 = "E_37_1_4";

    /***********************************************************************************************/
    /**********************************************界38****************************************************/
    /**
     * <P>
     * 侧边栏表情商城的全选 动画，跳转确认页
     * </P>
     */
    public static final String E_38_1_2 = "E_38_1_2";

    /**
     * <P>
     * 侧边栏表情商城的购物车页的跳转到侧边栏表情商城的主页面
     * </P>
     */
    public static final String E_38_1_3 = "E_38_1_3";

    /**
     * <P>
     * 侧边栏表情商城的购物车页的跳转到侧边栏表情商城的详情页面
     * </P>
     */
    public static final String E_38_1_4 = "E_38_1_4";

    /**
     * <P>
     * 侧边栏表情商城的购物车页的编辑状态切换
     * </P>
     */
    public static final String E_38_1_5 = "E_38_1_5";

    /**
     * <P>
     * 侧边栏表情商城的购物车页的编辑状态删除
     * </P>
     */
    public static final String E_38_1_6 = "E_38_1_6";

    /**
     * <P>
     * 侧边栏表情商城的购物车页滑动弹出删除
     * </P>
     */
    public static final String E_38_1_7 = "E_38_1_7";

    /**
     * <P>
     * 侧边栏表情商城的购物车页滑动弹出收藏
     * </P>
     */
    public static final String E_38_1_8 = "E_38_1_8";

    /**
     * <P>
     * 侧边栏表情商城的购物车页背景刷新
     * </P>
     */
    public static final String E_38_1_9 = "E_38_1_9";

    /**
     * <P>
     * 侧边栏表情商城的购物车页的购买
     * </P>
     */
    public static final String E_38_1_10 = "E_38_1_10";

    /**
     * <P>
     * 侧边栏表情商城的购物车编辑状态
     * </P>
     */
    public static final String E_38_1_11 = "E_38_1_11";

    /**
     * <P>
     * 购物车物品的选择
     * </P>
     */
    public static final String E_38_2_1 = "E_38_2_1";


    /**
     * <P>
     * 确认支付
     * </P>
     */
    public static final String E_38_2_3 = "E_38_2_3";

    /**
     * <P>
     * 确认页购买尊贵会员
     * </P>
     */
    public static final String E_38_2_4 = "E_38_2_4";

    /**
     * <P>
     * 确认页进入支付方式
     * </P>
     */
    public static final String E_38_2_5 = "E_38_2_5";

    /**
     * <P>
     * 确认页跳转到购物车
     * </P>
     */
    public static final String E_38_2_6 = "E_38_2_6";

    /**
     * <P>
     * 确认页左右滑动
     * </P>
     */
    public static final String E_38_2_7 = "E_38_2_7";

    /**
     * <P>
     * 确认页点击赞、评论、分享
     * </P>
     */
    public static final String E_38_2_8 = "E_38_2_8";

    /**
     * <P>
     * 确认页跳转到弹框
     * </P>
     */
    public static final String E_38_2_9 = "E_38_2_9";

    /**
     * <P>
     * 选择支付方式
     * </P>
     */
    public static final String E_38_3_1 = "E_38_3_1";

    /**
     * <P>
     * 支付方式点击返回
     * </P>
     */
    public static final String E_38_3_2 = "E_38_3_2";

    /**
     * <P>
     * 极速兑换的数量跳转
     * </P>
     */
    public static final String E_38_4_1 = "E_38_4_1";

    /**
     * <P>
     * 极速兑换的购买按钮
     * </P>
     */
    public static final String E_38_4_2 = "E_38_4_2";

    /**
     * <P>
     * 极速兑换的页面背景刷新
     * </P>
     */
    public static final String E_38_6_1 = "E_38_6_1";

    /**
     * Continues "E_38_6" after E_38_6_1 above.
     */
    public static final String E_38_6_2 = "E_38_6_2";

    /**
     * <P>
     * Home首页点击次数
     * </P>
     */
    public static final String P_38_1 = "P_38_1";

    /**
     * <P>
     * 消息首页点击次数
     * </P>
     */
    public static final String P_38_2 = "P_38_2";

    /**
     * <P>
     * 朋友首页点击次数
     * </P>
     */
    public static final String P_38_3 = "P_38_3";

    /**
     * <P>
     * 空间首页点击次数
     * </P>
     */
    public static final String P_38_4 = "P_38_4";

    /**
     * <P>
     * 表情界面
     * </P>
     */
    public static final String P_38_5 = "P_38_5";

    /**
     * <P>
     * 购物首页点击次数
     * </P>
     */
    public static final String P_38_6 = "P_38_6";


    /***********************************************************************************************/
    /**********************************************界39****************************************************/
    /**
     * <P>
     * 收藏(收藏歌曲不在此次统计的范围内)
     * </P>
     */
    public static final String E_39_1_1 = "E_39_1_1";

    /**
     * <P>
     * 滚动超过3个数据
     * </P>
     */
    public static final String E_39_2_1 = "E_39_2_1";

    /**
     * <P>
     * 播放（需要区分从列表查看已收藏的歌曲播放的是否在轮播数据里）
     * </P>
     */
    public static final String E_39_2_2 = "E_39_2_2";

    /**
     * <P>
     * 暂停（同播放）
     * </P>
     */
    public static final String E_39_2_3 = "E_39_2_3";

    /**
     * <P>
     * 上一首（同播放）
     * </P>
     */
    public static final String E_39_2_4 = "E_39_2_4";

    /**
     * <P>
     * 下一首（同播放）
     * </P>
     */
    public static final String E_39_2_5 = "E_39_2_5";

    /**
     * <P>
     * 收藏（同播放）
     * </P>
     */
    public static final String E_39_2_6 = "E_39_2_6";

    /**
     * <P>
     * 音乐更多数据列表界面
     * </P>
     */
    public static final String P_39_3 = "P_39_3";

    /**
     * <P>
     * 点击进入播放页面
     * </P>
     */
    public static final String E_39_2_7 = "E_39_2_7";

    /**
     * <P>
     * 音乐结束次数
     * </P>
     */
    public static final String P_39_4 = "P_39_4";

    /**
     * The "E_39_2" ids run from 1 to 11 and have two page ids, P_39_3 and P_39_4, declared among
     * them. This one falls between P_39_4 and E_39_2_9.
     */
    public static final String E_39_2_8 = "E_39_2_8";

    /**
     * <P>
     * 手动退出点击次数
     * </P>
     */
    public static final String E_39_2_9 = "E_39_2_9";

    /**
     * <P>
     * 进入默认为从底部推出到中心位置
     * </P>
     */
    public static final String E_39_2_10 = "E_39_2_10";

    /**
     * <P>
     * 退出到默认为从中心位置退出到底部
     * </P>
     */
    public static final String E_39_2_11 = "E_39_2_11";

    /**
     * <P>
     * 天气页面
     * </P>
     */
    public static final String E_39_3_1 = "E_39_3_1";

    /**
     * <P>
     * 发起祝福页面
     * </P>
     */
    public static final String E_39_4_1 = "E_39_4_1";

    /**
     * <P>
     * 发起祝福按钮
     * </P>
     */
    public static final String E_39_4_2 = "E_39_4_2";

    /**
     * <P>
     * 帮他祝福按钮
     * </P>
     */
    public static final String E_39_4_3 = "E_39_4_3";

    /**
     * <P>
     * 录制显示音量过低释放过快点击次数
     * </P>
     */
    public static final String E_39_5_1 = "E_39_5_1";

    /**
     * <P>
     * 播放方式
     * </P>
     */
    public static final String E_39_5_2 = "E_39_5_2";


    // 从插件包中加载统计实现并初始化
    public static void initAgent(Context context, String appKey, String channel,
                                 String version) {
        // Once an agent is held, later calls return without loading again. A second initAgent with
        // a different appKey, channel or version therefore has no effect on the agent already in
        // use. While the field is still null, every call tries the whole load again. The null
        // check and the assignment are not one step, so the first call should finish before other
        // threads report statistics.
        if (instance == null) {
            try {
                // The jar file name and the implementation class name are plain strings, so the
                // compiler cannot check them. If either is renamed in the plugin, the load fails
                // at run time and the catch below takes it. Statistics then stay off, and a
                // printed stack trace is the only sign. The cast expects the loaded object to
                // implement FactoryAgent; if it does not, the ClassCastException is caught the
                // same way. A null result fails on the next line with a NullPointerException,
                // which is also caught.
                FactoryAgent factoryAgent = (FactoryAgent) DexPluginLoader
                        .getInstance().loadClassInstance(
                                "loochastatistics.jar",
                                "com.teltano.loochadroid.statistics.innerspace.FactoryAgentImpl");
                // If initAgent returns null, the field stays null and every wrapper keeps doing
                // nothing. The next initAgent call then loads the plugin again from the start.
                instance = factoryAgent.initAgent(context, appKey, channel, version);
            } catch (Exception exception) {
                // Any Exception from loading or initializing is caught so that a missing or broken
                // plugin does not stop the caller. The app runs on without statistics. Errors,
                // such as linkage failures, are not Exceptions and still propagate to whoever
                // called initAgent.
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * Forwards the three flags to the agent unchanged. It must run after initAgent has set the
     * agent. Called earlier, it does nothing, and the flags are not kept for a later retry.
     */
    public static void initParamsAtMainActivity(Context context,
                                                boolean autoEvent, boolean debug, boolean times) {
        if (instance != null) {
            // Exceptions thrown by the agent are caught here and in every wrapper below. A fault
            // in the statistics plugin therefore never reaches the activity or page that reported
            // it; only a stack trace is printed.
            try {
                instance.initParamsAtMainActivity(context, autoEvent, debug,
                        times);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * Calls made while no agent is held are dropped. If initAgent succeeds between an onResume and
     * the matching onPause, the agent receives the onPause alone. The same holds for onPageStart
     * and onPageEnd below.
     */
    public static void onResume(Activity activity) {
        if (instance != null) {
            try {
                instance.onResume(activity);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * Counterpart of onResume. The Activity is passed through with no null check here.
     */
    public static void onPause(Activity activity) {
        if (instance != null) {
            try {
                instance.onPause(activity);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * pageName goes to the agent as given, with no null or empty check. The PAGE_ constants in
     * this class hold ids that start with "P_", while event ids start with "E_". This class does
     * not stop an event id from being passed here.
     */
    public static void onPageStart(Context mContext,
                                   String pageName) {
        if (instance != null) {
            try {
                instance.onPageStart(mContext, pageName);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * Nothing here checks that pageName matches an earlier onPageStart. Pass the same constant to
     * both calls so the agent receives the same string.
     */
    public static void onPageEnd(Context mContext,
                                 String pageName) {
        if (instance != null) {
            try {
                instance.onPageEnd(mContext, pageName);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * Forwards with no arguments. When no agent is held, the sign-off is dropped like every other
     * call.
     */
    public static void onProfileSignOff() {
        if (instance != null) {
            try {
                instance.onProfileSignOff();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * Only forwards to the agent; this method does not end the process itself. Whatever the agent
     * does here happens only if initAgent succeeded earlier.
     */
    public static void onKillProcess(Context mContext) {
        if (instance != null) {
            try {
                instance.onKillProcess(mContext);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * userID is passed through as given. A null or empty id is not filtered here.
     */
    public static void onProfileSignIn(String userID) {
        if (instance != null) {
            try {
                instance.onProfileSignIn(userID);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * event_id is sent as given, and the agent sees only the string. Two constants with the same
     * value are reported as one id. Changing a constant's value reports its event under a new id
     * from then on.
     */
    public static void onEvent(Context mContext, String event_id) {
        if (instance != null) {
            try {
                instance.onEvent(mContext, event_id);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }

    /**
     * 二级页面内统计
     *
     * @param label    二级页面Id
     * @param valueMap 统计内容容器
     */
    public static void onEvent(Context mContext,
                               String event_id, String label, HashMap<String, String> valueMap) {
        // label and valueMap are handed to the agent as given. This wrapper neither copies nor
        // checks the map, and null is not filtered.
        if (instance != null) {
            try {
                instance.onEvent(mContext, event_id, label, valueMap);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (ServerSettingManager.debug) {
        }
    }
}
