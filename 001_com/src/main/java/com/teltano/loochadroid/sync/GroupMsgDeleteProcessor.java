/*
 * Supplies a group message's delete request: a fixed delete URL, params that name the group by the
 * message's owner id with enterprise id "1", and no body entities. The local step deletes the
 * stored message by its id asynchronously.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.HashMap;
import java.util.List;

public class GroupMsgDeleteProcessor extends MessageRequestTask<CacheGroupMsg> {

	@Override
	protected UrlConstant getRequestUrl(CacheGroupMsg elem) {
		return UrlConstant.deleteGroupSpaceMessage;
	}
	
	@Override
	protected List<ParamEntity> buildEntities(HashMap<String, String> params, CacheGroupMsg elem) {
		params.put("enterprise_id", "1");
		params.put("group_id", elem.getOwner_id());
		// Null means no body entities, so all the data travels in params.
		return null;
	}
	
	@Override
	protected void applyLocal(CacheGroupMsg elem) throws Exception {
		SpaceMessageBaseProcessor spaceMessageBaseProcessor = ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
		spaceMessageBaseProcessor.deleteByIdAsync(elem.getMessage_id());
	}
	
	@Override
	public Class getEntityClass() {
		return CacheGroupMsg.class;
	}

}
