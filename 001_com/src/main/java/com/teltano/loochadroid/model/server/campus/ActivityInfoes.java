package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityInfoes implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<ActivityInfo> infoes = new ArrayList<ActivityInfo>();

	public ArrayList<ActivityInfo> getInfoes() {
		return infoes;
	}
}
