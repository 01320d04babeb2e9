package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareUsers implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Long> receivers = new ArrayList<Long>();
	public int type;
}
