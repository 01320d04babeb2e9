/*
 * Holds the fields submitted for identity verification: name, school, birthday and one or two file
 * ids.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyData implements Serializable {
	/**
	 * No-argument form for JSON deserialization, which leaves both file ids at 0 unless they are
	 * present.
	 */
	public VerifyData(){}

	public VerifyData(String name, String school, String birthday, long fileId, long fileId1) {
		this.name = name;
		this.school = school;
		this.birthday = birthday;
		this.fileId = fileId;
		this.fileId1 = fileId1;
	}

	public String name;//b认证名称
	public String school;//认证学校
	public String birthday;//出生日期
	public long fileId;//文件id
	public long fileId1;//可选的文件1


}
