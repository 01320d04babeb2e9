package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.ui.adapter.TextTabAdapter;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GType implements Serializable, TextTabAdapter.TextItem {
	private static final long serialVersionUID = 1L;

	public String id;
	/** The gift store's tab shows it. */
	public String name;
	public String disabled;

	@Override
	public String getText() {
		return name;
	}
}
