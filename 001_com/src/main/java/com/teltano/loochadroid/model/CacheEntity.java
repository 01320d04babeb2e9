/*
 * A generic contract for entities that expose a primary key of type K, together with a shared
 * constant naming that key.
 */
package com.teltano.loochadroid.model;

public interface CacheEntity<K> {
	String PrimaryKey = "PrimaryKey";
	K getPrimaryKey();
}
