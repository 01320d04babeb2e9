/*
 * Serializable holder that gathers items of one CacheSpaceBase subtype into a single list;
 * addItems appends, so earlier items and any duplicates stay.
 */
package com.teltano.loochadroid.c;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheSpaceList<T extends CacheSpaceBase> implements Serializable {

	private static final long serialVersionUID = 3368427518856472409L;
	private List<T> items = new ArrayList<T>();

	public List<T> getItems() {
		// Returns the live list itself, so a caller's changes alter this holder's contents.
		return items;
	}

	public void addItems(List<T> list) {
		items.addAll(list);
	}

}
