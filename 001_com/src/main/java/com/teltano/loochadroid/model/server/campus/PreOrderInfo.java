package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An order of a store product before it is paid. state 9 or a used-up validTime means closed;
 * from 3 on the order is paid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreOrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String orderId;
	public int type;
	public int state;
	public String name;
	public String avatar;
	public String gender;
	public StoreUser user;
	public StoreProduct product;
	public String productId;
	public int count;
	public long total;
	public long money;
	public long otherId;
	public String remark;
	public Receipt receipt;
	public int anony;
	/**
	 * 1 when the gift stays a surprise until it is accepted.
	 */
	public int surprise;
	public long time;
	/** The gift message: its images and text, in order. */
	public List text;
	public long validTime;
}
