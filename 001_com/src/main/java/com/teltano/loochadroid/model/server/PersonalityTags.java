/*
 * JSON collection of personality tags, and its list starts empty so getList returns a list before
 * any data arrives.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PersonalityTags extends CollectionBase<PersonalityTag> {
	/**
	 * Vector gives a synchronized list.
	 */
	public List<PersonalityTag> list = new Vector<PersonalityTag>();

	@Override
	public List<PersonalityTag> getList() {
		return list;
	}
}
