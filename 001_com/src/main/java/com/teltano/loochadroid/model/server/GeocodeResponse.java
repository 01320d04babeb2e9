/*
 * Holds a JSON-decoded geocoding reply: a GoogleLocation result list plus weather data, with
 * unknown keys skipped during binding. getMostAccurateLocation reduces the list to one location by
 * comparing the first type entries of pairs of results.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.GoogleLocation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodeResponse extends BaseServerResponse {
	private static final long serialVersionUID = -46663206063172228L;
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ZERO = "ZERO_RESULTS";
	public static final String STATUS_OVER = "OVER_QUERY_LIMIT";
	public static final String STATUS_DENIED = "REQUEST_DENIED";
	public static final String STATUS_INVALID = "INVALID_REQUEST";

	private List<GoogleLocation> results;
	private Weathers weatherinfo;

	public List<GoogleLocation> getResults() {
		return results;
	}

	public void setResults(List<GoogleLocation> results) {
		this.results = results;
	}

	public Weathers getWeatherinfo() {
		return weatherinfo;
	}

	public void setWeatherinfo(Weathers weatherinfo) {
		this.weatherinfo = weatherinfo;
	}

	/**
	 * Returns null when results is null or empty. Otherwise the first item is taken without
	 * comparison, and each later item replaces it unless accuracyCompare(current pick's type,
	 * candidate's type) returns true. With results A, B, B becomes the pick only when
	 * accuracyCompare(A's type, B's type) is false.
	 */
	public GoogleLocation getMostAccurateLocation() {
		GoogleLocation location = null;
		if (results != null && !results.isEmpty()) {
			for (GoogleLocation temp : results) {
				if (location != null) {
					try {
						// temp.getTypes().get(0)返回的是一个地址类型
						// GoogleLocation.accuracyCompare()比较两个地址的类别
						if (GoogleLocation.accuracyCompare(location.getTypes().get(0), temp.getTypes().get(0))) {
							temp = location;
						}
					} catch (Exception e) {
						// Any exception from the comparison, such as a null or empty types list,
						// also keeps the current pick rather than ending the scan.
						temp = location;
					}
				}
				location = temp;
			}
		}
		return location;
	}
}
