/*
 * Sends group-chat messages in two steps. uploadItems turns the cached chat into a GpChat, saves
 * it locally and returns it; upload and onUploadFailed cast their extra argument to GpChat. upload
 * sends a trimmed copy, uploading a file attachment first when needed, and merges the server's
 * reply into the local chat, while onUploadFailed merges with null. onStart reacts to two server
 * result codes.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.FileSendEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.GpResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class GpChatHandler extends CacheProcessor<CacheGpChat> {

	@Override
	public boolean isRetryable() {
		return true;
	}

	@Override
	public Object uploadItems(CacheGpChat gpChat, List<MContent> mContents)
			throws Exception {
		GpChat cacheGp = gpChat.convertToGpChat();
		// A cached time of 0 is replaced by the SNTP service's current time.
		cacheGp.time = gpChat.getTime() == 0 ? Long.toString(SntpTimeService
				.getInstance().getCurrentTime()) : Long.toString(gpChat
				.getTime());
		cacheGp.direction = String.valueOf(true);
		cacheGp.read = String.valueOf(true);
		// The row is marked outgoing and read, with status -1, before anything is sent.
		cacheGp.status = -1;

		if (mContents != null) {
			cacheGp.attach = CacheGpChat.getAttachByMContentList(mContents);
		} else {
			cacheGp.attach = gpChat.attach;
		}
		// Without a chatId a random UUID becomes the id, which upload later copies into the
		// request.
		cacheGp.setId(TextUtils.isEmpty(gpChat.chatId) ? UUID.randomUUID()
				.toString() : gpChat.chatId);
		ProcessorFactory.getProcessor(GpChatProcessor.class)
				.saveChat(cacheGp, -3);
		return cacheGp;
	}

	@Override
	public int upload(CacheGpChat cacheGpChat, List<MContent> mContents,
			Object p) throws Exception {
		GpChat gpChat = (GpChat) p;
		GpChat realChat = new GpChat();
		realChat.setId(gpChat.getId());
		if (mContents != null) {
			// Attachments are rebuilt from the upload's contents when they are given, replacing
			// what uploadItems stored.
			gpChat.attach = CacheGpChat.getAttachByMContentList(mContents);
		} else {
			gpChat.attach = cacheGpChat.attach;
		}
		// Fields are stripped from the copy() result sent to the server; gpChat.attach itself is
		// not passed to removeNoNeedSendField.
		realChat.attach = gpChat.attach.copy();
		realChat.attach.removeNoNeedSendField();
		realChat.otherId = gpChat.otherId;
		try {
			// A chat whose myMid equals the visitor anonymous id is sent as a visitor, which also
			// changes the user id used for an attachment upload.
			boolean isVisitor = TextUtils.equals(cacheGpChat.myMid,
					LoochaCookie.getVisitorAnonymousId());
			GpChatProcessor processor = ProcessorFactory
					.getProcessor(GpChatProcessor.class);
			// attachments of this type are uploaded first and sent by id
			if ((gpChat.attach.type & 0x4000L) != 0) {
				// The returned id is set on both the local and the outgoing attachment.
				gpChat.attach.id = uploadAttachment(isVisitor,
						gpChat.attach.src);
				realChat.attach.id = gpChat.attach.id;
			}
			realChat = processor.sendGpChat(isVisitor, realChat, gpChat.otherId);
			// sendGpChat may return null, in which case the merge gets null as the server copy.
			if (realChat != null) {
				realChat.local_time = String.valueOf(System
						.currentTimeMillis());
			}
			processor.mergeGpChat(realChat, gpChat);
			return 0;
		} catch (ConnectException e) {
			// The toast appears only for chats that already had a chatId; the exception is
			// rethrown either way.
			if (!TextUtils.isEmpty(cacheGpChat.chatId)) {
				ApplicationUtil.showToast(LoochaApplication.getInstance().getString(
						R.string.network_error_try_later));
			}
			throw e;
		} catch (HttpException he) {
			throw he;
		} catch (HttpRequestStatusException hrse) {
			throw hrse;
		}
	}

	/**
	 * Posts the file at path with a millisecond sqid; a null reply or an empty response field
	 * throws HttpRequestStatusException with status -10000, otherwise the response text is
	 * returned as the id.
	 */
	public static String uploadAttachment(boolean isVisitor, String path)
			throws HttpRequestStatusException, HttpException, ConnectException {
		String response = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", isVisitor ? LoochaCookie.getVisitorAnonymousId()
				: LoochaCookie.getLoochaUserId());
		params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		List<ParamEntity> Params = new ArrayList<ParamEntity>();
		ParamEntity file = new FileSendEntity();
		file.setParaName("file");
		file.setContenBody(path);
		Params.add(file);
		ParamEntity sqid = new ParamSendEntity();
		sqid.setParaName("sqid");
		sqid.setContenBody(String.valueOf(System.currentTimeMillis()));
		Params.add(sqid);
		GpResponse gpResponse = NewBaseProcessor.postToCloud(params,
				UrlConstant.uploadSnapshot, Params, GpResponse.class);
		if (gpResponse != null) {
			response = gpResponse.response;
		}
		if (TextUtils.isEmpty(response)) {
			throw new HttpRequestStatusException(
					String.valueOf(-10000));
		}
		return response;
	}

	@Override
	public Class getEntityClass() {
		return CacheGpChat.class;
	}

	@Override
	public boolean onUploadFailed(CacheGpChat cacheGpChat, Object p, int resultCode,
			long nTime, boolean isResponseAvailable) {
		GpChat gpChat = (GpChat) p;
		// Merges with no server copy, as upload does when sendGpChat returns null, then returns
		// true.
		ProcessorFactory.getProcessor(GpChatProcessor.class)
				.mergeGpChat(null, gpChat);
		return true;
	}

	@Override
	public void onStart(int resultCode) {
		// Code 7009 shows a toast, 7008 posts a CodeEvent on the default EventBus, and other codes
		// do nothing.
		if (resultCode == 7009) {
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(
					R.string.not_receive_message),
					0, 1);
		} else if (resultCode == 7008) {
			EventBus.getDefault().post(
					new CodeEvent(BroadcastActions.actionStatusCode, resultCode));
		}
	}

}
