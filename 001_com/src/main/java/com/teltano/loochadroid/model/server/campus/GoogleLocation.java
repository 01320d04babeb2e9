/*
 * Models one geocoding result whose fields follow the Google Geocoding API keys
 * (address_components, formatted_address, geometry, types), read by Jackson with unknown keys
 * ignored. The string constants name the result types the types list can hold. Two static methods
 * turn those names into a precision order: accuracyRank maps each ranked type to a fixed number
 * from 1 (street_address) to 18 (country), and accuracyCompare compares two names by that number.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleLocation implements Serializable {
	private static final long serialVersionUID = 7068373822110250460L;
	private List<AddressComponent> address_components;
	private String formatted_address;
	private Geometry geometry;
	private List<String> types;

	public static final String LANGUAGE_CHINA = "zh-CN";

	public static final String STREET_ADDRESS = "street_address";// 标示一个精确的街道地址。
	public static final String ROUTE = "route"; // 标示一条命名的路线（例如,“US 101”）。
	public static final String INTERSECTION = "intersection";// 标示主要的十字路口、路口或者双线公路的交叉路口。
	public static final String POLITICAL = "political";// 标示一种政治实体。通常，这种类型提供行政管辖，和通常它标示多边形的类型。
	public static final String COUNTRY = "country";// 标示国家的政治实体。你可以使用这种类型来请求特定的国家或多个国家的名称。
	public static final String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";// 标示在最高的第一级管理区划下的政治实体。在 USA 中，管理区划 1 是指州。不是所有地区都有这个名称。
	public static final String ADMINISTRATIVE_AREA_LEVEL_2 = "administrative_area_level_2";// 标示在下一级管理区划下的政治实体。在 USA 中，管理区划 2 是指县（县）。不是所有实例都会提供这种类型的管理区划域名。
	public static final String ADMINISTRATIVE_AREA_LEVEL_3 = "administrative_area_level_3";// 标示在下两级管理区划下的政治实体。不是所有实例都会提供这种类型的管理区划域名。
	public static final String COLLOQUIAL_AREA = "colloquial_area";// 标示一种通用或徘徊的名称区域,地区。不明确的边界或边缘。
	public static final String LOCALITY = "locality";// 标示一个通常视为城市的地方实体。
	public static final String SUBLOCALITY = "sublocality";// 标示一个城市下的拥有明确边界的地方实体。不是所有实体都会提供这种类型的亚地域（域名）。
	public static final String NEIGHBORHOOD = "neighborhood";// 地理区域处于区域和区域内。可以提供这种类型的类型提供紧邻的名称区域。
	public static final String PREMISE = "premise";// 标示一个已命名的提供地址标签的位置（临时住所等）。
	public static final String SUBPREMISE = "subpremise";// 标示提供地址标签信息（如街道或区域）的位置的内脏或功能子部门。
	public static final String POSTAL_CODE = "postal_code";// 标示一个命名的邮政编码。
	public static final String NATURAL_FEATURE = "natural_feature";// 标示自然地地物（如山峰）。
	public static final String AIRPORT = "airport";// 标示机场。
	public static final String PARK = "park";// 标示一个命名的被保留公园区域。
	public static final String POINT_OF_INTEREST = "point_of_interest";// 标示一种命名的具有特殊意义并且吸引人的位置，如商店、餐厅、名胜等等。(点)

	public List<AddressComponent> getAddress_components() {
		return address_components;
	}

	public void setAddress_components(List<AddressComponent> address_components) {
		this.address_components = address_components;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	/**
	 * 比较两个地址的等级 如果original对应的等级小于或等于compare，返回true; 如果original对应的等级大于compare，返回false;
	 */
	public static boolean accuracyCompare(String original, String compare) {
		// True when original is at least as precise as compare, since a lower rank means a finer
		// type: ("route", "locality") gives 2 <= 13, true; ("country", "route") gives 18 <= 2,
		// false; two unranked names give 100 <= 100, true.
		return accuracyRank(original) <= accuracyRank(compare);
	}

	/**
	 * 获取等级
	 */
	private static int accuracyRank(String type) {
		// Any name not matched below keeps 100 and so ranks coarser than every listed type; this
		// includes null and point_of_interest, which has no branch. Each test calls equals on the
		// constant, so a null type throws nothing.
		int rank = 100;
		if (STREET_ADDRESS.equals(type)) {
			rank = 1;
		} else if (ROUTE.equals(type)) {
			rank = 2;
		} else if (INTERSECTION.equals(type)) {
			rank = 3;
		} else if (PREMISE.equals(type)) {
			rank = 4;
		} else if (SUBPREMISE.equals(type)) {
			rank = 5;
		} else if (NATURAL_FEATURE.equals(type)) {
			rank = 6;
		} else if (AIRPORT.equals(type)) {
			rank = 7;
		} else if (PARK.equals(type)) {
			rank = 8;
		} else if (POSTAL_CODE.equals(type)) {
			rank = 9;
		} else if (POLITICAL.equals(type)) {
			// The order comes from this chain, not from the order the constants are declared in:
			// political ranks 10, ahead of sublocality (12) and locality (13), and neighborhood
			// (14) ranks coarser than locality.
			rank = 10;
		} else if (COLLOQUIAL_AREA.equals(type)) {
			rank = 11;
		} else if (SUBLOCALITY.equals(type)) {
			rank = 12;
		} else if (LOCALITY.equals(type)) {
			rank = 13;
		} else if (NEIGHBORHOOD.equals(type)) {
			rank = 14;
		} else if (ADMINISTRATIVE_AREA_LEVEL_1.equals(type)) {
			rank = 15;
		} else if (ADMINISTRATIVE_AREA_LEVEL_2.equals(type)) {
			rank = 16;
		} else if (ADMINISTRATIVE_AREA_LEVEL_3.equals(type)) {
			rank = 17;
		} else if (COUNTRY.equals(type)) {
			rank = 18;
		}
		return rank;
	}
}
