package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CUData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String birth_city;
	public long birth_city_id;
	public String birth_province;
	public long birth_province_id;
	public int gender;
	public List<SchoolData> sdatas;
	public String birthday;
	public String mobile;
	public String realName;
	public String constellation;
}
