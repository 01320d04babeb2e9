package com.teltano.loochadroid.http.entity.impl;

import com.teltano.loochadroid.http.entity.ParamEntity;

/**
 * A text parameter: its value goes into the request's query string.
 */
public class ParamSendEntity implements ParamEntity {
	private String paraName;
	private String contenBody;

	@Override
	public String getParaName() {
		return paraName;
	}

	@Override
	public void setParaName(String name) {
		this.paraName = name;
	}

	@Override
	public String getContenBody() {
		return contenBody;
	}

	@Override
	public void setContenBody(String data) {
		this.contenBody = data;
	}
}
