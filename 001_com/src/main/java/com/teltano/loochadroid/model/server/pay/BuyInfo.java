package com.teltano.loochadroid.model.server.pay;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The body of a store purchase (mallPay): the product, its type, total and count, the other user
 * it is for, and the pay channel (pay_type, -1 until one is chosen).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String app_id;
	public long payPreOrderId;
	public int pay_type;
	public long productId;
	public int type;
	public long total;
	public int count;
	public long otherId;

	public BuyInfo() {
	}

	public BuyInfo(long productId, int type, int payType, long total, int count, long otherId) {
		this.productId = productId;
		this.type = type;
		this.pay_type = payType;
		this.total = total;
		this.count = count;
		this.otherId = otherId;
	}

	/** Changes only the product part. */
	public void setParams(long productId, long total, int count, long otherId) {
		this.productId = productId;
		this.total = total;
		this.count = count;
		this.otherId = otherId;
	}
}
