package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.PageCollection;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomZones extends PageCollection<TelecomZone> {
	private static final long serialVersionUID = 1L;

	public List<TelecomZone> list;

	@Override
	public List<TelecomZone> getList() {
		return list;
	}
}
