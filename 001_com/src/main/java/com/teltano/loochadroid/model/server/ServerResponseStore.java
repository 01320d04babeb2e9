package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Gifts;
import com.teltano.loochadroid.model.server.campus.LikeGifts;
import com.teltano.loochadroid.model.server.campus.MyGiftInfo;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.model.server.campus.Orders;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The store's answers: gifts, liked gifts and orders by page, one order, a pre-order (info) and
 * the gift counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseStore extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public Gifts gifts;
	public LikeGifts likeGifts;
	public Orders orders;
	public Order order;
	public PreOrderInfo info;
	public MyGiftInfo giftCounts;
}
