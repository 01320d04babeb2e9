package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The draft of a conversation, kept in the universe data store under the conversation's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditMsg implements ServerEntity<String> {
	private static final long serialVersionUID = 1L;

	public String message;

	/**
	 * One draft is kept per conversation, so every draft has the same id.
	 */
	@Override
	public String getId() {
		return "0";
	}

	@Override
	public String getDisabled() {
		return null;
	}
}
