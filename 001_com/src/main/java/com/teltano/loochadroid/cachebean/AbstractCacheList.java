/*
 * Holds a list of cache elements that is created on first add or setObjectList. Reads treat a
 * missing list as empty: size gives 0 and get gives null for any index. Subclasses supply
 * newCache, and setObjectList turns each server entity into a fresh element, keeping only those
 * whose parserElement returns true.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCacheList<T extends ServerEntity<String>, E extends CacheElement<T>> implements Serializable {

	private static final long serialVersionUID = -2791982460680541237L;
	private List<E> cacheList;

	public List<E> getCacheList() {
		return cacheList;
	}

	public void setCachetList(List<E> cacheList) {
		this.cacheList = cacheList;
	}

	public E get(int index) {
		return cacheList == null ? null : cacheList.get(index);
	}

	public int size() {
		return cacheList == null ? 0 : cacheList.size();
	}

	public abstract E newCache();

	public boolean add(E cache) {
		if (cacheList == null) {
			cacheList = new ArrayList<E>();
		}
		// Duplicates are found through equals on the element type, so two elements count as the
		// same only if that type says they are equal.
		if (!cacheList.contains(cache)) {
			cacheList.add(cache);
			return true;
		}
		return false;
	}

	public boolean remove(E cache) {
		return cacheList != null && cacheList.remove(cache);
	}

	public void setObjectList(List<T> serverList) {
		if (cacheList == null) {
			cacheList = new ArrayList<E>();
		}
		// This loop appends without the contains check that add makes, and a null serverList
		// throws NullPointerException here.
		for (T server : serverList) {
			E cache = newCache();
			if (cache.parserElement(server)) {
				cacheList.add(cache);
			}
		}
	}
}
