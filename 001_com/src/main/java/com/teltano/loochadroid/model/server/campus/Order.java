package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	public int state;
	public StoreProduct product;
	public int type;
	public String orderId;
	public UserEntity user;
	public String name;
	public Long time;
	public Long sucTime;
	public Long payTime;
	public Receipt receipt;
	public String stateDesc;
	public String count;
	public String icon;
	public String like;
	public String message;
	public String payOrderId;
	public int payState;
	/** Phone number of the store's service line. */
	public String hotLine;
	/** Id of the store's customer service contact. */
	public String service;
}
