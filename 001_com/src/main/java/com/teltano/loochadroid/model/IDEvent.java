package com.teltano.loochadroid.model;

import java.util.List;

/**
 * An action about one item, or about several when ids is set.
 */
public class IDEvent extends BaseEvent {
	String id;
	List<String> ids;

	public IDEvent(String action, String id) {
		super(action);
		this.id = id;
	}

	public IDEvent(String action, List<String> ids) {
		super(action);
		this.ids = ids;
	}

	public String getId() {
		return id;
	}

	public List<String> getIds() {
		return ids;
	}
}
