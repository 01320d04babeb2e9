package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseEmoji extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public EmojisList emojisList;
	public EmojisDetail emojisDetail;
}
