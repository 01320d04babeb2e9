package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A list answer paged by index and limit (page number and page size) rather than by cursors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PageCollection<E> extends CollectionBase<E> {
	private static final long serialVersionUID = 1L;

	public String limit;

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
