package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class School extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Education types of a profile: 5 college, 4 technical school, 3 middle school.
	 */
	public static final int EDU_TYPE_MIDDLE_SCHOOL = 3;
	public static final int EDU_TYPE_TECHNICAL_SCHOOL = 4;
	public static final int EDU_TYPE_COLLEGE = 5;

	public String name;
	public String short_name;
	public String group_id;
	public String province_id;
	public String city_id;
	public String type;

	public static boolean isCollege(int eduType) {
		return eduType == EDU_TYPE_COLLEGE;
	}

	public static boolean isTechnicalSchool(int eduType) {
		return eduType == EDU_TYPE_TECHNICAL_SCHOOL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
}
