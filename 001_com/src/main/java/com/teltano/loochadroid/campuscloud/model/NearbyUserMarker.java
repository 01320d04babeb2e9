package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyUserMarker implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userData;
	public String cacheUser;
	public String count;
	public String latLng;

	public String getUserData() {
		return userData;
	}

	public String getCacheUser() {
		return cacheUser;
	}

	public String getCount() {
		return count;
	}

	public String getLatLng() {
		return latLng;
	}
}
