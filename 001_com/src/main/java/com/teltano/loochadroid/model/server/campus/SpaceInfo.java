package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String gift_count;
	public String group_count;
	public int leave_message_count;
	public String praise_count;
	public int self_message_count;
	public String last_praise_name;
}
