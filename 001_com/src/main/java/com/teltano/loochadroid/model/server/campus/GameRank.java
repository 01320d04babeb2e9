package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameRank implements Serializable {
	private static final long serialVersionUID = 1L;

	public String entity;
	public String gender;
	public String score;
	public String user_id;
	public String birthday;
	public String school_name;
	public String type;
	public long update_time;
}
