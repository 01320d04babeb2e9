/*
 * Uploads an EnrollInfo. Type-7 attachments are first parsed and turned into photo, music or video
 * messages set on the entity, then the entity is posted as JSON to one of two endpoints chosen by
 * its template. The HTTP result code decides whether an account, connection or HTTP exception is
 * thrown; otherwise the server's status field becomes the return value, with -1 when it cannot be
 * read.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnrollHandler extends CacheProcessor<EnrollInfo> {

	public static final String TAG = EnrollHandler.class.getSimpleName();

	@Override
	public int upload(EnrollInfo entity, List<MContent> mContentList,
			Object extra) throws Exception {
		// Template 2 selects the enroll endpoint and the message types 200, 201 and 205; any other
		// template uses 210, 211 and 212.
		boolean isEnroll = entity.template == 2;
		if (mContentList != null && !mContentList.isEmpty()) {
			// Only the last attachment of each kind survives, since each match overwrites the same
			// field on the entity.
			for (MContent mContent : mContentList) {
				if (String.valueOf(7).equals(
						mContent.getType())) {
					try {
						SyncFile syncFile = JsonUtil.getObject(
								mContent.getObject_data(), SyncFile.class);
						if (TextUtils
								.equals(syncFile.type, String.valueOf(3))) {
							// photo
							SpaceMessage photoMessage = buildMessage(0,
									isEnroll ? 200 : 210, mContent);
							entity.photo = photoMessage;
						} else if (TextUtils.equals(syncFile.type,
								String.valueOf(4))
								|| TextUtils.equals(syncFile.type,
										String.valueOf(6))) {
							// music
							SpaceMessage musicMessage = buildMessage(0,
									isEnroll ? 201 : 211, mContent);
							entity.music = musicMessage;
						} else if (TextUtils.equals(syncFile.type,
								String.valueOf(5))) {
							// video
							SpaceMessage videoMessage = buildMessage(0,
									isEnroll ? 205 : 212, mContent);
							entity.video = videoMessage;
						}
					} catch (Exception e) {
						// A content whose data fails to parse is printed and skipped, so the
						// upload goes on without it.
						e.printStackTrace();
					}
				}
			}

		}

		int status;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("activity_id", entity.activityId);
		String json = JsonUtil.getJsonString(entity);
		HttpResult result = HttpClient2
				.postJson(isEnroll ? ApiUrlConstants.telecomUserEnroll
						: ApiUrlConstants.activitySpaceMessageEnroll, params,
						json, null);
		int resultCode = result.getStatusCode();
		// -2, and 403 for a user who is not a campus admin, are account errors, and other
		// negative codes are connection failures.
		if (resultCode == -2 || (resultCode == HttpURLConnection.HTTP_FORBIDDEN
				&& !LoochaCookie.isCampusAdmin())) {
			throw new AccountException();
		} else if (resultCode < 0) {
			throw new ConnectException();
		} else {
			switch (resultCode) {
			// Both 200 and 409 go on to read the response body.
			case HttpURLConnection.HTTP_OK:
				break;
			case HttpURLConnection.HTTP_CONFLICT:
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				// For a campus admin a 403 opens profile completion and then the body is parsed
				// like a success; otherwise it falls through to the HttpException.
				if (LoochaCookie.isCampusAdmin()) {
					CampusActivityManager.openProfileCompletion();
					break;
				}
			default:
				throw new HttpException(resultCode);
			}
		}
		String response = result.getResponseText();
		// An empty response text falls back to the raw entity body.
		response = TextUtils.isEmpty(response) ? ServerRequest.entityToString(result.getEntity())
				: response;
		ServerResponseSpace resp = JsonUtil.getObject(response,
				ServerResponseSpace.class);
		handleResponse(resp, resultCode, true);
		if (resp != null) {
			try {
				// A status of "0" returns 0; a missing response, or one whose status is not an
				// integer, returns -1.
				status = Integer.parseInt(resp.getStatus());
			} catch (Exception e) {
				e.printStackTrace();
				status = -1;
			}
		} else {
			status = -1;
		}

		return status;
	}

	@Override
	public Class getEntityClass() {
		return EnrollInfo.class;
	}

	@Override
	public boolean onUploadFailed(EnrollInfo entity, Object extra, int resultCode,
			long nTime, boolean isResponseAvailable) {
		// Returns true for every failure, whatever the code or timing.
		return true;
	}

	/**
	 * Wraps one MContent in a single-item Content and stores both type numbers as strings; every
	 * call here passes space type 0.
	 */
	private SpaceMessage buildMessage(int spaceType, int messageType,
			MContent mContent) {
		List<MContent> mContents = new ArrayList<MContent>(1);
		mContents.add(mContent);
		Content content = new Content();
		content.content = mContents;
		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.content = content;
		spaceMessage.space_type = String.valueOf(spaceType);
		spaceMessage.message_type = String.valueOf(messageType);
		return spaceMessage;
	}

}
