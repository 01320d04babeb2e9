/*
 * Wraps a list of recommended users with a remaining-time string, a total-count string and a
 * UserCredit, bound by Jackson with unknown properties ignored.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.UserCredit;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MARecommendUsers{
	/**
	 * Starts as an empty Vector, so getList is non-null until setList replaces it.
	 */
	private List<MARecommendUser> list=new Vector<MARecommendUser>();
	/**
	 * remain_time and total_count stay strings; nothing here parses them.
	 */
	private String remain_time;
	private String total_count;
	private UserCredit userCredit;

	public List<MARecommendUser> getList() {
		return list;
	}
	public void setList(List<MARecommendUser> list) {
		this.list = list;
	}
	public String getRemain_time() {
		return remain_time;
	}
	public void setRemain_time(String remain_time) {
		this.remain_time = remain_time;
	}
	public String getTotal_count() {
		return total_count;
	}
	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}
	public UserCredit getUserCredit() {
		return userCredit;
	}
	public void setUserCredit(UserCredit userCredit) {
		this.userCredit = userCredit;
	}
}
