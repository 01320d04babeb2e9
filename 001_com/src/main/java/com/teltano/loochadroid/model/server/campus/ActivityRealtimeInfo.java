package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityRealtimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String show_message_flag;
	public String praise_flag;
	public String vote_start_time;
	public String user_sum;
	public String enter_flag;
	public String vote_end_time;
	public String donation_flag;
	public String image_count;
	public String message_count;
	public String praise_count;
	public String vote_message_id;
	public String disabled;
}
