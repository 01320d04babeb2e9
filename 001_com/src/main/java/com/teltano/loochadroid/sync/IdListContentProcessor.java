/*
 * Wraps an IdList as type 23 message content, putting the IdList object itself into the object
 * data.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;

public class IdListContentProcessor extends ContentConverter<IdList> {

	@Override
	public Class getEntityClass() {
		return IdList.class;
	}

	@Override
	public MContent buildContent(IdList element) {
	    MContent content = new MContent();
        content.setType(String.valueOf(23));
        content.setObject_data(element);
        return content;
	}

}
