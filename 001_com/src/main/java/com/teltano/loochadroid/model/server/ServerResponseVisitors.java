/*
 * Wraps one Visitors object bound from the key visitors. Extra keys are ignored, and the getter
 * returns null when the reply lacks that key.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Visitors;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：ServerResponseVisitors.java
 * 描述：
 * 存放服务端数据（我看过谁，谁看过我）返回封装
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseVisitors extends BaseServerResponse {

	private static final long serialVersionUID = 7065816329362538460L;
	private Visitors visitors;

	public Visitors getVisitors() {
		return visitors;
	}

	public void setVisitors(Visitors visitors) {
		this.visitors = visitors;
	}

}
