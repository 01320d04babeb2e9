package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatPush implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId;
	public long ownerId;
	public int type;
	public String name;
	public String time;
	public List<Long> ids;
}
