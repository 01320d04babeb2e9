package com.teltano.loochadroid.model;

/**
 * A tag the user can select.
 */
public interface ITag {

	String getTagId();

	String getTagName();

	boolean isSelected();
}
