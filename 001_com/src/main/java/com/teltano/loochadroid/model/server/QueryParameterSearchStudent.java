package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryParameterSearchStudent implements Serializable {
	private static final long serialVersionUID = 1L;

	public long birth_city_id;
	public long birth_province_id;
	public long city_id;
	public long depart_id;
	public int gender;
	public long group_id;
	public String name;
	public long province_id;
	public long schoolId;
	public int type;
	public int year;
}
