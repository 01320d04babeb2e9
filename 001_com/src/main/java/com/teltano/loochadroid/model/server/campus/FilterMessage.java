/*
 * Records a filter placed on a message: the original message, its author and branch, who or what
 * is filtered, and why.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterMessage extends BaseServerEntity {

	/**
	 * Boxed Longs, so any id is null when absent.
	 */
	public Long mid;//原消息id
	public Long mUserId;//原消息发布用户id
	public Long mClassifyId;//原消息分支id

	public Long filterUserId;//屏蔽用户id
	public Long filterClassifyId;//屏蔽分支id
	public String reason;//原因

}
