/*
 * Holds a page of recommended students decoded from JSON, ignoring unknown properties; state takes
 * one of the STATE constants below.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendStudents {
	public static final int STATE_ADDRESS_BOOK = 0;
	public static final int STATE_SCHOOL = 1;
	public static final int STATE_ALL_RANDOM = 9;
	public int state;
	public String all;
	public String sum;
	public int index;
	/**
	 * Starts as an empty Vector, so a response without students leaves an empty list rather than
	 * null.
	 */
	public List<RecommendStudent> students = new Vector<RecommendStudent>();

	public List<RecommendStudent> getStudents() {
		return students;
	}
}
