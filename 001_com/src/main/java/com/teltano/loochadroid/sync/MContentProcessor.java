/*
 * Passes content that is already an MContent straight through, returning the same instance from
 * buildContent.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.MContent;

public class MContentProcessor extends ContentConverter<MContent> {

	@Override
	public Class getEntityClass() {
		return MContent.class;
	}

	@Override
	public MContent buildContent(MContent element) {
		return element;
	}

}
