package com.teltano.loochadroid.model.server.pay;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String app_id;
	public String payPreOrderId;
	public int pay_type;
	public String params;

	public void setParams(String params) {
		this.params = params;
	}
}
