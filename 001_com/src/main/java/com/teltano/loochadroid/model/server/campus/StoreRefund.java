package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.MContent;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreRefund implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Object> objs;
	public List<MContent> contents;
	public String desc;
	public String orderId;
	public String reason;
}
