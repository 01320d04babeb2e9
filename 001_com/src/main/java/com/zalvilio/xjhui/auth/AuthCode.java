/*
 * Maps numeric authentication result codes to Chinese messages for the user, and names a few of
 * those codes as static constants. getErrorDesc only forwards to getRadiusError. Its switch covers
 * a fixed set of codes from 0 up to 10231, and any other value yields the code followed by a
 * generic unknown-error text.
 */
package com.zalvilio.xjhui.auth;

public class AuthCode {
	/**
	 * These constants line up with the switch cases below: NetworkException (102) and TIME_OUT
	 * (303) hit their own messages, and NoServer1 (300) gets the waiting-for-terminal text.
	 * UnknownError (333) has no case, so it falls to the default.
	 */
	public static int NoError = 0;
	public static int NoServer1 = 300;
	public static int UnknownError = 333;
	public static int TIME_OUT = 303; // 超时
	public static int NetworkException = 102; // 网络请求被拒绝

	public static String getErrorDesc(int errorcode) {
		return getRadiusError(errorcode);
	}

	public static String getRadiusError(int code) {
		// This default text is kept when no case matches. For example, code 42 returns "42:" plus
		// the unknown-error text, with the number first rather than in a trailing bracket as in
		// the matched cases.
		String desc = code + ":未知错误";
		switch (code) {
		case 0:
			desc = "无错误";
			break;
		case 1:
			desc = "无效的请求（错误码：1）";
			break;
		case 2:
			desc = "不支持该系统（错误码：2）";
			break;
		case 3:
			desc = "不支持该客户端（错误码：3）";
			break;
		case 10:
			desc = "无效的客户端IP地址（错误码：10）";
			break;
		case 11:
			desc = "无效的客户端MAC地址（错误码：11）";
			break;
		case 12:
			desc = "无效的客户端ID（错误码：12）";
			break;
		case 13:
			desc = "无效的算法ID（错误码：13）";
			break;
		case 14:
			desc = "无效的ticket（错误码：14）";
			break;
		case 15:
			desc = "校验值错误（错误码：15）";
			break;
		case 100:
			desc = "无效的用户名、密码（错误码：100）";
			break;
		case 101:
			desc = "无效的挑战值（错误码：101）";
			break;

		case 102:
			desc = "您的拨号请求已被服务器拒绝，详情请联系10000查询（错误码：102）";
			break;

		case 103:
			desc = "网关可容纳的接入数已满（错误码：103）";
			break;

		case 104:
			desc = "对应的用户不存在（错误码：104）";
			break;
		case 105:
			desc = "该帐号已在其他终端上登录，如果这不是您的操作，您的宽带帐号可能已被盗用，请及时拨10000号申诉（错误码：105）";
			break;
		// The bracketed code shown to the user need not equal the case value: 111 shows 994, 202
		// shows 992, 222 shows 991 and 666 shows 993.
		case 111:
			desc = "请检查网络后重试（错误码：994）";
			break;

		case 200:
			desc = "密钥过期（错误码：200）";
			break;
		case 201:
			desc = "获取参数错误，请检查无线网络后重试。（错误码：201）";
			break;
		case 202:
			desc = "请连接校园无线网络（错误码：992）";
			break;

		case 222:
			desc = "您已连接可用网络（指引码：991）";
			break;

		case 300:
			desc = "正在等待终端发起认证（错误码：300）";
			break;

		case 301:
			desc = "正在等待服务端进行验证（错误码：301）";
			break;
			
		case 303:
			desc = "网络连接超时，请稍后重试（303）";
			break;

		case 666:
			desc = "您的请求已被服务器拒绝，请检查网络后重试（错误码：993）";
			break;

		case 901:
			desc = "(>﹏<)客户端服务器好像抽风了，程序猿正在努力抢修中！（错误码：901）";
			break;
		case 902:
			desc = "(>﹏<)客户端服务器好像抽风了，程序猿正在努力抢修中！（错误码：902）";
			break;
		case 990:
			desc = "(>﹏<)客户端服务器好像抽风了，程序猿正在努力抢修中！（错误码：990）";
			break;

		case 1021:
			desc = "用户处于限制状态，请联系10000号或当地营业厅查询套餐是否已过期（错误码：1021）";
			break;
		case 1022:
			desc = "账号不符合规范，请检查账号格式是否输入正确（错误码：1022）";
			break;
		case 1023:
			desc = "用户未注册，请检查账号是否输入正确（错误码：1023）";
			break;
		case 1024:
			desc = "用户帐号状态不正确（欠费或帐号被锁定），请联系10000号或当地营业厅查询套餐使用情况（错误码：1024）";
			break;
		case 1025:
			desc = "用户名或密码错误（错误码：1025）";
			break;
		case 1026:
			desc = "已超出终端使用限制数，请注销其他终端后重试（错误码：1026）";
			break;
		case 1027:
			desc = "受限时间段，暂停服务（错误码：1027）";
			break;
		case 1028:
			desc = "端口绑定错误，请联系10000号（错误码：1028）";
			break;

		case 10210:
			desc = "无可用业务(密码过期或用户业务过期）（错误码：10210）";
			break;
		case 10212:
			desc = "端口群限制错误，请联系10000号（错误码：10212）";
			break;
		case 10213:
			desc = "客户端绑定限制，请使用正确的客户端或联系10000号客服（错误码：10213）";
			break;
		case 10214:
			desc = "认证被拒绝（错误码：10214）";
			break;
		case 10218:
			desc = "远端服务器认证拒绝（错误码：10218）";
			break;
		case 10219:
			desc = "授权错误（错误码：10219）";
			break;
		case 10220:
			desc = "认证被拒绝（错误码：10220）";
			break;
		case 10221:
			desc = "认证失败，请稍候重试（错误码：10221）";
			break;
		case 10229:
			desc = "认证失败，请稍候重试（错误码：10229）";
			break;
		case 10230:
			desc = "您的认证请求过于频繁，请稍后重试（错误码：10230）";
			break;
		case 10231:
			desc = "未知认证错误，请联系10000号（错误码：10231）";
			break;

		default:
			break;
		}
		return desc;
	}

}
