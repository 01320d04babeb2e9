/*
 * Turns a plain string into message content: the string becomes the message text and the type is
 * set to 0.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.MContent;

public class StringContentConverter extends ContentConverter<String> {

	@Override
	public Class getEntityClass() {
		return String.class;
	}

	@Override
	public MContent buildContent(String object) {
		MContent content = new MContent();
		content.setMessage(object);
		content.setType(String.valueOf(0));
		return content;
	}

}
