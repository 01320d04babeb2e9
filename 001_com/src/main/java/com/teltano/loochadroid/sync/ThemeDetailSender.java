/*
 * Sends a cached theme post to the server by filling in the hooks of BaseSpaceSender and mirrors
 * the outcome into the local speak-message store. Tag ids 1 and 23 take one path: the
 * themeTopicCreate url, message_type 15, an "anonymous" form parameter and the topic success and
 * failure strings. All other tags use themeCreate, message_type 17 or 18 depending on anonymity,
 * and no extra parameters. The parent's status acts as shared state: uploadItems sets it to -1,
 * while handleResponse, onUploadFailed and onSendFailure set 0 or 1. storeMessageId and
 * updateMessage read it to decide whether publishLocal writes a local SpeakMessage.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.ThemeMessage;
import com.teltano.loochadroid.model.server.campus.TopicMessage;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.SayMediaBuilder;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.vr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeDetailSender extends BaseSpaceSender<CacheThemeDetail, TopicMessage> {

	@Override
	public Class getEntityClass() {
		return CacheThemeDetail.class;
	}

	@Override
	protected TopicMessage buildServerEntity(CacheThemeDetail cacheTheme) {
		Content msgContent = new Content();
		msgContent.content = cacheTheme.getMessage_content().getContents();
		
		TopicMessage spaceMessage = new TopicMessage();
		spaceMessage.tag = String.valueOf(cacheTheme.tagId);
		spaceMessage.space_type = String.valueOf(cacheTheme.getSpace_type());
		// For example, tagId 23 gives "15", and tagId 5 with anonymous set gives "18".
		if (cacheTheme.tagId == 1L || cacheTheme.tagId == 23L) {
			spaceMessage.message_type = String.valueOf(15);
		} else {
			spaceMessage.message_type = String.valueOf(cacheTheme.anonymous ? 18 : 17);
		}
		spaceMessage.content = msgContent;
		return spaceMessage;
	}

	@Override
	public Object uploadItems(CacheThemeDetail cacheTheme, List<MContent> contents) throws Exception {
		// Status -1 is set before the base upload runs; it stays until handleResponse or a failure
		// hook sets 0 or 1.
		cacheTheme.setStatus(-1);
		return super.uploadItems(cacheTheme, contents);
	}

	@Override
	public int upload(CacheThemeDetail parent, List<MContent> contents, Object extra) throws Exception {
		// A type-41 content holds, in its item, an index into this same list. The item is replaced
		// by the item of the content at that index and the message is cleared. For example, item
		// "2" takes contents.get(2).getItem(). A non-numeric item fails before anything changes,
		// while an out-of-range index fails after the message is already cleared; both are only
		// logged. The rewrite happens before super.upload, so the base sends the rewritten items.
		for (MContent content : contents) {
			if (String.valueOf(41).equals(content.getType())) {
				try {
					int position = Integer.valueOf(content.getItem());
					content.setMessage("");
					content.setItem(contents.get(position).getItem());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.upload(parent, contents, extra);
	}

	@Override
	protected UrlConstant getUrl(CacheThemeDetail parent) {
		UrlConstant url = null;
		if (parent.tagId == 1L || parent.tagId == 23L) {
			url = ApiUrlConstants.themeTopicCreate;
		} else {
			url = ApiUrlConstants.themeCreate;
		}
		return url;
	}

	@Override
	protected List<ParamEntity> buildParams(HashMap<String, String> headers, CacheThemeDetail parent) throws HttpRequestStatusException {
		// The topic tags send "1" or "0" for anonymity; other tags hand null to the base instead
		// of an empty list.
		if (parent.tagId == 1L || parent.tagId == 23L) {
			List<ParamEntity> params = new ArrayList<ParamEntity>();
			ParamEntity anonymousParam = new ParamSendEntity();
			anonymousParam.setParaName("anonymous");
			anonymousParam.setContenBody(parent.anonymous ? "1" : "0");
			params.add(anonymousParam);
			return params;
		} else {
			return null;
		}
	}

	@Override
	protected void handleResponse(int resultCode, ServerEntityResponse<TopicMessage> result, CacheThemeDetail parent) {
		// Any nonzero result code becomes status 1. When the server returned a TopicMessage, it is
		// wrapped in a ThemeMessage and parsed into the parent; a null entity leaves the parent's
		// other fields as they were.
		parent.setStatus(resultCode == 0 ? 0 : 1);
		TopicMessage topic = result.getServerEntity();
		if (topic != null) {
			ThemeMessage themeMessage = new ThemeMessage(topic);
			parent.parserElement(themeMessage);
		}
		if (resultCode == 0) {
			showErrorOnce(parent.tagId == 1L || parent.tagId == 23L ? com.teltano.loochadroid.college.R.string.notify_topic_upload_success : R.string.send_success);
		} else {
			showErrorOnce(parent.tagId == 1L || parent.tagId == 23L ? com.teltano.loochadroid.college.R.string.notify_topic_upload_fail : com.teltano.loochadroid.college.R.string.send_fail);
		}
	}

	@Override
	public boolean onUploadFailed(CacheThemeDetail parent, Object extra, int resultCode, long failJobId, boolean isError) {
		// Status 1 is set before delegating to the base, a generic send_fail message follows, and
		// true is returned whatever the base returns.
		parent.setStatus(1);
		super.onUploadFailed(parent, extra, resultCode, failJobId, isError);
		showErrorOnce(com.teltano.loochadroid.college.R.string.send_fail);
		return true;
	}

	@Override
	protected void storeMessageId(CacheThemeDetail parent, Object result) {
		super.storeMessageId(parent, result);
		// A failed send (onUploadFailed, status 1) still gets a local SpeakMessage entry.
		// Successful sends are linked in updateMessage.
		if(parent.getStatus() == 1) {
			publishLocal(parent);
		}
	}

	@Override
	protected void updateMessage(CacheThemeDetail parent, Object result) {
		super.updateMessage(parent, result);
		// After the server's answer (upload), non-topic tags that succeeded put the server's id,
		// parsed into the parent, on the speak message of the local id in result, when the
		// parent's id is non-empty. Otherwise the post is published locally.
		if (parent.tagId != 1L && parent.tagId != 23L && parent.getStatus() == 0) {
			if (ProcessorFactory.getProcessor(SpeakMessageService.class).exists2((String) result)) {
				if (!TextUtils.isEmpty(parent.getMessage_id())) {
					ProcessorFactory.getProcessor(SpeakMessageService.class).likeSpeakMessage((String) result, parent.getMessage_id());
					ProcessorFactory.getProcessor(SpeakMessageService.class).setSpeakLoading(false, false);
				}
			} else {
				publishLocal(parent);
			}
		}
	}

	private void publishLocal(CacheThemeDetail parent) {
		SpeakMessage msg = new SpeakMessage();
		// The local id is the current count of pending speak messages.
		msg.genId = (long) ProcessorFactory.getProcessor(SpeakMessageService.class).countPendingSpeak();
		UserInfo u = new UserInfo();
		u.name = CampusSettings.getSelfProfile().name;
		u.id = CampusSettings.getSelfProfile().user_id;
		u.avatar = CampusSettings.getSelfProfile().avatar;
		u.schoolName = CampusSettings.getSelfProfile().school;
		msg.user = u;
		msg.spaceOwnerId = ConvertUtil.stringToLong(parent.getOwner_id());
		msg.mType = parent.getMessage_type();
		msg.setId(parent.getMessage_id());
		SayMedia sayMedia = null;
		List<MContent> contents = parent.getMessage_content().getContents();
		try {
			// If building the media throws, the error is logged and the message is stored without
			// media, photo count or text.
			sayMedia = SayMediaBuilder.buildSayMedia(contents);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (sayMedia != null) {
			msg.media = sayMedia;
			msg.photoCount = sayMedia.photoCount;
			msg.message = sayMedia.message;
		}
		msg.status = parent.getStatus();
		msg.classifyId = parent.tagId;
		msg.time = parent.getCreate_time();
		msg.fail_job_id = parent.getFail_job_id();
		// The flag is inverted: an anonymous post gets 0 and a named post gets 1.
		msg.anony = parent.anonymous ? 0 : 1;
		msg.template = parent.template;
		msg.flag = 2;
		// An existing record for the message id goes through sendSpeakMessage; otherwise the
		// record is saved straight into the writable database, and a failure there is only logged.
		if (ProcessorFactory.getProcessor(SpeakMessageService.class).exists2(parent.getMessage_id())) {
			ProcessorFactory.getProcessor(SpeakMessageService.class).sendSpeakMessage(msg);
		} else {
			try {
				ProcessorFactory.getProcessor(SpeakMessageService.class).saveSpeakMessageRecord(msg, DatabaseHelper2.getInstance().getWritableDatabase());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The speak loading state is cleared on both branches, including after a failed save.
		ProcessorFactory.getProcessor(SpeakMessageService.class).setSpeakLoading(false, false);
	}

	@Override
	protected Class getResponseClass() {
		return ServerResponseCampusSpace.class;
	}

	@Override
	protected Class getProcessorClass() {
		return ThemeService.class;
	}

	@Override
	protected boolean usesFailJob() {
        return true;
    }

	@Override
	protected void onSendFailure(CacheThemeDetail parent) {
		showErrorOnce(R.string.network_error_try_later);
		parent.setStatus(1);
	}
}
