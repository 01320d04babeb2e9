/*
 * Shares a message to the school's campus group by posting it to the cloud, then reports the
 * outcome through toasts and the share callback. share builds the request from three map items
 * (user id, message id and school group id), a share_value form parameter, and a SpaceMessage
 * whose content list holds the joined text and any attachment. A forward posts to one endpoint and
 * any other share to another. A returned space message is cached through the
 * SpaceMessageProcessor, and its realtime info decides between success and failure. Exceptions are
 * turned into specific failure messages from their status code or connection type before
 * onShareFailed shows them.
 */
package com.teltano.b.share;

import android.content.Context;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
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
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.share.ShareCallback;
import com.teltano.share.content.CampusContent;
import com.teltano.share.content.ShareContent2;
import com.teltano.loochashareutil.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusShareProcessor extends ShareBase<CampusContent> {
	@Override
	public String getCallback() {
		return "Campus";
	}

	@Override
	public void prepare(Context context,LoginCallback callback) {

	}

	@Override
	public int getMaxLength() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isTokenValid() {
		// Being logged in is not enough: a school group id of "0" also makes the token invalid,
		// and share sends that same id as group_id.
		return LoochaCookie.isLoggedIn() && !"0".equals(CampusSettings.getSchoolGroupId());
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
	public Object share(ShareContent2 content) {
		// Declared before the try so the catch block can still tell onShareFailed whether to show
		// the myspace toast; it stays false if an exception is thrown before the CampusContent
		// check.
		boolean alsoShareMyspace = false;
		try {
			// With no message id nothing is posted and no callback or toast fires; the method just
			// returns null.
			if(content.getMessageId()==null) {
				return null;
			}
			Map<String,String> mapItems = new HashMap<String, String>();
			mapItems.put("user_id", LoochaCookie.getLoochaUserId());
            mapItems.put("message_id", content.getMessageId());
			mapItems.put("group_id", CampusSettings.getSchoolGroupId());
			// Stays 0 for content that is not a CampusContent, so the request still carries
			// share_value=0.
			int share_vlaue =0;
			if(content instanceof CampusContent) {
				share_vlaue = ((CampusContent) content).getShareValue();
				alsoShareMyspace = ((CampusContent) content).isShareToMyspace();
			}
			List<com.teltano.loochadroid.http.entity.ParamEntity> mps = new ArrayList<>();
			ParamSendEntity send_share_value = new ParamSendEntity();
			send_share_value.setParaName("share_value");
			send_share_value.setContenBody(String.valueOf(share_vlaue));
			mps.add(send_share_value);
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.content = new Content();
			List<MContent> messageContent = new ArrayList<MContent>();
			// Text and extra text are joined with no separator, so text "Hi" and extra " all" give
			// "Hi all". Only a non-blank result becomes a text item of type 42.
			String text = "";
			if (!CommonTextUtils.isBlank(content.getText())) {
				text = content.getText();
			}
			if(!CommonTextUtils.isBlank(content.getExtraText()))
			{
				text+=content.getExtraText();
			}
			if (!CommonTextUtils.isBlank(text)) {
				MContent messageText = new MContent();
				messageText.setType(String
						.valueOf(42));
				messageText.setMessage(text);
				messageContent.add(messageText);
			}
			// The attachment is added after the text item, so the text item comes first in the
			// content list.
			if (content.getAttachment() != null) {
				messageContent.add(content.getAttachment());
			}
			spaceMessage.content.content = messageContent;
			// The two branches differ only in the endpoint URL; the response handling is the same.
			if (content.isForward()) {
				ServerResponseSpace serverResponseSpace = NewBaseProcessor.postToCloud(mapItems, UrlConstant.shareMyspaceGroup,spaceMessage,mps, ServerResponseSpace.class);
				SpaceRealtimeInfo spaceRealtimeInfo = null;
				// If the response or its space message is null, neither success nor failure is
				// reported from this path, and null is returned.
				if (serverResponseSpace != null && serverResponseSpace.spacemessage != null) {
					// The returned message is cached before the outcome is decided, so it is
					// stored even when realtime info is missing and failure is reported.
					ProcessorFactory.getProcessor(SpaceMessageProcessor.class).putEntity(serverResponseSpace.spacemessage);
					spaceRealtimeInfo = serverResponseSpace.spacemessage.realtimeInfo;
					if(spaceRealtimeInfo!=null)
					{
						recordShare(content);
						onShareSucceeded(alsoShareMyspace, content.getShareCallback());
					} else {
						onShareFailed(alsoShareMyspace, null, content.getShareCallback());
					}
				}
				return spaceRealtimeInfo;
			} else {
				ServerResponseSpace serverResponseSpace = NewBaseProcessor.postToCloud(mapItems, UrlConstant.myspaceGroup,spaceMessage,mps, ServerResponseSpace.class);
				SpaceRealtimeInfo spaceRealtimeInfo = null;
				if (serverResponseSpace != null && serverResponseSpace.spacemessage != null) {
					ProcessorFactory.getProcessor(SpaceMessageProcessor.class).putEntity(serverResponseSpace.spacemessage);
					spaceRealtimeInfo = serverResponseSpace.spacemessage.realtimeInfo;
					if(spaceRealtimeInfo!=null)
					{
						recordShare(content);
						onShareSucceeded(alsoShareMyspace, content.getShareCallback());
					} else {
						onShareFailed(alsoShareMyspace, null, content.getShareCallback());
					}
				}
				return spaceRealtimeInfo;
			}
		}  catch (Exception e) {
			e.printStackTrace();
			String errorInfo=null;
			// Only three status codes get their own message. Other status codes and other
			// non-connection exceptions leave errorInfo null, which onShareFailed replaces with
			// the generic campus failure text.
			if(e instanceof HttpRequestStatusException)
			{
				if(String.valueOf(HttpRequestStatusException.ERR_SPACE_ALREADY_SHARE).equals(((HttpRequestStatusException) e).getStatusCode()))
					errorInfo = getContext().getString(R.string.share_done,getContext().getString(R.string.share_campus));
				else if(String.valueOf(HttpRequestStatusException.ERR_SPACE_CANT_BEEN_SHARE_BY_SELF).equals(((HttpRequestStatusException) e).getStatusCode()))
					errorInfo= getContext().getString(R.string.share_self_error);
				else if(String.valueOf(HttpRequestStatusException.ERR_NO_PERMISSION_TO_POST).equals(((HttpRequestStatusException) e).getStatusCode()))
					errorInfo = getContext().getString(com.teltano.loochadroid.R.string.share_accept_error_gag);
			}
			else if(e instanceof ConnectException)
				errorInfo = getContext().getString(com.teltano.loochadroid.R.string.network_error_failed);
			onShareFailed(alsoShareMyspace, errorInfo, content.getShareCallback());
		}
		return null;
	}

	/**
	 * This is an overload, not an override. After the base handling, the flag shows a myspace
	 * success toast before the campus toast.
	 */
	public void onShareSucceeded(boolean shareToMyspace,ShareCallback callback) {
		super.onShareSucceeded(callback);
		if(shareToMyspace)
			showToast(getContext().getString(com.teltano.loochadroid.college.R.string.share_success,getContext().getString(com.teltano.loochadroid.college.R.string.share_myspace)));
		showToast(getContext().getString(com.teltano.loochadroid.college.R.string.share_success,getContext().getString(R.string.share_campus)));
	}

	/**
	 * The myspace failure toast always uses the generic text, while the campus toast uses msg when
	 * it is not blank.
	 */
	public void onShareFailed(boolean shareToMyspace,String msg, ShareCallback callback) {
		super.onShareFailed(msg, callback);
		if(shareToMyspace)
			showToast(getContext().getString(com.teltano.loochadroid.college.R.string.share_failed,getContext().getString(com.teltano.loochadroid.college.R.string.share_myspace)));
		showToast(CommonTextUtils.isBlank(msg) ? getContext().getString(com.teltano.loochadroid.college.R.string.share_failed,getContext().getString(R.string.share_campus)) : msg);
	}

	@Override
	public boolean canShareTo(Context context, List<UserEntity> users, LoginListener loginListener, String shareTitle) {
		return false;
	}
}
