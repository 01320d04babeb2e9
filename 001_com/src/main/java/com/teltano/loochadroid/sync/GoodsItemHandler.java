/*
 * Converts a GoodsItem into an MContent of type 24 that carries the item's id and its object data.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;

public class GoodsItemHandler extends ContentConverter<GoodsItem> {

	@Override
	public Class getEntityClass() {
		return GoodsItem.class;
	}

	@Override
	public MContent buildContent(GoodsItem entity) {
		MContent mContent = new MContent();
		mContent.setType(String.valueOf(24));
		mContent.setItem(entity.getId());
		mContent.setObject_data(entity.toObjectData());
		return mContent;
	}

}
