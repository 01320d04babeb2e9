/*
 * Turns a goods item into one message content of type "24". The content's item is the goods id and
 * its object data comes from toObjectData().
 */
package com.teltano.loochadroid.comment;

import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;

public class GoodsItemHandler extends BaseContentTask<GoodsItem> {
	@Override
	public Class getDataClass() {
		return GoodsItem.class;
	}

	@Override
	public MContent buildContent(GoodsItem data) {
		MContent mContent = new MContent();
		mContent.setType(String.valueOf(24));
		mContent.setItem(data.getId());
		mContent.setObject_data(data.toObjectData());
		return mContent;
	}


}
