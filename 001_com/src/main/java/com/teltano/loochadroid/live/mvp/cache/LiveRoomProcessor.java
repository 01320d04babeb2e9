/*
 * Stores live video rooms in the "_live_room" table and implements LiveRoomApi over HTTP. Each
 * call builds a user_id header, plus room_id or other ids where needed, and a list of named
 * parameters, then goes through the inherited queryFromCloud or postToCloud and returns one field
 * of the CampusLiveResponse. Paged calls keep a cursor pair keyed per type, user or room: the
 * first value is the next index and the second is read as a no-more-data flag. One list keeps its
 * pair in SyncTimeStore; the others keep it in an in-memory StringPairCache. Anchor applications
 * and type-2 room creation record a static PendingSubmit before posting, which endLive can resend
 * and showSubmitResult clears once the server reports status "0".
 */
package com.teltano.loochadroid.live.mvp.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.model.ShareUsers;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.sync.ContentConverter;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.live.model.server.AnchorApplyInfo;
import com.teltano.loochadroid.live.model.server.AnchorCoverObj;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.AnchorSalary;
import com.teltano.loochadroid.live.model.server.CampusLiveResponse;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.model.server.VideoChatFloor;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.model.server.VideoFavorInfoList;
import com.teltano.loochadroid.live.model.server.VideoNotice;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.model.server.VideoRoomObj;
import com.teltano.loochadroid.live.model.server.VideoRoomRealTimeUser;
import com.teltano.loochadroid.model.LiveEvent;
import com.teltano.loochadroid.model.UploadEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.ComplainBean;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveRoomProcessor extends
		NewBaseProcessor<com.teltano.loochadroid.live.model.server.VideoRoom>
		implements LiveRoomApi {

	@Override
	public String getTableName() {
		// Also names the table that the inherited deleteWhere works on in joinRoom.
		return "_live_room";
	}

	@Override
	public boolean notifyDataChanged() {
		// Tells observers of the live room query URI to requery after local changes.
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.liveRoomQueryUri, null);
		return false;
	}

	@Override
	public void insertOrUpdate(VideoRoom room, SQLiteDatabase db) throws Exception {
		// putValues(null, room) builds the column values from the server object; upsert then
		// inserts a new row or updates the matching one.
		VideoRoomElement element = new VideoRoomElement();
		ContentValues values = element.putValues(null, room);
		DatabaseHelper2.upsert(db, getTableName(), values);
	}

	@Override
	public List<VideoRoomElement> getRoomList(String pageIndex, int type)
			throws HttpRequestStatusException, HttpException, ConnectException {
		// Fixes the page size at 10 and leaves cursor handling to getRoomListPage.
		return getRoomListPage(pageIndex, 10, type);
	}

	@Override
	public List<VideoRoomElement> getRoomListPage(String pageIndex, int limit,
			int type) throws HttpRequestStatusException, HttpException,
			ConnectException {
		// Stays null when paging says there is no more data or the response has no list, so
		// callers must handle null as well as an empty list.
		List<VideoRoomElement> result = null;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// One cursor per list type, kept in SyncTimeStore. savePair writes it through the writable
		// database, so it is not lost when a new processor instance is made.
		String eventCacheKey = "_video_list_" + type;
		Pair<String, String> pair = SyncTimeStore.getInstance().queryPair(
				eventCacheKey);
		String time = pair != null ? pair.first : null;
		// A pageIndex of "0" always restarts from index "0" and ignores the stored flag. Any other
		// pageIndex continues from the stored cursor, but returns null without a request when the
		// stored second value converts to true. Example: stored ("1500", "true") and pageIndex "2"
		// give null; with pageIndex "0" the request is sent with index=0.
		if (!TextUtils.isEmpty(time) && !TextUtils.equals(pageIndex, "0")) {
			boolean noMoreData = ConvertUtil.stringToBoolean(pair.second);
			if (pair != null && noMoreData) {
				return result;
			}
		} else {
			// No stored cursor, or a first-page request: start from "0".
			time = "0";
		}

		// Example query for a first page of type 3: index=0, limit=10, type=3.
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("index");
		ParamSendEntity.setContenBody(time);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("limit");
		ParamSendEntity.setContenBody(String.valueOf(limit));
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("type");
		ParamSendEntity.setContenBody(String.valueOf(type));
		params.add(ParamSendEntity);
		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveVideoList,
				params, CampusLiveResponse.class);
		if ((campusLiveResponse != null)
				&& (campusLiveResponse.videoRoomObj != null)
				&& (campusLiveResponse.videoRoomObj.getList() != null)) {
			// The cursor is saved only when a list came back, so a failed or empty response leaves
			// the previous cursor in place. "after" becomes the next index and "before" the
			// no-more-data flag.
			SyncTimeStore.getInstance().savePair(DatabaseHelper2.getInstance().getWritableDatabase(), eventCacheKey,
					campusLiveResponse.videoRoomObj.getAfter(),
					campusLiveResponse.videoRoomObj.getBefore());
			result = new ArrayList<VideoRoomElement>();
			// Each room is wrapped the same way insertOrUpdate builds its row values, but nothing
			// is written to the database here.
			for (VideoRoom videoRoom : campusLiveResponse.videoRoomObj.list) {
				VideoRoomElement vr = new VideoRoomElement();
				vr.putValues(null, videoRoom);
				result.add(vr);
			}
			return result;
		}

		return result;
	}

	@Override
	public AnchorInfo getCurrentAnchor() throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		// Sends v=1 with the anchor state query.
		ParamSendEntity.setParaName("v");
		ParamSendEntity.setContenBody(String.valueOf(1));
		params.add(ParamSendEntity);
		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveAnchorState,
				params, CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			if (campusLiveResponse.anchorInfo != null) {
				// Copies the anchor's coin balances and live type into the cached self profile, so
				// the rest of the app sees the server's values. Each coin value passes through
				// returnInt before it becomes a string again.
				CacheStudent cs = CampusSettings.getSelfProfile();
				cs.realtimeInfo.goldCoin =
						String.valueOf(ConvertUtil
								.returnInt(campusLiveResponse.anchorInfo.goldCoin));
				cs.realtimeInfo.cloudCoin =
						String.valueOf(ConvertUtil
								.returnInt(campusLiveResponse.anchorInfo.cloudCoin));
				cs.realtimeInfo.setUserLiveType(
						campusLiveResponse.anchorInfo.type);
				// Persists the changed profile; without this the new balances would stay in memory
				// only.
				CacheStudent.updatePreferences(cs);

			}
			// Returns anchorInfo even when it is null, as long as a response was parsed.
			return campusLiveResponse.anchorInfo;
		}
		return null;
	}

	@Override
	public void uploadImages(ArrayList<CacheFile> passports,
			ArrayList<CacheFile> beauties, CacheFile videoContent)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// Records the application before any conversion or upload, so endLive can resend it if
		// this call fails. A second call replaces the first record.
		pendingSubmit = new PendingSubmit();
		pendingSubmit.type = 1;
		pendingSubmit.passportFiles = passports;
		pendingSubmit.beautyFiles = beauties;
		pendingSubmit.videoFile = videoContent;
		// Announces the pending submission with code 1, the same code stored in
		// pendingSubmit.type.
		EventBus.getDefault().post(new LiveEvent(BroadcastActions.resendSpeakMessageAction, 1));
		// The handler registered for CacheFile turns a local file into an MContent item for the
		// request body.
		ContentConverter bc = UploadManager
				.findContentHandler(CacheFile.class);

		AnchorApplyInfo info = new AnchorApplyInfo();
		List<MContent> videoContents = new ArrayList<MContent>();
		// A file that fails to convert is only logged and left out. The application is still
		// posted with the files that did convert.
		try {
			videoContents.add(bc.toContent(videoContent, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.videoContent = videoContents;
		List<MContent> contents = new ArrayList<MContent>();
		List<MContent> beautyContent = new ArrayList<MContent>();

		// Passport files go to passportContent and beauty files to beautyContent, each in the
		// caller's order.
		for (CacheFile cacheFile : passports) {
			try {
				contents.add(bc.toContent(cacheFile, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		info.passportContent = contents;
		for (CacheFile cacheFile : beauties) {
			try {
				beautyContent.add(bc.toContent(cacheFile, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		info.beautyContent = beautyContent;

		// Posts the application body. Any HTTP failure propagates and leaves pendingSubmit set for
		// endLive.
		ServerResponse campusLiveResponse = postToCloud(headers, ApiUrlConstants.liveAnchorApply,
				info);
		if (campusLiveResponse != null) {
			// Stores the returned status and sets flag code 4 for every parsed response,
			// successful or not.
			CampusSettings.saveLiveOrderStatus(false,campusLiveResponse.getStatus());
			CampusSettings.setFlagByCode(4);
			// Only status "0" counts as accepted. showSubmitResult("-20") then shows the
			// application toast and clears pendingSubmit, and any other status keeps it for a
			// resend.
			if(TextUtils.equals(campusLiveResponse.getStatus(),"0")) {
				showSubmitResult("-20");
			}

		}
	}

	@Override
	public VideoRoom createVideoRoom(String name,
			Long startTime, CacheFile cover, CacheFile videoContent,
			int type,boolean offilneVideo)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// a new room has no id yet: the path's #room_id# is 0
		headers.put("room_id", "0");
		MContent coverContent = null;
		MContent videoContents  = null;

		ContentConverter bc = UploadManager
				.findContentHandler(CacheFile.class);
		// Type 2 is the only type that records a PendingSubmit, converts the video file and sends
		// startTime. All other types send only the title and the cover.
		if (type == 2) {
			pendingSubmit = new PendingSubmit();
			pendingSubmit.type = 2;
			pendingSubmit.roomTitle = name;
			pendingSubmit.startTime = startTime;
			pendingSubmit.coverFile = cover;
			pendingSubmit.videoFile = videoContent;
			pendingSubmit.noVideo = offilneVideo;
			// Announces the pending submission with code 2, matching pendingSubmit.type.
			EventBus.getDefault().post(new LiveEvent(BroadcastActions.resendSpeakMessageAction, 2));
			// The video is converted even for an offline video, while the cover is converted only
			// when offilneVideo is false. A failed conversion is logged and left to the fallback
			// below.
			try {
				videoContents = bc.toContent(videoContent, false);
				if(!offilneVideo) {
					coverContent = bc.toContent(cover, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Non-type-2 rooms convert only the cover, and only when offilneVideo is false.
			if(!offilneVideo){
				try {
					coverContent = bc.toContent(cover, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		if(!offilneVideo) {
			// Fall back to uploading the cover directly when conversion gave no usable content
			if (coverContent == null
					|| TextUtils.isEmpty(coverContent.getType())
					|| TextUtils.isEmpty(coverContent.getItem())) {
				coverContent = new MContent();
				// Uploads the cover synchronously and uses its file id with item type "7", the
				// same type the offline branch uses.
				SyncFile syncFile = CacheFileUploader.uploadSyncFile(cover, false);
				coverContent.setType(String.valueOf(7));
				coverContent.setItem(syncFile.file_id);
			}
		}else{
			// For an offline video the cover is neither converted nor uploaded. cover.syncFile
			// must already hold the uploaded file's id.
			coverContent = new MContent();
			coverContent.setType(String.valueOf(7));
			coverContent.setItem(cover.syncFile.file_id);
		}

		VideoRoom liveRoom = new VideoRoom();
		// The room's state is the caller's type.
		liveRoom.state = type;
		List<MContent> contents = new ArrayList<MContent>();
		MContent mContentTitle = new MContent();
		// The title goes first as a type "12" item, then the cover, then the video if one
		// converted. The body is built in this order.
		mContentTitle.setType(String.valueOf(12));
		mContentTitle.setMessage(name);

		contents.add(mContentTitle);
		contents.add(coverContent);
		if (type == 2) {
			liveRoom.startTime = startTime;
			if (videoContents != null) {
				contents.add(videoContents);
			}
		}

		liveRoom.content = contents;
		List<ParamEntity> entityList = new ArrayList<ParamEntity>();

		// An offline video adds the query parameter v=3. Otherwise null is passed, so no extra
		// parameters are sent.
		if (offilneVideo) {
			ParamSendEntity ParamSendEntity = new ParamSendEntity();
			ParamSendEntity.setParaName("v");
			ParamSendEntity.setContenBody(String.valueOf(3));
			entityList.add(ParamSendEntity);
		}
		CampusLiveResponse campusLiveResponse = postToCloud(
				headers,
				ApiUrlConstants.liveRoomCreate,
				liveRoom,offilneVideo?entityList:null, CampusLiveResponse.class);
		if (campusLiveResponse != null) {

			// Sets flag code 2 and stores the status for every parsed response.
			CampusSettings.setFlagByCode(2);
			CampusSettings.saveLiveOrderStatus(false,campusLiveResponse.getStatus());
			// Only a type-2 request with status "0" shows the order toast and clears
			// pendingSubmit. Other types never record one, so there is nothing to clear.
			if ((type == 2) && TextUtils.equals(campusLiveResponse.getStatus(), "0")) {
				showSubmitResult("-10");

			}
			// Returns the server's copy of the room, which may be null.
			return campusLiveResponse.videoRoom;
		}
		return null;
	}

	@Override
	public VideoRoom getVideoRoom(String videoId)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// The room id travels as a header; the parameter list is sent empty.
		headers.put("room_id", videoId);

		List<ParamEntity> params = new ArrayList<ParamEntity>();

		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveRoomDesc,
				params, CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			return campusLiveResponse.videoRoom;
		}
		return null;

	}

	@Override
	public void sendGift(String videoId, String otherId, long giftId,
			String num) throws HttpRequestStatusException, HttpException,
			ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id", videoId);

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		// giftId is sent under "operateTime" and num under "state". The response is parsed but
		// discarded.
		ParamSendEntity.setParaName("otherId");
		ParamSendEntity.setContenBody(otherId);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("operateTime");
		ParamSendEntity.setContenBody(String.valueOf(giftId));
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("state");
		ParamSendEntity.setContenBody(num);
		params.add(ParamSendEntity);
		postToCloud(headers, ApiUrlConstants.liveRoomSilence,
				params, BaseServerResponse.class);
	}
	@Override
	public void reportGift(String videoId, String otherId, long giftId,
						   String num) throws HttpRequestStatusException, HttpException,
			ConnectException {
		// Sends the same three parameters as sendGift, to the liveRoomAdmin endpoint instead, and
		// also discards the response.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id", videoId);

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("otherId");
		ParamSendEntity.setContenBody(otherId);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("operateTime");
		ParamSendEntity.setContenBody(String.valueOf(giftId));
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("state");
		ParamSendEntity.setContenBody(num);
		params.add(ParamSendEntity);
		postToCloud(headers, ApiUrlConstants.liveRoomAdmin,
				params, BaseServerResponse.class);
	}

	@Override
	public VideoChat sendChat(String videoId, VideoChat videoChat)
			throws HttpRequestStatusException, HttpException, ConnectException {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id", videoId);

		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// The chat message is the request body, and v=1 is the only extra parameter.
		ParamEntity ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("v");
		ParamEntity.setContenBody(String.valueOf(1));
		params.add(ParamEntity);
		CampusLiveResponse campusLiveResponse = postToCloud(
				headers,
				ApiUrlConstants.liveRoomChat,videoChat,
				params, CampusLiveResponse.class);
		// Returns the server's echo of the chat, or null when none came back.
		if (campusLiveResponse != null&&campusLiveResponse.videoChat != null) {
			return campusLiveResponse.videoChat;
		}
		return null;
	}

	@Override
	public VideoChatFloor getChatFloor(String videoId,
			String superUserId, String robbot,
			String newTimestamp) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id", videoId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// The chat cursor is per room and lives only in this instance's in-memory cache.
		String eventCacheKey = "_room_chat_" + videoId;
		Pair<String, String> pair = cache
				.get(eventCacheKey);
		String floor = pair != null ? pair.first : null;
		// No stored floor means reading from floor "0". A stored floor with a flag that converts
		// to true returns null without a request.
		if (TextUtils.isEmpty(floor)) {
			floor = "0";
		} else {
			boolean noMoreData = ConvertUtil.stringToBoolean(pair.second);
			if (pair != null && noMoreData) {
				return null;
			}
		}

		// Example query for a first read: limit=10, floor=0, v=superUserId, ownerId=robbot,
		// version=2, bonusTime=newTimestamp, platForm=1, sqid=current time in milliseconds.
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("limit");
		ParamSendEntity.setContenBody(String.valueOf(10));
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		this.lastFloor = floor;
		ParamSendEntity.setParaName("floor");
		ParamSendEntity.setContenBody(floor);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("v");
		ParamSendEntity.setContenBody(superUserId);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("ownerId");
		ParamSendEntity.setContenBody(robbot);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("version");
		ParamSendEntity.setContenBody(String.valueOf(2));
		params.add(ParamSendEntity);
		ParamEntity ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("bonusTime");
		ParamEntity.setContenBody(newTimestamp);
		params.add(ParamEntity);

		ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("platForm");
		ParamEntity.setContenBody(String.valueOf(1));
		params.add(ParamEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("sqid");
		long timeMillis = System.currentTimeMillis(); // 单位：毫秒
		ParamSendEntity.setContenBody(String.valueOf(timeMillis));
		params.add(ParamSendEntity);

		// Reads from the same liveRoomChat URL that sendChat posts to. This call uses a query
		// rather than a post.
		CampusLiveResponse campusLiveResponse = queryFromCloud(headers,ApiUrlConstants.liveRoomChat,params,CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			VideoChatFloor videoChatFloor = campusLiveResponse.videoChatFloor;
			if (videoChatFloor != null) {
				// Saves the returned floor as the next cursor, or the floor just sent if the
				// response's is empty. Example: sent "0", got "57", so the next call sends
				// floor=57. Through setRoomNotice the flag is reset to null.
				setRoomNotice(videoId,
						!TextUtils.isEmpty(videoChatFloor
								.floor) ? videoChatFloor
								.floor : floor);
				return videoChatFloor;
			}
		}
		return null;
	}
	@Override
	public List<VideoFavorInfo> getFavorList(String index)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// One favourites cursor per user, held in memory only.
		String eventCacheKey = "_video_favor_" + LoochaCookie.getLoochaUserId();
		Pair<String, String> pair = cache
				.get(eventCacheKey);
		String time = pair != null ? pair.first : null;
		// Same paging rule as getRoomListPage: index "0" restarts from "0", and any other index
		// stops with null once the stored flag converts to true.
		if (!TextUtils.isEmpty(time) && !TextUtils.equals(index, "0")) {
			boolean noMoreData = ConvertUtil.stringToBoolean(pair.second);
			if (pair != null && noMoreData) {
				return null;
			}
		} else {
			time = "0";
		}

		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("limit");
		// Pages of 24 favourites, starting from the stored index.
		ParamSendEntity.setContenBody("24");
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("index");
		ParamSendEntity.setContenBody(time);
		params.add(ParamSendEntity);

		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveUserFavor,
				params, CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			VideoFavorInfoList videoFavorInfoList = campusLiveResponse.videoFavorInfoList;
			if (videoFavorInfoList != null) {
				// Stores "after" as the next index and "before" as the flag, then returns the page
				// list, which may itself be null.
				cache.putPair(
						eventCacheKey,
						videoFavorInfoList.getAfter(),
						videoFavorInfoList.getBefore());
				return videoFavorInfoList.list;
			}
		}
		return null;
	}
	@Override
	public AnchorInfo getMyAnchorInfo()
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// No query parameters are sent for the current user's anchor details.
		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveAnchorDesc,
				null, CampusLiveResponse.class);

		if (campusLiveResponse != null) {
			if(campusLiveResponse.anchorInfo != null) {
				CacheStudent cs = CampusSettings.getSelfProfile();
				// Updates the same profile fields as getCurrentAnchor, and also copies gProp and
				// cProp, before persisting the profile.
				cs.realtimeInfo.goldCoin = String.valueOf(ConvertUtil
						.returnInt(campusLiveResponse.anchorInfo.goldCoin));
				cs.realtimeInfo.cloudCoin = String.valueOf(ConvertUtil
						.returnInt(campusLiveResponse.anchorInfo.cloudCoin));
				cs.realtimeInfo.setUserLiveType(campusLiveResponse.anchorInfo.type);
				cs.realtimeInfo.gProp = campusLiveResponse.anchorInfo.gProp;
				cs.realtimeInfo.cProp = campusLiveResponse.anchorInfo.cProp;
				CacheStudent.updatePreferences(cs);
			}

			return campusLiveResponse.anchorInfo;
		}
		return null;
	}
	@Override
	public AnchorInfo getAnchorInfoById(String otherId)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// Looks up another user by the other_id header. Unlike the self lookups, it leaves the
		// cached profile untouched.
		headers.put("other_id",otherId);
		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveVideoDesc,
				null, CampusLiveResponse.class);

		if (campusLiveResponse != null) {
			return campusLiveResponse.anchorInfo;
		}
		return null;
	}

	@Override
	public AnchorCoverObj getAnchorCover()
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// Returns the anchor's cover object from a parameterless query, or null when no response
		// is parsed.
		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveAnchorCover,
				null, CampusLiveResponse.class);

		if (campusLiveResponse != null) {
			return campusLiveResponse.anchorCoverObj;
		}
		return null;
	}

	@Override
	public void deleteMembers(List<String> ids) throws HttpRequestStatusException, HttpException,
			ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// Only the first id in the list is sent. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("id");
		ParamSendEntity.setContenBody(ids.get(0));
		params.add(ParamSendEntity);
		// Posts straight through HttpClient2, so no response object is parsed here.
		HttpClient2.postParams(ApiUrlConstants.liveAnchorCoverDelete, headers, params);
	}

	@Override
	public VideoNotice getVideoNotice() throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		VideoNotice videoNotice = null;
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());

		// Per-user cache in SyncTimeStore: the first value is the fetch time in milliseconds and
		// the second is the notice as JSON.
		String eventCacheKey = "_video_notice_"+ LoochaCookie.getLoochaUserId();
		long deltaTime = System.currentTimeMillis()- ConvertUtil.stringToLong(SyncTimeStore.getInstance().queryPair(eventCacheKey).first);
		// Use the cached notice if it was fetched within the last 30 minutes
		if(Math.abs(deltaTime) < 30*60*1000){
			String content = SyncTimeStore.getInstance().queryPair(eventCacheKey).second;
			if(!TextUtils.isEmpty(content)) {
			videoNotice =  JsonUtil.getObject(content,VideoNotice.class);
		}else {
				videoNotice = null;
			}
		}else{
			// A stale cache is still parsed, so its time can be sent and it can be returned if the
			// request yields no notice.
			String content = SyncTimeStore.getInstance().queryPair(eventCacheKey).second;
			if(!TextUtils.isEmpty(content)){
				videoNotice = JsonUtil.getObject(content,
						VideoNotice.class);
			}
			List<ParamEntity> entityList = new ArrayList<>();
			ParamSendEntity ParamSendEntity = new ParamSendEntity();
			ParamSendEntity.setParaName("time");
			// Sends the cached notice's time, or "0" when nothing is cached.
			ParamSendEntity.setContenBody(videoNotice!=null ? String
					.valueOf(videoNotice.time) : "0");
			entityList.add(ParamSendEntity);
			CampusLiveResponse campusLiveResponse = queryFromCloud(
                headers, ApiUrlConstants.liveVideoNotice,
                 entityList,
                CampusLiveResponse.class);
			if(campusLiveResponse!=null&&campusLiveResponse.videoNotice!=null){
				try {
					// Stamps the new notice with the current time and stores it with its JSON,
					// which restarts the 30-minute window. A save failure is only logged, and the
					// new notice is still returned.
					campusLiveResponse.videoNotice.fetchTime = String
					.valueOf(System.currentTimeMillis());
					SyncTimeStore
                        .getInstance()
                        .savePair(DatabaseHelper2.getInstance().getWritableDatabase(), eventCacheKey,campusLiveResponse.videoNotice.fetchTime,JsonUtil.toString(campusLiveResponse.videoNotice));
				}catch (Exception e){
					e.printStackTrace();
				}

				// When the server returns no notice, the stale cached one is returned. The fetch
				// time is not updated, so the next call queries again.
				videoNotice = campusLiveResponse.videoNotice;
			}

		}

		return videoNotice;
	}

	@Override
	public String getShareUrl(String videoId, int praiseNum)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id",videoId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// One timestamp feeds both the "time" parameter and the signature, so the two always
		// match.
		long nowTime = System.currentTimeMillis();
		ParamSendEntity ParamSendEntity = new ParamSendEntity();

		ParamSendEntity.setParaName("time");
		ParamSendEntity.setContenBody(String.valueOf(nowTime));
		params.add(ParamSendEntity);
		StringBuilder sb = new StringBuilder("");
		// The signature hashes the login user's mobile, the room id, the praise count and the
		// timestamp joined without separators. Example: mobile "m", room "42", count 3, time 1000
		// hash "m4231000".
		sb.append(LoochaCookie.getLoginUser().mobile).append(videoId).append(praiseNum).append(nowTime);
		String sign = HashUtil.hash(sb.toString());

		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("sign");
		ParamSendEntity.setContenBody(sign);
		params.add(ParamSendEntity);
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("num");
		ParamSendEntity.setContenBody(String.valueOf(praiseNum));
		params.add(ParamSendEntity);

		CampusLiveResponse campusLiveResponse = postToCloud(
				headers,
				ApiUrlConstants.liveRoomPraise,
				params, CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			// Returns the response string from the praise post, or null.
			return campusLiveResponse.response;
		}
		return null;
	}

	@Override
	public String getPayUrl(String id, String bonusId)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// Room and bonus ids travel as headers only; the post has no parameters.
		headers.put("room_id",id);
		headers.put("bonus_id",bonusId);

		CampusLiveResponse campusLiveResponse = postToCloud(
				headers,
				ApiUrlConstants.liveRoomGrabBonus,
				null, CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			return campusLiveResponse.response;
		}
		return null;
	}



	@Override
	public void setRoomAlias(String filePath,
			String unzipPath) {
		// Archives unpack under animDir in a dot-prefixed folder named after the file without its
		// extension. The entry count is stored under that id in the "live_anim" preferences.
		final String animId = FileUtils.getUriFileNameNoEx(filePath);
		// Creates the dot-prefixed folder first so the rename into it can succeed.
		File dirFile = new File(LoochaCookie.animDir, "." + animId);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// Example: a file named "gift.zip" gives the id "gift" and the archive path
		// animDir/.gift/gift.
		String outDir = dirFile.getPath() + (File.separator) + animId;
		File file = new File(unzipPath);
		// Moves the downloaded file at unzipPath to the archive path. If the rename fails, nothing
		// is unpacked or deleted.
		if (file.renameTo(new File(outDir))) {
			try {
				FileUtils.unzip(outDir, new FileUtils.UnzipListener() {

					@Override
					public void onProgress(int progress) {
						// Each progress value overwrites the stored one, so readers of "live_anim"
						// see the latest count for this id.
						ApplicationUtil.setInt(LoochaApplication.getInstance(),
								animId, progress, "live_anim");
					}

					@Override
					public void onFileUnzipped(File unzipped) {

					}
				});
			} catch (Exception e) {
				// An unzip failure is only logged, and the archive is removed anyway.
				e.printStackTrace();
			}
			// Rename before deleting so the archive path is freed at once
			File delFile = new File(outDir + "_del");
			new File(outDir).renameTo(delFile);
			delFile.delete();
		}

	}

	@Override
	public void unfollowRoom(String id) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id",id);
		// Posts straight through HttpClient2 with headers only, so there is no body and no parsed
		// response.
		HttpClient2.post(ApiUrlConstants.liveAnchorDelete, headers);
	}

	@Override
	public void cancelOrder(String id) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id",id);
		// Sends only the room_id header to liveAnchorRoomCreate and discards the parsed response.
		postToCloud(
				headers,
				ApiUrlConstants.liveAnchorRoomCreate,
				null, CampusLiveResponse.class);
	}

	@Override
	public VideoRoomObj getVideoRoomObj(String otherId,String time) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// Paging is left to the caller: index is whatever time is passed in, and no cursor is
		// stored. Pages hold 10 rooms.
		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("otherId");
		ParamSendEntity.setContenBody(otherId);
		params.add(ParamSendEntity);

		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("index");
		ParamSendEntity.setContenBody(String.valueOf(time));
		params.add(ParamSendEntity);

		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("limit");
		ParamSendEntity.setContenBody(String.valueOf(10));
		params.add(ParamSendEntity);

		CampusLiveResponse campusLiveResponse = queryFromCloud(headers,ApiUrlConstants.liveVideoHistory,params,CampusLiveResponse.class);
		return campusLiveResponse != null ? campusLiveResponse.videoRoomObj : null;
	}

	@Override
	public void followRoom(String id, String state)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());

		// Anchor id and state are sent as headers, and the post has no body.
		headers.put("anchor_id",id);
		headers.put("state",state);

		postToCloud(headers, ApiUrlConstants.liveUserState,
				null, CampusLiveResponse.class);

	}

	@Override
	public VideoRoomRealTimeUser getRealTimeUser(String id, String otherId,
			String pageIndex) throws HttpRequestStatusException, HttpException,
			ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id",
				id);
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// The key holds only the user id, so one cursor is shared by every room. A pageIndex of
		// "0" resets it.
		String eventCacheKey = "_video_online_list_" + LoochaCookie.getLoochaUserId();
		Pair<String, String> pair = cache.get(eventCacheKey);
		String time = pair != null ? pair.first : null;
		if (!TextUtils.isEmpty(time) && !TextUtils.equals(pageIndex, "0")) {
			boolean noMoreData = ConvertUtil.stringToBoolean(pair.second);
			if (pair != null && noMoreData) {
				return null;
			}
		} else {
			time = "0";
		}

		ParamSendEntity ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("limit");
		ParamSendEntity.setContenBody(String.valueOf(10));
		params.add(ParamSendEntity);
		// otherId is sent only when it is non-empty.
		if (!TextUtils.isEmpty(otherId)) {
			ParamSendEntity = new ParamSendEntity();
			ParamSendEntity.setParaName("otherId");
			ParamSendEntity.setContenBody(otherId);
			params.add(ParamSendEntity);
		}
		ParamSendEntity = new ParamSendEntity();
		ParamSendEntity.setParaName("index");
		ParamSendEntity.setContenBody(String.valueOf(time));
		params.add(ParamSendEntity);
		CampusLiveResponse campusLiveResponse = queryFromCloud(headers,ApiUrlConstants.liveRoomUserList,params,CampusLiveResponse.class);
		if (campusLiveResponse != null && campusLiveResponse.videoRoomRealTimeUser != null) {
			// Stores the response's index as the next cursor and its "all" value as the
			// no-more-data flag.
			cache.putPair(eventCacheKey,
					campusLiveResponse.videoRoomRealTimeUser.getIndex(),
					campusLiveResponse.videoRoomRealTimeUser.getAll());
			return campusLiveResponse.videoRoomRealTimeUser;
		}
		return null;
	}

	@Override
	public void refreshAnchor() throws HttpRequestStatusException,
			HttpException, ConnectException {
		String eventCacheKey = "query_live_ads_"
				+ LoochaCookie.getLoochaUserId();
		Pair<String, String> pair = cache.get(eventCacheKey);
		// Reads the last time from the pair's second value, unlike the other cursors in this
		// class. A missing pair or an empty value sends "0".
		String time = pair != null ?TextUtils.isEmpty(pair.second)?"0":
				pair.second:"0";

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("platform");
		ParamEntity.setContenBody(String.valueOf(1));
		params.add(ParamEntity);
		ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("time");
		ParamEntity.setContenBody(time);
		params.add(ParamEntity);
		CampusLiveResponse response = queryFromCloud(headers,ApiUrlConstants.liveVideoAdvert,params,CampusLiveResponse.class);
		// Adverts are handed on only when the list is non-empty. An empty or missing list leaves
		// the stored state unchanged.
		if (response != null && response.advertInfoes != null
				&& response.advertInfoes.infos != null
				&& !response.advertInfoes.infos.isEmpty()) {
			UniverseDataCollection collection = new UniverseDataCollection();
			collection.userId = LoochaCookie.getLoochaUserId();
			collection.type = "live_ads";
			collection.dataList = response.advertInfoes.infos;
			// Passes the adverts as a "live_ads" collection to UniverseDataProcessor, with this
			// processor's cache and the response's time.
			ProcessorFactory
					.getProcessor(UniverseDataProcessor.class)
					.loadUniverseData(collection,
							eventCacheKey,
							String.valueOf(0),
							String.valueOf(response.advertInfoes.time),
							String.valueOf(false),
							0,
							cache);
		}
	}

	@Override
	public AnchorSalary getAnchorSalary(String videoId)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// Posts the room id and v=1 to liveAnchorEnd, then returns the salary object or null.
		ParamEntity ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("roomId");
		ParamEntity.setContenBody(videoId);
		params.add(ParamEntity);

		ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("v");
		ParamEntity.setContenBody(String.valueOf(1));
		params.add(ParamEntity);

		CampusLiveResponse campusLiveResponse = postToCloud(
				headers,
				ApiUrlConstants.liveAnchorEnd,
				params, CampusLiveResponse.class);
		if (campusLiveResponse != null) {
			return campusLiveResponse.anchorSalary;
		}
		return null;
	}

	@Override
	public void sendBatch(String videoId, List<String> superUserId,
			List<Object> content) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		try {
			ArrayList<MContent> contents = UploadTask
					.convertContents(content,false);

			ComplainBean bean = new ComplainBean();
			bean.contents = contents;
			// Joins the ids with commas. Example: ["7", "9"] become "7,9".
			bean.type_id = TextUtils.join(",", superUserId.toArray());

			ParamSendEntity ParamSendEntity = new ParamSendEntity();
			ParamSendEntity.setParaName("roomId");
			ParamSendEntity.setContenBody(videoId);
			params.add(ParamSendEntity);

			// Every exception, network failures included, is caught and logged, so callers get no
			// signal when this fails.
			postToCloud(headers, ApiUrlConstants.liveVideoComplain,
					bean, params, BaseServerResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String shareRoom(String id,
			ShareUsers shareUsers) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id",
				id);
		// Returns the server status string, or null when no response is parsed.
		BaseServerResponse response = postToCloud(headers,ApiUrlConstants.liveRoomShare,shareUsers,BaseServerResponse.class);
		return response != null?response.getStatus():null;

	}

	@Override
	public List<VideoRoom> getLiveRooms() throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());

		// A parameterless query. Returns the recommended list, or null when the response or its
		// room object is missing.
		CampusLiveResponse campusLiveResponse = queryFromCloud(
				headers,
				ApiUrlConstants.liveVideoRecommend,
				null, CampusLiveResponse.class);
		return campusLiveResponse != null && campusLiveResponse.videoRoomObj != null?campusLiveResponse.videoRoomObj.list:null;
	}

	@Override
	public ShareInfo getShareInfo(String key)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		// Posts the share key and returns the share info from the response, or null.
		ParamEntity paramEntity = new ParamSendEntity();
		paramEntity.setParaName("key");
		paramEntity.setContenBody(key);
		params.add(paramEntity);

		CampusLiveResponse campusResponse = postToCloud(headers,
				ApiUrlConstants.sharecountKeyInfoVideo, params, CampusLiveResponse.class);
		if (campusResponse != null) {
			return campusResponse.shareInfo;
		}
		return null;
	}

	@Override
	public void joinRoom(String id) throws HttpRequestStatusException,
			HttpException, ConnectException {
		// Only deletes the local row whose _id is the given id; no request is sent.
		this.deleteWhere("_id=?", new String[]{id});
	}

	@Override
	public void setRoomNotice(String videoId, String floor) {
		String eventCacheKey = "_room_chat_" + videoId;
		// Stores the floor, or "0" for an empty one, as the next chat cursor. The flag is set to
		// null.
		cache.putPair(eventCacheKey,
				!TextUtils.isEmpty(floor) ? floor : "0",
				null);
	}

	public static boolean sending = false;
	/**
	 * Static, so every processor instance shares it. uploadImages and type-2 createVideoRoom set
	 * it, showSubmitResult clears it, and endLive reads it.
	 */
	public static PendingSubmit pendingSubmit;
	String lastFloor;
	/**
	 * In-memory cursors for chat, favourites, online users and adverts. They are lost when this
	 * instance is dropped.
	 */
	StringPairCache cache = new StringPairCache();

	@Override
	public void endLive() throws HttpRequestStatusException, HttpException,
			ConnectException {
		// Resubmit the last pending request, if any
		if (pendingSubmit != null) {
			// Resending a type-2 room calls createVideoRoom, which records a fresh PendingSubmit.
			// A resend that fails can therefore be retried again.
			if (pendingSubmit.type == 2) {
				CampusSettings.setFlagByCode(1);
				createVideoRoom(pendingSubmit.roomTitle,
						pendingSubmit.startTime, pendingSubmit.coverFile,
						pendingSubmit.videoFile, 2,pendingSubmit.noVideo);
			} else if (pendingSubmit.type == 1) {
				// Resending an application sets flag code 3 and replays uploadImages with the
				// stored file lists.
				CampusSettings.setFlagByCode(3);
				uploadImages(pendingSubmit.passportFiles,
						pendingSubmit.beautyFiles, pendingSubmit.videoFile);
			}
		}else{
			// With nothing pending, sets flag codes 2 and 4 and shows the send-failure toast.
			CampusSettings.setFlagByCode(2);
			CampusSettings.setFlagByCode(4);
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance().getApplicationContext(), R.string.send_fail,0,1);
		}

	}

	/**
	 * Type 1 uses passportFiles, beautyFiles and videoFile. Type 2 uses roomTitle, startTime,
	 * coverFile, videoFile and noVideo.
	 */
	class PendingSubmit {
		int type;
		String roomTitle;
		Long startTime;
		CacheFile coverFile;
		CacheFile videoFile;

		ArrayList<CacheFile> passportFiles;
		ArrayList<CacheFile> beautyFiles;
		boolean noVideo;
	}

	@Override
	public RewardList getRewardList(String id, String index,
			String limit) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// Paging comes wholly from the caller. A null argument is sent as the text "null" by
		// String.valueOf.
		ParamEntity ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("limit");
		ParamEntity.setContenBody(String.valueOf(limit));
		params.add(ParamEntity);
		ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("index");
		ParamEntity.setContenBody(String.valueOf(index));
		params.add(ParamEntity);
		ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("otherId");
		ParamEntity.setContenBody(String.valueOf(id));
		params.add(ParamEntity);
		CampusLiveResponse response = queryFromCloud(headers,ApiUrlConstants.liveAnchorRewardRank,params,CampusLiveResponse.class);
		return response != null?response.rewardlist:null;
	}

	@Override
	public void leaveRoom(String roomId) throws HttpRequestStatusException,
			HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		headers.put("room_id", roomId);
		// Posts straight through HttpClient2 with only the room_id header.
		HttpClient2.post(ApiUrlConstants.liveAnchorDeleteHistory, headers);


	}

	private void showSubmitResult(String state) {
		final Context context = LoochaApplication.getInstance()
				.getApplicationContext();
		// "-10" follows an accepted room order and "-20" an accepted application. Each shows its
		// toast and clears pendingSubmit so endLive will not resend it.
		if (TextUtils.equals(state, "-10")) {
			ToastHelper.showToast(
					context, R.string.live_order_sucess_tip,0
			);
			pendingSubmit = null;
		} else if (TextUtils.equals(state, "-20")) {
			ToastHelper.showToast(
					context,R.string.live_apply_submit_sucess,0
			);
			pendingSubmit = null;
		}
		// Both upload events are posted for every state, including one that matches neither code.
		EventBus.getDefault().post(new UploadEvent(BroadcastActions.pluginCompleteAction, 0, 100));
		EventBus.getDefault().post(new UploadEvent(BroadcastActions.uploadFileTotalAction, 0, 100));

	}

	@Override
	public void deleteRooms(IdList ids) throws HttpRequestStatusException, HttpException,
			ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		// The id list is the request body, posted to liveUserBatchFavor.
		postToCloud(headers,ApiUrlConstants.liveUserBatchFavor,ids);
	}

	@Override
	public Void setLiveState(int counts, boolean isCloudCoin)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity ParamEntity = new ParamSendEntity();
		ParamEntity.setParaName("num");
		ParamEntity.setContenBody(String.valueOf(counts));
		params.add(ParamEntity);

		// isCloudCoin picks the endpoint, and counts is sent as num.
		CampusLiveResponse response = postToCloud(headers,isCloudCoin?ApiUrlConstants.liveAnchorPickCash:ApiUrlConstants.liveAnchorBuyGold,params,CampusLiveResponse.class);
		if(response != null && response.response != null){
			CacheStudent cs = CampusSettings.getSelfProfile();
			// The returned string replaces the cached cloud coin balance, which is then persisted.
			// The method always returns null.
			cs.realtimeInfo.cloudCoin = response.response;
			CacheStudent.updatePreferences(cs);

		}
		return null;
	}

	/**
	 * A separate cursor store for the exchange record list, under the single key
	 * "getExchangeRecord".
	 */
	private StringPairCache exchangeCache = new StringPairCache();
	@Override
	public Object getRoomDetail(String index)
			throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id",
				LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		String time = String.valueOf(0);
		// Index "0" always starts from "0". Any other index reads the stored pair and stops with
		// null when its second value is exactly "true"; otherwise it continues from the stored
		// index if there is one.
		if(!TextUtils.equals(index,time)){
			Pair<String,String> pair = exchangeCache.get("getExchangeRecord");
			boolean noMoreData =
					 TextUtils.equals(pair.second, String.valueOf(true));
			if(noMoreData){
				return null;
			}else if(!TextUtils.isEmpty(pair.first)){
				time = pair.first;
			}
		}
		ParamEntity paramEntity = new ParamSendEntity();
		paramEntity.setParaName("index");
		paramEntity.setContenBody(time);
		params.add(paramEntity);
		paramEntity = new ParamSendEntity();
		paramEntity.setParaName("limit");
		// The page size comes from the shared query limit in NewBaseProcessor.
		paramEntity.setContenBody(String.valueOf(NewBaseProcessor.getQueryLimitCount()));
		params.add(paramEntity);


		CampusLiveResponse campusLiveResponse = postToCloud(
				headers,
				ApiUrlConstants.liveUserCloudHistory,
				params, CampusLiveResponse.class);
		Pair object=null;

		// Only a non-empty list updates the cursor. An empty list leaves both the cursor and the
		// result unchanged, so null is returned.
		if (campusLiveResponse != null
				&& campusLiveResponse.videoCloudCoinHisList != null
				&&(!campusLiveResponse.videoCloudCoinHisList.getList().isEmpty())) {
			exchangeCache.putPair("getExchangeRecord",campusLiveResponse.videoCloudCoinHisList.getIndex(),campusLiveResponse.videoCloudCoinHisList.getAll());
			// Returns the list paired with a flag that is true when this was not the first page.
			// Example: index "0" gives (list, false).
			object = new Pair<>(campusLiveResponse.videoCloudCoinHisList.getList(),!TextUtils.equals(index,String.valueOf(0)));
		}
		return object;
	}
}
