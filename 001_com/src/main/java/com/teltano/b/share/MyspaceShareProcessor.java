/*
 * Posts a message to the user's space. Forwards go to the share endpoint and all other posts to
 * the personal-post endpoint. share assembles user and message ids, a share_value parameter, and a
 * SpaceMessage holding the joined text (type 42) and any attachment, then sends it through
 * NewBaseProcessor.postToCloud. Any returned space message is cached through the
 * SpaceMessageProcessor. Success is reported only when realtime info comes back, and exceptions
 * become gag, network or generic failure messages. Unlike the campus share, a response without
 * realtime info reports no failure.
 */
package com.teltano.b.share;

import android.content.Context;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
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
import com.teltano.share.content.MyspaceContent;
import com.teltano.share.content.ShareContent2;
import com.teltano.loochashareutil.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class MyspaceShareProcessor extends ShareBase<MyspaceContent> {
	@Override
	public String getCallback() {
		return "Myspace";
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
		// Reports a valid token unconditionally, with no login or group check.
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
	public Object share(ShareContent2 content) {
		// Checked before the try, so a missing message id returns null without any callback or
		// toast.
		if(content.getMessageId()==null) {
			return null;
		}
		try {
			Map<String,String> mapItems = new HashMap<String, String>();
			mapItems.put("user_id", LoochaCookie.getLoochaUserId());
			// No group id is sent here, only the user and message ids.
			mapItems.put("message_id", content.getMessageId());
			// Defaults to 0 when the content is not a MyspaceContent, and is still sent as
			// share_value.
			int share_vlaue =0;
			if(content instanceof MyspaceContent) {
				share_vlaue = ((MyspaceContent) content).getShareValue();
			}
			List<com.teltano.loochadroid.http.entity.ParamEntity> mps = new ArrayList<>();
			ParamSendEntity send_share_value = new ParamSendEntity();
			send_share_value.setParaName("share_value");
			send_share_value.setContenBody(String.valueOf(share_vlaue));
			mps.add(send_share_value);
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.content = new Content();
			List<MContent> messageContent = new ArrayList<MContent>();
			// Text and extra text are joined with no separator. A null text with extra "#tag"
			// gives "#tag" alone, and only a non-blank result becomes a text item.
			String text = "";
			if (!CommonTextUtils.isBlank(content.getText())) {
				text = content.getText();
			}
			if(!CommonTextUtils.isBlank(content.getExtraText()))
				text+=content.getExtraText();
			if (!CommonTextUtils.isBlank(text)) {
				MContent messageText = new MContent();
				messageText.setType(String
						.valueOf(42));
				messageText.setMessage(text);
				messageContent.add(messageText);
			}
			if (content.getAttachment() != null) {
				messageContent.add(content.getAttachment());
			}
			spaceMessage.content.content = messageContent;
			// Both endpoints receive the same map items, parameters and body, and their responses
			// are handled the same way.
			if (content.isForward()) {
				ServerResponseSpace serverResponseSpace = NewBaseProcessor.postToCloud(mapItems, UrlConstant.shareSpaceMessage,spaceMessage,mps, ServerResponseSpace.class);
				SpaceRealtimeInfo spaceRealtimeInfo = null;
				// When the response or its space message is null, or realtime info is missing, the
				// method returns without reporting success or failure.
				if (serverResponseSpace != null && serverResponseSpace.spacemessage != null) {
					SpaceMessage serverSpace=serverResponseSpace.spacemessage;
					// The returned message is cached before success is decided, so it is stored
					// even without realtime info.
					ProcessorFactory.getProcessor(SpaceMessageProcessor.class).putEntity(serverSpace);
					spaceRealtimeInfo = serverResponseSpace.spacemessage.realtimeInfo;
					if(spaceRealtimeInfo!=null)
					{
						recordShare(content);
						onShareSucceeded(content.getShareCallback());
					}
				}
				return spaceRealtimeInfo;
			} else {
				ServerResponseSpace serverResponseSpace = NewBaseProcessor.postToCloud(mapItems, UrlConstant.personalSpacePost,spaceMessage,mps, ServerResponseSpace.class);
				SpaceRealtimeInfo spaceRealtimeInfo = null;
				if (serverResponseSpace != null && serverResponseSpace.spacemessage != null) {
					SpaceMessage serverSpace=serverResponseSpace.spacemessage;
					ProcessorFactory.getProcessor(SpaceMessageProcessor.class).putEntity(serverSpace);
					spaceRealtimeInfo = serverResponseSpace.spacemessage.realtimeInfo;
					if(spaceRealtimeInfo!=null)
					{
						recordShare(content);
						onShareSucceeded(content.getShareCallback());
					}
				}
				return spaceRealtimeInfo;
			}
		}  catch(HttpRequestStatusException e1){
			// Status 23 reports the gag message. Other HTTP statuses report the generic failure.
			if(e1!=null && TextUtils.equals(e1.getStatusCode(), String.valueOf(HttpRequestStatusException.ERR_NO_PERMISSION_TO_POST)))
				onShareFailed(LoochaApplication.getInstance().getString(R.string.share_accept_error_gag),content.getShareCallback());
			else
				onShareFailed(null,content.getShareCallback());
		} catch (Exception e) {
			// Connection errors report the network message. Other exceptions report the generic
			// failure.
			if(e instanceof HttpHostConnectException || e instanceof ConnectException)
				onShareFailed(LoochaApplication.getInstance().getString(R.string.network_error_try_later),content.getShareCallback());
			else
				onShareFailed(null,content.getShareCallback());
			// Printed after the failure report, so the toast and callback come first.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onShareSucceeded(ShareCallback callback) {
		super.onShareSucceeded(callback);
		// Builds the toast from this module's own share_success format and share_myspace target
		// name.
		showToast(getContext().getString(R.string.share_success,
				getContext().getString(R.string.share_myspace)));
	}

	@Override
	public void onShareFailed(String msg, ShareCallback callback) {
		super.onShareFailed(msg, callback);
		showToast(CommonTextUtils.isBlank(msg) ? getContext().getString(R.string.share_failed,
				getContext().getString(R.string.share_myspace)) : msg);
	}

	@Override
	public boolean canShareTo(Context context, List<UserEntity> users, LoginListener loginListener, String shareTitle) {
		return false;
	}
}
