package com.teltano.loochadroid.cachebean;

import java.util.List;

/**
 * A page of entities of one type for one user, stored in _universe_data by UniverseDataProcessor.
 */
public class UniverseDataCollection<T> {

	public String type;
	public String userId;
	public List<T> dataList;
}
