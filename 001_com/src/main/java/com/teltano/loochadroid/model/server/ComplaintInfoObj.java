package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of a community's complaints.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplaintInfoObj implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ComplaintInfo> list;
}
