package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertInfo extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String desc;
	public String background;
	public String icon;
	public String name;
	public String redirect;
	public String refId;
	public long remainTime;
	public int type;
	public List<AdvertUser> users;
}
