/*
 * Holds a Schools list and a SchoolStatList under the keys schools and ssList. Unknown keys are
 * ignored, and absent sections are left null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SchoolStatList;
import com.teltano.loochadroid.model.server.campus.Schools;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：ServerResponseSchool.java
 * 描述：
 * 存放服务端数据（校园）返回封装
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseSchool extends BaseServerResponse {

	private static final long serialVersionUID = 2486617492563689571L;
	private Schools schools;
	private SchoolStatList ssList;

	public Schools getSchools() {
		return schools;
	}

	public void setSchools(Schools schools) {
		this.schools = schools;
	}

	/**
	 * The lowercase s after set and get still yields the property name ssList under Jackson's
	 * naming, the same key the field uses.
	 */
	public void setssList(SchoolStatList ssList) {
		this.ssList = ssList;
	}

	public SchoolStatList getssList() {
		return ssList;
	}

}
