package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A cached row: built from a server entity E, written to ContentValues for the database, and read
 * back from a Cursor.
 */
public interface CacheElement<E> extends Serializable {

	/**
	 * Puts the fields into values (a new ContentValues when it is null) and returns it.
	 */
	ContentValues fillContentValues(ContentValues values, E e);

	/**
	 * Copies the server entity's fields into this element; false when e can't be used.
	 */
	boolean parserElement(E e);

	void fromCursor(Cursor cursor);
}
