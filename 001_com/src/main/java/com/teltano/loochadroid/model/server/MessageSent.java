package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A personal message to send to one or more receivers. Type 2 is a resend of reSendSourceId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageSent implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String enterpriseId;
	public String sendTime;
	public String reSendSourceId;
	public List<String> receivers = new ArrayList<String>();
	public List<MContent> content;

	public void addReceiver(String receiver) {
		receivers.add(receiver);
	}

	public List<String> getReceivers() {
		return receivers;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
}
