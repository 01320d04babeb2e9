package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordIDList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String message;
	public List<RecordPair> idList = new ArrayList<RecordPair>();

	public void addRecordPair(RecordPair pair) {
		idList.add(pair);
	}
}
