package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.PageCollection;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomUsers extends PageCollection<TelecomUser> {
	private static final long serialVersionUID = 1L;

	public String activity_group_id;
	public String activity_id;
	public String state;
	public String comment_count;
	public String level;
	public String lottery_pic;
	public String ad_pic;
	public String area_name;
	public List<TelecomUser> list;

	@Override
	public List<TelecomUser> getList() {
		return list;
	}

	public String getActivity_group_id() {
		return activity_group_id;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public String getState() {
		return state;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getLevel() {
		return level;
	}

	public String getLottery_pic() {
		return lottery_pic;
	}

	public String getAd_pic() {
		return ad_pic;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setState(String state) {
		this.state = state;
	}
}
