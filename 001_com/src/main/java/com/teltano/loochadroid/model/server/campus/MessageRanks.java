/*
 * Holds a JSON page of CompeteInfo messages for CollectionBase, along with sum, type and time
 * values.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.CompeteInfo;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageRanks extends CollectionBase<CompeteInfo> {
	/**
	 * These three are kept as text; nothing here parses them.
	 */
	public  String sum;
	public  String type;
	public  String time;
	public List<CompeteInfo> messages=new Vector<CompeteInfo>();
	@Override
	public List<CompeteInfo> getList() {
		return messages;
	}
	

}
