/*
 * Plain JSON record of a like gift: who added it, which store product, when it was added, and
 * whether it still counts, with the product embedded.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LikeGift implements Serializable {
	public static final int TYPE_SELF=0;//自己添加的点赞礼物
	public static final int TYPE_OTHER=1;//对方添加的点赞礼物
	
	public long id;//点赞礼物id
	public long userId;//添点赞礼物的人
	public long productId;//礼物id
	public boolean disabled;//点赞礼物是否有效
	public long time;//点赞时间
	public StoreProduct product; //礼物
}
