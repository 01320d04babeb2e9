/*
 * Multipart parameter whose body is the given string, sent as application/json in UTF-8.
 */
package com.teltano.loochadroid.http.entity.impl;

import com.teltano.loochadroid.http.entity.ParamEntity;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

public class JsonSendEntity implements ParamEntity{
	private String paraName;
	private ContentBody contenBody;

	@Override
	public String getParaName() {
		return paraName;
	}

	@Override
	public void setParaName(String name) {
		this.paraName = name;
	}

	@Override
	public ContentBody getContenBody() {
		return contenBody;
	}

	@Override
	public void setContenBody(String data) {
		// Unlike the file entity, data is not checked here; each call replaces the earlier body.
		this.contenBody = StringBody.create(data, "application/json", Charset.forName("UTF-8"));
	}

}
