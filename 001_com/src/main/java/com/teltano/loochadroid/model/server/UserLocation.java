/*
 * Holds one user position as text coordinates from two sources, GPS and network, each with a
 * second Baidu-suffixed pair, plus a time string and a forTrac flag. Each coordinate pair is set
 * only through a two-argument setter, so a source's longitude and latitude are replaced together,
 * while each value has its own getter. Jackson skips unknown JSON properties when reading, and
 * forTrac is left out of JSON because its getter carries @JsonIgnore.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLocation implements Serializable{

	/**
	 * Coordinates are kept as strings, so no parsing or range check happens here.
	 */
	private String gpsLongitude;
	private String gpsLatitude;
	private String gpsLongitude_baidu;
	private String gpsLatitude_baidu;
	private String networkLongitude;
	private String networkLatitude;
	private String networkLongitude_baidu;
	private String networkLatitude_baidu;
	private String time;

	private boolean forTrac;

	public String getGpsLongitude() {
		return gpsLongitude;
	}

	public void setGpsLocation(String longitude, String latitude) {
		this.gpsLongitude = longitude;
		this.gpsLatitude = latitude;
	}
	public void setGpsLocationBaidu(String longitude_baidu, String latitude_baidu) {
		this.gpsLongitude_baidu = longitude_baidu;
		this.gpsLatitude_baidu = latitude_baidu;
	}

	public String getGpsLatitude() {
		return gpsLatitude;
	}

	public String getNetworkLongitude() {
		return networkLongitude;
	}

	public void setNetworkLocation(String longitude, String latitude) {
		this.networkLongitude = longitude;
		this.networkLatitude = latitude;
	}

    public void setNetworkLocationBaidu(String longitude_baidu, String latitude_baidu) {
        this.networkLongitude_baidu = longitude_baidu;
        this.networkLatitude_baidu = latitude_baidu;
    }

	public String getNetworkLatitude() {
		return networkLatitude;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	
	/**
	 * Prints only the four plain GPS and network values; the Baidu pairs, time and forTrac are
	 * omitted, and an unset field prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("gpsLatitude=" + gpsLatitude);
		sb.append("; gpsLongitude=" + gpsLongitude);
		sb.append("; networkLatitude=" + networkLatitude);
		sb.append("; networkLongitude=" + networkLongitude);
		return sb.toString();
	}

	@JsonIgnore
	public boolean isForTrac() {
		return forTrac;
	}

	public void setForTrac(boolean forTrac) {
		this.forTrac = forTrac;
	}

	public String getGpsLongitude_baidu() {
		return gpsLongitude_baidu;
	}

	public String getGpsLatitude_baidu() {
		return gpsLatitude_baidu;
	}

	public String getNetworkLongitude_baidu() {
		return networkLongitude_baidu;
	}

	public String getNetworkLatitude_baidu() {
		return networkLatitude_baidu;
	}
}
