package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Relation extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	public String user_id;
	public String avatar;
	public String state;
	public String update;
	public String count;
	public String time;
}
