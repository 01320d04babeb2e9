/*
 * Carries a single InfoList section bound from the infoList key. Extra JSON keys are ignored, and
 * an absent section leaves the getter returning null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.InfoList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseInfoList extends BaseServerResponse {

	private static final long serialVersionUID = -164311700725365289L;

	private InfoList infoList;

	public InfoList getInfoList() {
		return infoList;
	}

	public void setInfoList(InfoList infoList) {
		this.infoList = infoList;
	}

}
