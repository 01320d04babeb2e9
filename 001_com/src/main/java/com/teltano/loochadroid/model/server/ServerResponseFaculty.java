/*
 * Wraps one CampusDepartments object under the key campusDepartments, a name derived from its
 * accessors. Jackson skips unknown keys, and the field remains null when the reply has no such
 * key.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CampusDepartments;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：ServerResponseFaculty.java
 * 描述：
 * 存放服务端数据（院系）返回封装
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseFaculty extends BaseServerResponse {

	private static final long serialVersionUID = 3162178549087211284L;
	private CampusDepartments campusDepartments;

	public CampusDepartments getCampusDepartments() {
		return campusDepartments;
	}

	public void setCampusDepartments(CampusDepartments campusDepartments) {
		this.campusDepartments = campusDepartments;
	}

}
