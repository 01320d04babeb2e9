package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A circle message's attachment: an MAttach with the task's count and price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityMAttach extends MAttach {
	private static final long serialVersionUID = 1L;

	public String count;
	public String price;
}
