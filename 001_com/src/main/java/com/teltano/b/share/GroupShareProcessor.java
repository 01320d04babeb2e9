/*
 * Shares one message into several groups, with one cloud post per group id, and reports a single
 * combined outcome. For each id, share builds fresh map items, share_value and type form
 * parameters, and a SpaceMessage with the joined text and attachment, then posts to the community
 * share endpoint. A response with status "0" from any group marks the whole share as successful. A
 * returned campus message is cached, and the share is recorded when it carries realtime info. One
 * success or failure is reported after the loop, and an exception stops the remaining groups.
 */
package com.teltano.b.share;

import android.content.Context;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.login.LoginListener;
import com.teltano.share.ShareCallback;
import com.teltano.share.content.GroupContent;
import com.teltano.share.content.ShareContent2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class GroupShareProcessor extends ShareBase<GroupContent> {

	@Override
	public String getCallback() {
		return "group";
	}

	@Override
	public int getMaxLength() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isTokenValid() {
		return true;
	}

	@Override
	protected String getShareTitle() {
		return null;
	}

	@Override
	public boolean isBackground() {
		return false;
	}

	@Override
	protected Object share(ShareContent2 content) {
		// The message id is checked before the try, so a missing id returns null with no callback
		// or toast.
		if (content.getMessageId() == null) {
			return null;
		}
		try {
			// Content that is not a GroupContent throws ClassCastException here, which the generic
			// catch reports as a plain failure.
			GroupContent groupContent = (GroupContent) content;
			Iterator<String> groupIds = groupContent.getGroupIds().iterator();
			// Holds the realtime info of the last group whose response carried a campus message,
			// and may still be null when returned.
			SpaceRealtimeInfo spaceRealtimeInfo = null;
			// One group answering with status "0" is enough. For example, with three groups where
			// only the second succeeds, success is still reported once.
			boolean isSuccess=false;
			while(groupIds.hasNext()) {
				String groupID = groupIds.next();
				Map<String, String> mapItems = new HashMap<String, String>();
				mapItems.put("user_id", LoochaCookie.getLoochaUserId());
				// These keys are camelCase ("messageId", "groupId"), unlike the snake_case keys
				// the campus and myspace shares send.
				mapItems.put("messageId", content.getMessageId());
				mapItems.put("groupId", groupID);
				int share_vlaue = 0;
				// Always true after the cast above, so share_value is the content's own value.
				if (content instanceof GroupContent) {
					share_vlaue = ((GroupContent) content).getShareValue();
				}
				List<com.teltano.loochadroid.http.entity.ParamEntity> mps = new ArrayList<>();
				ParamSendEntity send_share_value = new ParamSendEntity();
				send_share_value.setParaName("share_value");
				send_share_value.setContenBody(String.valueOf(share_vlaue));
				mps.add(send_share_value);
				ParamSendEntity send_type = new ParamSendEntity();
				send_type.setParaName("type");
				send_type.setContenBody(String.valueOf(groupContent.getType()));
				mps.add(send_type);
				SpaceMessage spaceMessage = new SpaceMessage();
				spaceMessage.content = new Content();
				List<MContent> messageContent = new ArrayList<MContent>();
				String text = "";
				if (!CommonTextUtils.isBlank(content.getText()))
					text = content.getText();
				if (!CommonTextUtils.isBlank(content.getExtraText()))
					text += content.getExtraText();
				if (!CommonTextUtils.isBlank(text)) {
					MContent messageText = new MContent();
					messageText.setType(String.valueOf(MContent.TYPE_SHARE_MESSAGE));
					messageText.setMessage(text);
					messageContent.add(messageText);
				}
				if (content.getAttachment() != null) {
					messageContent.add(content.getAttachment());
				}
				spaceMessage.content.content = messageContent;
				ServerResponseSpace serverResponseSpace = NewBaseProcessor.postToCloud(mapItems, UrlConstant.shareCommunity,spaceMessage,mps, ServerResponseSpace.class);
				// Success depends only on the status field, not on whether a campus message came
				// back.
				if(serverResponseSpace != null && TextUtils.equals(serverResponseSpace.getStatus(), "0"))
					isSuccess = true;
				if (serverResponseSpace != null && serverResponseSpace.campusMessage != null) {
					SpaceMessage serverSpace = serverResponseSpace.campusMessage;
					ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).putEntity(serverSpace);
					spaceRealtimeInfo = serverResponseSpace.campusMessage.realtimeInfo;
					if (spaceRealtimeInfo != null) {
						// recordShare can run once per group, so a share to three groups can
						// record three times.
						recordShare(content);
					}
				}
			}
			// Reported once after the loop, so one call gives one toast and one callback result,
			// however many groups there are.
			if(isSuccess) 
				onShareSucceeded(content.getShareCallback());
			else 
				onShareFailed("", content.getShareCallback());
			return spaceRealtimeInfo;
		} catch(HttpRequestStatusException e1){
			if(e1!=null && TextUtils.equals(e1.getStatusCode(), String.valueOf(HttpRequestStatusException.ERR_NO_PERMISSION_TO_POST)))
				onShareFailed(LoochaApplication.getInstance().getString(R.string.share_accept_error_gag),content.getShareCallback());
			else
				onShareFailed("",content.getShareCallback());
		}catch (Exception e) {
			if(e instanceof HttpHostConnectException || e instanceof ConnectException)
				onShareFailed(LoochaApplication.getInstance().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later),content.getShareCallback());
			else
				onShareFailed("",content.getShareCallback());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onShareSucceeded(ShareCallback callback) {
		// After the base handling, passes result 1 to the callback under the name "group";
		// onShareFailed passes -1.
		super.onShareSucceeded(callback);
		if(callback!=null){
			callback.onShareResult(getCallback(), 1);
		}
		showToast(getContext().getString(com.teltano.loochadroid.college.R.string.share_success,
				getContext().getString(com.teltano.loochashareutil.R.string.share_group)));
	}

	@Override
	public void onShareFailed(String msg, ShareCallback callback) {
		super.onShareFailed(msg, callback);
		if(callback!=null){
			callback.onShareResult(getCallback(), -1);
		}
		// The empty msg passed for unrecognised errors falls back to the generic group failure
		// text.
		showToast(CommonTextUtils.isBlank(msg) ? getContext().getString(com.teltano.loochadroid.college.R.string.share_failed,
				getContext().getString(com.teltano.loochashareutil.R.string.share_group)) : msg);
	}

	@Override
	public boolean canShareTo(Context context, List<UserEntity> users, LoginListener loginListener, String shareTitle) {
		return false;
	}
}
