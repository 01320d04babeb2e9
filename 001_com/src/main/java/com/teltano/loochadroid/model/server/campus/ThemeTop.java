/*
 * Describes one theme or topic entry with its title, counters, flags and author, read from JSON
 * with unknown keys skipped. Its identity is messageId as text, and it never reports itself as
 * disabled.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeTop implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 3450872835019837733L;
	public String title;
	public int comment;//评论数
	public int share; //分享数
	public int praise; //点赞数
	public String praised; //点赞状态
	public int click; //点击数
	public String image;
	public String desc;
	public int istop; //置顶标识
	public String mine; //是否是我的话题
	public long tagId; //话题id
	public long userId; //发起话题人id
	public long time;
	public int hot; //热门 1 标识热门
	public long messageId;
	public String name;
	public String tagName;//话题名
	public int top = 0;
	public static final long TAG_TOPIC = 1;
	public static final long TAG_CAMPUS_HEADLINE = 23;
	@Deprecated
	public int type = -1;

	/**
	 * Codes for the deprecated type field, which ThemeList.getList copies in. The first three
	 * names all hold 1 and compare alike.
	 */
	public static final int TYPE_JING = 1;
	public static final int TYPE_UP = 1;
	public static final int TYPE_HOT = 1;
	public static final int TYPE_NEW = 2;
	public static final int TYPE_NEWANDHOT = 3;
	public static final int TYPE_NORMAL = 0;

	@Override
	public String getDisabled() {
		return String.valueOf(false);
	}
	/**
	 * Returns messageId as a decimal string, so an unset id reads "0" rather than null.
	 */
	@Override
	public String getId() {
		return String.valueOf(messageId);
	}
}
