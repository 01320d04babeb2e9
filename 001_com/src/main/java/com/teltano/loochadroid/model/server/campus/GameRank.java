package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameRank implements Serializable {
	private static final long serialVersionUID = 1L;

	public GameUserEntity entity;
	public String score;
	public String user_id;
	public String type;
	public long update_time;
}
