/*
 * Extends UserEntity with the profile and task fields of one recommended user, all held as
 * strings, with unknown JSON properties ignored by Jackson.
 */
package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MARecommendUser extends UserEntity {
	private static final long serialVersionUID = -3361159522256982979L;
	private String sex;
	private String school_name;
	@Deprecated
	private String order;
	/**
	 * A count kept as text; callers must parse it before any arithmetic.
	 */
	private String task_count;
	private String depart_name;//来自学院级的标签
	private String province;
	@Deprecated
	private String max_task_count;
	private String show_time;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getTask_count() {
		return task_count;
	}

	public void setTask_count(String task_count) {
		this.task_count = task_count;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getDepart_name() {
		return depart_name;
	}

	public void setDepart_name(String depart_name) {
		this.depart_name = depart_name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMax_task_count() {
		return max_task_count;
	}

	public void setMax_task_count(String max_task_count) {
		this.max_task_count = max_task_count;
	}

	public String getShow_time() {
		return show_time;
	}

	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}
}
