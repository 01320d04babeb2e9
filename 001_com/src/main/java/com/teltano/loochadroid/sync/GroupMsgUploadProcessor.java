/*
 * Sends a group message through BaseSpaceSender. It builds a SpaceMessage from the cached group
 * message, posts it to the group message URL with the group id, and parses the reply as
 * ServerResponseSpace. The cached message's status tracks the send. The built message stays in
 * MessageUploadCacheManager until updateMessage removes it. When the reply carries a message id,
 * that id replaces the local one.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.service.MessageUploadCacheManager;

import java.util.HashMap;
import java.util.List;

public class GroupMsgUploadProcessor extends BaseSpaceSender<CacheGroupMsg, SpaceMessage> {

	@Override
	public Class getEntityClass() {
		return CacheGroupMsg.class;
	}

	@Override
	public Object uploadItems(CacheGroupMsg e, List<MContent> contents) throws Exception {
		// Status -1 holds while sending; handleResponse later sets 0 or 1, and storeMessageId sets 1.
		e.setStatus(-1);
		return super.uploadItems(e, contents);
	}

	@Override
	protected SpaceMessage buildServerEntity(CacheGroupMsg e) {
		// Only the text contents are copied from the cached PMContent; the space and message types
		// become strings, and the local message id becomes the entity id.
		PMContent pmContent = e.getMessage_content();
		Content content = new Content();
		content.content = pmContent.getContents();
		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.space_type = String.valueOf(e.getSpace_type());
		spaceMessage.message_type = String.valueOf(e.getMessage_type());
		spaceMessage.owner = e.getOwner_id();
		spaceMessage.content = content;
		spaceMessage.setId(e.getMessage_id());
		// The message stays cached until updateMessage removes it by class simple name and the send info.
		MessageUploadCacheManager.getInstance().cacheMessage(spaceMessage);
		return spaceMessage;
	}

	@Override
	protected com.teltano.loochadroid.http.UrlConstant getUrl(CacheGroupMsg e) {
		return UrlConstant.groupMessage;
	}

	@Override
	protected List<ParamEntity> buildParams(HashMap<String, String> params, CacheGroupMsg e) {
		params.put("group_id", e.getOwner_id());
		params.put("enterprise_id", "1");
		return null;
	}

	@Override
	protected void handleResponse(int r, ServerEntityResponse<SpaceMessage> response, CacheGroupMsg e) {
		// Other response types skip the id copy but still receive the time and status updates
		// below.
		if (response instanceof ServerResponseSpace) {
			SpaceMessage entity = ((ServerResponseSpace) response).campusMessage;
			if (entity != null && !TextUtils.isEmpty(entity.getMessageId()))
				e.setMessage_id(entity.getMessageId());
		}
		e.local_time = System.currentTimeMillis();
		// Result 0 maps to status 0 and any other result to status 1; for example, r = -1 gives
		// status 1.
		e.setStatus(r == 0 ? 0 : 1);
		super.handleResponse(r, response, e);
	}

	@Override
	protected void updateMessage(CacheGroupMsg elem, Object sendInfo) {
		// sendInfo is cast to String, so callers must pass a String here.
		MessageUploadCacheManager.getInstance().removeMessage(SpaceMessage.class.getSimpleName(), (String) sendInfo);
		super.updateMessage(elem, sendInfo);
	}

	@Override
	protected void storeMessageId(CacheGroupMsg p, Object sendInfo) {
		// Status 1 is set before the parent call, so the parent sees it whatever the earlier
		// result was.
		p.setStatus(1);
		super.storeMessageId(p, sendInfo);
	}

	@Override
	protected Class getResponseClass() {
		return ServerResponseSpace.class;
	}

	@Override
	protected Class getProcessorClass() {
		return SpaceMessageBaseProcessor.class;
	}
}
