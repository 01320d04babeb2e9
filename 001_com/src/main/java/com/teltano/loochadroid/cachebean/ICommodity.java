package com.teltano.loochadroid.cachebean;

/**
 * An item of the store lists: a picture (type 1) or a text, with its title and price in credits.
 */
public interface ICommodity {

	int getCType();

	int getStyle();

	String getContent();

	int getCreditIcon();

	String getCredit();

	String getTitle();
}
