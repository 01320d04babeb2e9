/*
 * Space-signature request task whose only added behaviour is updateLocal, which asks
 * SpaceMessageService to delete the signature's message asynchronously by its message id.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class SignatureSync extends MessageRequestTask {
	@Override
	public void updateLocal(Object obj) throws Exception {
		deleteSignature((CacheSignature) obj);
	}
	
	public void deleteSignature(CacheSignature obj) throws Exception {
		ProcessorFactory.getProcessor(SpaceMessageService.class).deleteByIdAsync(obj.getMessage_id());
	}
	
	@Override
	public Class getEntityClass() {
		return CacheSignature.class;
	}
}
