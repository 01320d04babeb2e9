/*
 * Lets a cache entity expose its primary key, typed by K.
 */
package com.teltano.loochadroid.cachebean;

public interface CacheEntity<K> {

	String PrimaryKey = "PrimaryKey";

	public K getPrimaryKey();
}
