package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.InviteRecord;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String after;
	public List<InviteRecord> list;
}
