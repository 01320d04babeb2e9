/*
 * Groups per-date StatisticsFlow entries with overall wifi and mobile totals and a unit label. The
 * totals are set directly and are not computed from the list, and the setter stores the caller's
 * list reference itself.
 */
package com.teltano.loochadroid.model;

import java.util.List;

public class StatisticsList {
	public float wifi_total;
	public float mobile_total;
	public List<StatisticsFlow> statistics_list;
	public String unit;
	public float getMobile_total() {
		return mobile_total;
	}
	public void setMobile_total(float mobile_total) {
		this.mobile_total = mobile_total;
	}
	public float getWifi_total() {
		return wifi_total;
	}
	public void setWifi_total(float wifi_total) {
		this.wifi_total = wifi_total;
	}
	public List<StatisticsFlow> getStatistics_list() {
		return statistics_list;
	}
	public void setStatistics_list(List<StatisticsFlow> statistics_list) {
		this.statistics_list = statistics_list;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
