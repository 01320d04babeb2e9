package com.zalvilio.notify;

/**
 * onRecv runs on the thread that called receive, once per parsed frame.
 */
public interface GDIMessageRecipient {
	/**
	 * 收到新消息之后的通知
	 * 
	 * @param msg
	 *            ：承载新数据的对象
	 */
	public void onRecv(GDCDCMessageEntity msg);
}
