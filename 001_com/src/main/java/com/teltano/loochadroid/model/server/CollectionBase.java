package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Base of the server's list answers. The cursors are kept as the server sends them; each
 * subclass names its own list. The reader fills the cursor fields, not the setters, so a subclass
 * that declares its own index or all field (with another type) gets the server's value there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CollectionBase<E> implements QueryCollection<E>, Serializable {

	private static final long serialVersionUID = 1L;

	public String before;
	public String after;
	public String all;
	public String index;

	@JsonProperty
	@Override
	public String getBefore() {
		return before;
	}

	@JsonIgnore
	@Override
	public void setBefore(String before) {
		this.before = before;
	}

	@JsonProperty
	@Override
	public String getAfter() {
		return after;
	}

	@JsonIgnore
	@Override
	public void setAfter(String after) {
		this.after = after;
	}

	@JsonProperty
	@Override
	public String getAll() {
		return all;
	}

	@JsonIgnore
	@Override
	public void setAll(String all) {
		this.all = all;
	}

	@JsonProperty
	public String getIndex() {
		return index;
	}

	@JsonIgnore
	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public abstract List<E> getList();
}
