/*
 * Holds one block of an edited note: a type code from the constants below, an optional cached
 * file, and an editable description that both constructors start empty.
 */
package com.teltano.loochadroid.cachebean;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class CacheEditNote implements Serializable{
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_FILE_PHOTO = 1;
	public static final int TYPE_FILE_VIDEO = 2;
	public static final int TYPE_FILE_VOICE = 3;
	public static final int TYPE_FILE_MUSIC = 4;
	public static final int TYPE_TITLE = 5;
	/**
	 * One past the highest type code, so it equals the number of types, six.
	 */
	public static final int TYPE_MAX_COUNT = 6;
	public CacheFile cacheFile;
	public Editable desc;
	public int type = TYPE_TEXT;
	
	/**
	 * Builds a text block: cacheFile stays null and type keeps TYPE_TEXT.
	 */
	public CacheEditNote() {
		this.desc = new SpannableStringBuilder();
	}
	
	public CacheEditNote(CacheFile cacheFile,int type) {
		this.cacheFile = cacheFile;
		this.desc = new SpannableStringBuilder();
		this.type = type;
	}
}
