package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseArea extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public List<Province> provinces;
	public List<School> schools;
	public List<City> citys;
	public List<City> cities;
	public com.teltano.loochadroid.model.server.campus.CampusDepartments campusDepartments;
	public List<CampusDepartment> departments;
}
