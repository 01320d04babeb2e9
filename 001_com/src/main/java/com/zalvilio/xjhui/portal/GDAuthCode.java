/*
 * Translates numeric authentication result codes into Chinese messages shown to the user. The
 * constants name a few of those codes so callers can compare results against them. The single
 * static method holds the only logic and keeps no state.
 */
package com.zalvilio.xjhui.portal;

public class GDAuthCode {
	/**
	 * These values share the code space of getErrorDesc, so 102 is described there as a dial
	 * request refused by the server, and 300 as waiting for the terminal to start authentication.
	 */
	public static final int NETWORK_EXCEPTION = 102;
	public static final int NO_SERVER = 300;
	public static final int TIME_OUT = 303;
	public static final int UNKNOWN_ERROR = 333;
	public static final int NO_ERROR = 0;

	/**
	 * getErrorDesc(NEED_AUTH_CODE) asks the user to enter a verification code.
	 */
	public static final int NEED_AUTH_CODE = 11062000;

	public static String getErrorDesc(int code){
		// This is the default for any code without a case, so the method never returns null. For
		// example, 7 yields the unknown-error text with (7) appended.
		String err = "未知错误（"+code+"）";

		switch (code)
		{
			// Every message except this one ends with its code in full-width parentheses, so the
			// number stays visible even for known codes.
			case 0:
				err = "无错误";
				break;
			case 1:
				err = "无效的请求（1）";
				break;
			case 2:
				err = "不支持该系统（2）";
				break;
			case 3:
				err = "亲，您使用的客户端版本已被停用，请到官网下载最新版本试试吧（3）";
				break;
			case 10:
				err = "无效的客户端IP地址（10）";
				break;
			case 11:
				err = "无效的客户端MAC地址（11）";
				break;
			case 12:
				err = "无效的客户端ID（12）";
				break;
			case 13:
				err = "无效的算法ID（13）";
				break;
			case 14:
				err = "无效的ticket（14）";
				break;
			case 15:
				err = "校验值错误（15）";
				break;
			case 100:
				err = "无效的用户名、密码（100）";
				break;
			case 101:
				err = "无效的挑战值（101）";
				break;
			case 102:
				err = "您的拨号请求已被服务器拒绝，详情请联系10000查询（102）";
				break;
			case 103:
				err = "网关可容纳的接入数已满（103）";
				break;
			case 104:
				err = "对应的用户不存在（104）";
				break;
			case 105:
				err = "用户账号受限（105）";
				break;
			case 200:
				err = "密钥过期（200）";
				break;
			case 201:
				err = "获取参数失败，请检查校园无线网络后重试（201）";
				break;
			case 300:
				err = "正在等待终端发起认证（300）";
				break;
			case 301:
				err = "正在等待服务端进行验证（301）";
				break;
			case 303:
				err = "网络连接超时，请稍后重试（303）";
				break;
			// 901, 902 and 990 share the same server-fault wording and differ only in the appended
			// code.
			case 901:
				err = "(>﹏<)客户端服务器好像抽风了，程序猿正在努力抢修中（901）";
				break;
			case 902:
				err = "(>﹏<)客户端服务器好像抽风了，程序猿正在努力抢修中（902）";
				break;
			case 990:
				err = "(>﹏<)客户端服务器好像抽风了，程序猿正在努力抢修中（990）";
				break;
			case 991:
				err = "您已连接可用网络（991）";
				break;
			case 992:
				err = "请连接校园无线网络（992）";
				break;
			case 993:
				err = "您的请求已被服务器拒绝，请检查校园无线网络后重试（993）";
				break;
			case 994:
				err = "您的请求已被服务器拒绝，请检查校园无线网络后重试（994）";
				break;
			case 995:
				err = "构建请求参数失败，请检查校园无线网络后重试（995）";
				break;

			// The eight-digit codes start here. 1101xxxx and 1106xxxx cover port lookup,
			// verification codes and login frequency. 1300xxxx cover authentication refusals such
			// as a wrong password, too many terminals or a low balance.
			case 11010000:
				err = "找不到SDX信息，请咨询校园网络端口是否已开通（11010000）";
				break;
			case 11060000:
				err = "请重新获取验证码（11060000）";
				break;
			case 11062000:
				err = "请输入验证码（11062000）";
				break;
			case 11063000:
				err = "验证码错误，请重新输入验证码（11063000）";
				break;
			case 11064000:
				err = "账号登录过于频繁，请5分钟后再重新登录（11064000）";
				break;

			case 13001000:
				err = "认证请求被拒绝（13001000）";
				break;
			case 13003000:
				err = "认证服务器忙，请稍后再试（13003000）";
				break;
			case 13005000:
				err = "请求认证超时，请检查网络接口后重试（13005000）";
				break;
			// 13012000 and 13016000 give the same wrong-credentials message, noting that the
			// account needs no @ suffix.
			case 13012000:
				err = "账号或密码错误，注意帐号无需@后缀（13012000）";
				break;
			case 13014000:
				err = "终端数超出限制，请先退出其他已登录终端（13014000）";
				break;
			case 13015000:
				err = "您的余额不足，请先进行充值缴费（13015000）";
				break;
			case 13016000:
				err = "账号或密码错误，注意帐号无需@后缀（13016000）";
				break;
			case 13017000:
				err = "帐号状态异常，请咨询校园营业厅（13017000）";
				break;
			case 13018000:
				err = "拨号类型错误（13018000）";
				break;
			case 13019000:
				err = "终端类型错误（13019000）";
				break;
			case 13019001:
				err = "客户端版本已被停用（13019001）";
				break;
			case 13020000:
				err = "体验活动已结束（13020000）";
				break;
			case 13021000:
				err = "体验帐号已过期（13021000）";
				break;
			case 13022000:
				err = "今日体验时长已用完，请明天再试（13022000）";
				break;

		}

		return err;
	}
}
