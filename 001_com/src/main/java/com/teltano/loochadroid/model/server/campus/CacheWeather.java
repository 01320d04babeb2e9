package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheWeather implements Serializable {
	private static final long serialVersionUID = 1L;

	public String weather;
	public String img2;
	public String img1;
	public String temperature;
	public boolean newData;

	public String getWeather() {
		return weather;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg1() {
		return img1;
	}

	public String getTemperature() {
		return temperature;
	}

	public boolean isNewData() {
		return newData;
	}
}
