/*
 * Multipart parameter whose body is a file, given by its path and wrapped in an UploadFileBody
 * that broadcasts upload progress as it is written.
 */
package com.teltano.loochadroid.http.entity.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.ParamEntity;

import java.io.File;

import org.apache.http.entity.mime.content.ContentBody;

public class FileSendEntity implements ParamEntity{
	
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
	public void setContenBody(String data) throws HttpRequestStatusException {
		// A null or empty path fails with code -10001, the same code UploadFileBody throws for a
		// missing or empty file.
		if (TextUtils.isEmpty(data)) {
			throw new HttpRequestStatusException(String.valueOf(-10001));
		}
		
		this.contenBody = new UploadFileBody(new File(data), "application/x-www-form-urlencoded");
	}

}
