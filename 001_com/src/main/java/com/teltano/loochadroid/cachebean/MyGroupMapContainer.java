package com.teltano.loochadroid.cachebean;

import java.util.Map;
import java.util.Set;

/**
 * The JSON form of the user's group sets, as LoochaCookie stores them.
 */
public class MyGroupMapContainer {

	public Map<String, Set<String>> myGroupMap;

	public MyGroupMapContainer() {
	}

	public MyGroupMapContainer(Map<String, Set<String>> myGroupMap) {
		this.myGroupMap = myGroupMap;
	}
}
