package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of space messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Myspace extends CollectionBase<SpaceMessage> {
	private static final long serialVersionUID = 1L;

	public List<SpaceMessage> messages = new Vector<SpaceMessage>();

	@Override
	public List<SpaceMessage> getList() {
		return messages;
	}
}
