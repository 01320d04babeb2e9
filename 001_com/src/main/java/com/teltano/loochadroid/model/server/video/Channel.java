package com.teltano.loochadroid.model.server.video;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String channel_name;
	public String cover;
	public String description;
	public String group_id;
	public String owner;
	public String channel_url;

	public String getChannel_name() {
		return channel_name;
	}

	public String getCover() {
		return cover;
	}

	public String getDescription() {
		return description;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getOwner() {
		return owner;
	}

	public String getChannel_url() {
		return channel_url;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
