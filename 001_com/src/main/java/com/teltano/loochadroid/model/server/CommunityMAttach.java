package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityMAttach implements Serializable {
	private static final long serialVersionUID = 1L;

	public long type;
	public String id;
	public String name;
	public String src;
	public String height;
	public List<Long> ids;
	public String localUri;
	public String m;
	public String width;
	public String duration;
	public String link;
	public String count;
	public String price;
	public String redirect;
	public String title;
}
