/*
 * Adapts the generic space-sender hooks to photos posted to a group space. Each hook casts its
 * CacheSpaceBase to CachePhoto and hands it to a photo-typed method, and most of those methods
 * call the superclass hook back. Status tracks the send: -1 while preparing, 0 after a successful
 * response, and 1 on error or failure. Responses and finished sends are broadcast, and a sent
 * photo is also inserted through SpaceMessageStatService, the class getProcessorClass names.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.vr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoSpaceSync extends BaseSpaceSender {

	@Override
	protected UrlConstant getUrl(CacheSpaceBase base) {
		return getUrl((CachePhoto) base);
	}

	@Override
	public Object uploadItems(CacheSpaceBase base, List list) throws Exception {
		return prepareContent((CachePhoto) base, list);
	}

	/**
	 * Same as uploadItems: it also marks the photo as sending before the base upload.
	 */
	public Object prepare(Object object, List list) throws Exception {
		return prepareContent((CachePhoto) object, list);
	}

	@Override
	protected List buildParams(HashMap params, CacheSpaceBase base) throws HttpRequestStatusException {
		return buildParams(params, (CachePhoto) base);
	}

	@Override
	protected void handleResponse(int statusCode, ServerEntityResponse response, CacheSpaceBase base) {
		onResponse(statusCode, response, (CachePhoto) base);
	}

	@Override
	protected void storeMessageId(CacheSpaceBase base, Object response) {
		onFailed((CachePhoto) base, response);
	}

	@Override
	protected SpaceMessageBase buildServerEntity(CacheSpaceBase base) {
		return buildMessage((CachePhoto) base);
	}

	@Override
	protected void updateMessage(CacheSpaceBase base, Object response) {
		onSent((CachePhoto) base, response);
	}

	@Override
	protected void onSendFailure(CacheSpaceBase base) {
		onError((CachePhoto) base);
	}

	@Override
	public Class getEntityClass() {
		return CachePhoto.class;
	}

	/**
	 * Status -1 is set before the base upload runs, so screens that read it see the photo as
	 * sending.
	 */
	public Object prepareContent(CachePhoto object, List<MContent> content) throws Exception {
		object.setStatus(-1);
		return super.uploadItems(object, content);
	}

	/**
	 * Only the message contents, space type, message type and owner go into the server entity;
	 * numbers are sent as strings.
	 */
	protected SpaceMessage buildMessage(CachePhoto object) {
		Content content = new Content();
		content.content = object.getMessage_content().getContents();
		SpaceMessage data = new SpaceMessage();
		data.space_type = String.valueOf(object.getSpace_type());
		data.message_type = String.valueOf(object.getMessage_type());
		data.owner = object.getOwner_id();
		data.content = content;
		return data;
	}

	protected UrlConstant getUrl(CachePhoto object) {
		return UrlConstant.myspaceGroup;
	}

	/**
	 * The owner id is sent as group_id. A "v" parameter is added only when uploadInfo.version is
	 * non-empty, so the returned list may be empty.
	 */
	protected List<ParamEntity> buildParams(HashMap<String, String> params, CachePhoto object) throws HttpRequestStatusException {
		params.put("group_id", object.getOwner_id());
		List<ParamEntity> list = new ArrayList<ParamEntity>();
		if (!TextUtils.isEmpty(object.uploadInfo.version)) {
			ParamEntity versionParamEntity = new ParamSendEntity();
			versionParamEntity.setParaName("v");
			versionParamEntity.setContenBody(object.uploadInfo.version);
			list.add(versionParamEntity);
		}
		return list;
	}

	@Override
	protected Class<? extends ServerEntityResponse<SpaceMessage>> getResponseClass() {
		return ServerResponseSpace.class;
	}

	@Override
	protected boolean usesFailJob() {
		return true;
	}

	@Override
	protected Class<? extends CacheElementProcessor> getProcessorClass() {
		return SpaceMessageStatService.class;
	}

	/**
	 * A network-error message is shown through showErrorOnce, and the photo is marked failed.
	 */
	protected void onError(CachePhoto object) {
		showErrorOnce(R.string.network_error_try_later);
		object.setStatus(1);
	}

	/**
	 * The status is set and broadcast before the superclass handles the response. On success,
	 * version "1" shows the waiting notice and any other version shows the success message; a
	 * non-zero code shows the send-failed message.
	 */
	protected void onResponse(int statusCode, ServerEntityResponse<SpaceMessage> object, CachePhoto requestObject) {
		requestObject.setStatus(statusCode == 0 ? 0 : 1);
		broadcastUpdate(requestObject);
		super.handleResponse(statusCode, object, requestObject);
		if (statusCode == 0){
			if(String.valueOf(1).equals(requestObject.uploadInfo.version)){
				showErrorOnce(com.teltano.loochadroid.college.R.string.notify_photo_upload_success_to_wait);
			} else {
				showErrorOnce(com.teltano.loochadroid.college.R.string.create_activity_message_successful);
			}
		} else {
			showErrorOnce(com.teltano.loochadroid.college.R.string.send_fail);
		}
	}

	/**
	 * The photo is marked failed before the superclass stores the message id.
	 */
	protected void onFailed(CachePhoto object, Object response) {
		object.setStatus(1);
		super.storeMessageId(object, response);
	}

	protected void onSent(CachePhoto object, Object response) {
		// A failed (1) or finished (0) send is announced to the screens, -1 (sending) is not. The
		// superclass update runs in every case.
		if(object.getStatus() == 1 || object.getStatus() == 0){
			broadcastUpdate(object);
		}
		super.updateMessage(object, response);
		if (object.getStatus() == 0) {
			// a reload of the wall while it was sent may have dropped its local row: the sent photo is stored as the wall's list stores it
			((CacheElementProcessor) ProcessorFactory.getProcessor(getProcessorClass())).insertElement(object);
		}
	}
}
