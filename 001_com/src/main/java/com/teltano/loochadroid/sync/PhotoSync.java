/*
 * Space-photo request task: a remote sync or post goes to the server only when the photo's status
 * is 0, and updateLocal deletes the photo's stat row asynchronously by message id.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class PhotoSync extends MessageRequestTask {

	/**
	 * Both syncRemote and postRequest go through syncPhoto, so the status check below applies to each.
	 */
	@Override
	public void syncRemote(Object obj) throws Exception {
		syncPhoto((CachePhoto) obj);
	}
	
	@Override
	public void postRequest(CacheSpaceBase space) throws Exception {
		syncPhoto((CachePhoto) space);
	}
	
	@Override
	public void updateLocal(Object obj) throws Exception {
		deletePhoto((CachePhoto) obj);
	}

	public void syncPhoto(CachePhoto obj) throws Exception {
		// Any status other than 0, such as -1 or 1, returns without a request or an error.
		if (obj.getStatus() == 0) {
			super.postRequest(obj);
		}
	}

	public void deletePhoto(CachePhoto obj) throws Exception {
		ProcessorFactory.getProcessor(SpaceMessageStatService.class).deleteByIdAsync(obj.getMessage_id());
	}

	@Override
	public Class getEntityClass() {
		return CachePhoto.class;
	}
}
