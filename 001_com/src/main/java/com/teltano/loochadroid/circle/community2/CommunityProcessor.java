/*
 * Implements the community (circle) server calls and caches community rows in the local
 * "_community" SQLite table. Each call builds a header map with the current user id plus the ids
 * it needs, optionally adds form parameters, and sends the request with the inherited postToCloud
 * or queryFromCloud. Several calls then change local state through other processors taken from
 * ProcessorFactory (removing notices, communities or group members, setting member roles) or by
 * notifying content URIs. Banner paging keeps its next page index in pairStore, and community-list
 * paging reads an after/before pair from SyncTimeProcessor.
 */
package com.teltano.loochadroid.circle.community2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.circle.api.CommunityNoticeApi;
import com.teltano.loochadroid.circle.api.GroupMemberApi;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.comment.ListStringUtil;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BannerListObj;
import com.teltano.loochadroid.model.server.BannerResponse;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.CMember;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.model.server.CommunityResponse;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.Communitys;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.model.server.ComplaintInfoObj;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.RecommendSchool;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.StationApplyInfo;
import com.teltano.loochadroid.model.server.StationApplyResponse;
import com.teltano.loochadroid.model.server.TaskReceiveListObj;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同学圈的Processor.
 * 
 */
public class CommunityProcessor extends NewBaseProcessor<Community> implements CircleServerApi {

	/**
	 * Per-key pair cache; in this class only getBannerList uses it, and only the second slot, to
	 * keep the next banner page index for each school group.
	 */
	private CacheStore pairStore = new StringPairCache();

	@Override
	public String getTableName() {
		return "_community";
	}

	@Override
	public boolean notifyDataChanged() {
		// Tells observers of CommunityUris.detailUri that community detail data changed; the
		// return value is false whatever happens.
		LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.detailUri, null);
		return false;
	}

	@Override
	public void insertOrUpdate(Community therad, SQLiteDatabase sqLiteDatabase) throws Exception {
		// save community content to db
		CommunityEntry entity = new CommunityEntry();
		// A fresh CommunityEntry is built only to turn the Community into column values; upsert
		// then inserts or updates that row on the database handle the caller passes in.
		ContentValues contentValues = entity.toContentValues(null, therad);
		DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues);
	}

	@Override
	public void applyStation(StationApplyInfo stationApplyInfo) throws ConnectException, HttpException, HttpRequestStatusException {
		// The school group id is taken from the apply info itself and sent as a header, while the
		// whole info object is the request body; the server response is not returned.
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", stationApplyInfo.schoolGroupId);
		postToCloud(customHeads, CommunityUrl.applyCommunityManager, stationApplyInfo, BaseServerResponse.class);
	}

	@Override
	public void removeMember(String id, String schoolGroupId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", schoolGroupId);
		customHeads.put("message_id", id);
		// The id goes out as the message_id header to the bannerDelete endpoint; nothing local is
		// changed afterwards.
		postToCloud(customHeads, CommunityUrl.bannerDelete, null, BaseServerResponse.class);
	}
	
	@Override
	public BannerListObj getBannerList(String school_group_id, String isRefresh) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", school_group_id);
		String cacheKey = "_community_banner_"+school_group_id+"_list";
		int index = 0;
		// Only the exact string "0" starts from page 0 without reading the cache; any other value,
		// null included, means "load more" and reads the saved index.
		if(!TextUtils.equals(String.valueOf(0), isRefresh)){ //get from cache
			Pair<String,String> indexPair = pairStore.getAfterAndBefore(cacheKey);
			String indexString = indexPair.second;
			// With no saved index there is nothing to continue from, so the method returns null
			// before any network request.
			if(TextUtils.isEmpty(indexString)){
				return null;
			}
			index = ConvertUtil.stringToInt(indexString);
		}
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("index");
		itemSend.setContenBody(String.valueOf(index));
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("limit");
		itemSend.setContenBody(String.valueOf(24));
		params.add(itemSend);
		
		BannerResponse banner = queryFromCloud(customHeads, CommunityUrl.bannerList, params, BannerResponse.class);
		if (banner != null) {
			if (banner.bannerList != null) {
				// The next index is saved only when the response carries a banner list, so a
				// failed or empty reply leaves the cache alone and the same page is asked for
				// again next time. Example: a refresh call asks for index 0 and saves "1"; the
				// next load-more call reads "1", asks for index 1 and saves "2".
				pairStore.saveAfterAndBefore(null, cacheKey, null, String.valueOf(++index));
				return banner.bannerList;
			} 
		}
		return null;
	}

	@Override
	public Community updateCommunity(Community thread, String schoolGroupId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", schoolGroupId);
		// The community is posted to the createCommunity endpoint; the community object from the
		// reply is returned, or null if there is no reply.
		CommunityResponse response = postToCloud(customHeads, CommunityUrl.createCommunity, thread, CommunityResponse.class);
		if (response != null) {
			return response.community;
		}
		return null;
	}

	@Override
	public Communitys getCommunities(String status, String updateType) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		// The status argument is sent as the school_group_id header and is also part of the cache
		// key, so each status/updateType combination has its own paging pair.
		customHeads.put("school_group_id", status);
		String cacheKey = "_community_"+status+"_"+updateType;
		// The pair is only read here; this method never writes it back.
		Pair<String,String> timePair = SyncTimeProcessor.getInstance().getAfterAndBefore(cacheKey);
		String after = timePair.first;
		String before = timePair.second;
		// No stored times at all means a first load, so after is set to "1" and before stays
		// empty. A stored after time with no before time means there is no older page left, so
		// null is returned without a request. Any other case sends both values unchanged.
		if (TextUtils.isEmpty(after) && TextUtils.isEmpty(before)) {
			//first time get data
			after = "1";
		} else if (TextUtils.isEmpty(before)) {
			//have recent time, but no older data, return
			return null;
		}

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("verify");
		itemSend.setContenBody(updateType);
		params.add(itemSend);

		itemSend =new ParamSendEntity();
		itemSend.setParaName("before");
		itemSend.setContenBody(before);
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("after");
		itemSend.setContenBody(after);
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("limit");
		itemSend.setContenBody(String.valueOf(24));
		params.add(itemSend);
		
		// The list is returned only when the reply holds a communitys object; otherwise the result
		// is null.
		CommunityResponse response = queryFromCloud(customHeads, CommunityUrl.communityList, params, CommunityResponse.class);
		if (response != null && response.communitys != null) {
			return response.communitys;
		}
		return null;
	}

	@Override
	public CommunityEntry loadCircle(String circleId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", circleId);
		CommunityResponse response = queryFromCloud(customHeads, CommunityUrl.communityDetail, null, CommunityResponse.class);
		CommunityEntry circle = null;
		// The group from the reply is stored locally through putEntity before it is parsed into a
		// CommunityEntry; if the reply has no group, nothing is cached and null is returned.
		if (response != null && response.group != null) {
			putEntity(response.group);
			circle = new CommunityEntry();
			circle.parseCommunity(response.group);
		}
		return circle;
	}
	
	

	@Override
	public Groups createGroup(String schoolGroupId, String communityId, String verify, String id) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", schoolGroupId);
		customHeads.put("community_id", communityId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("verify");
		itemSend.setContenBody(verify);
		params.add(itemSend);
		// The verify decision is sent as a form parameter to the managerUpdate endpoint.
		ServerResponseGroup response = postToCloud(customHeads, CommunityUrl.managerUpdate, params, ServerResponseGroup.class);
		// clear notice
		CommunityNoticeApi noticeApi = ProcessorFactory.getProcessor(CommunityNoticeApi.class);
		// The notice is removed after the post whatever the reply holds, but if postToCloud
		// throws, the removal is skipped and the notice stays.
		noticeApi.removeNotice(id);
		if (response != null) {
			return response.groups;
		}
		return null;
	}

	@Override
	public void addMember(String circleId, CMember member, String status) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", circleId);
		// The status argument travels as the school_group_id header, next to the circle id as
		// community_id.
		customHeads.put("school_group_id", status);
		postToCloud(customHeads, CommunityUrl.memberEnter, member, BaseServerResponse.class);
	}

	@Override
	public void updateGroup(String circleId, String memberUserId, String verify, String id) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", circleId);
		customHeads.put("member_user_id", memberUserId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend = new ParamSendEntity();
		itemSend.setParaName("verify");
		itemSend.setContenBody(verify);
		params.add(itemSend);
		// Same pattern as createGroup: post the verify value for one member, then clear the notice
		// by id, which is skipped if the post throws.
		postToCloud(customHeads, CommunityUrl.memberVerify, params, BaseServerResponse.class);
		CommunityNoticeApi noticeApi = ProcessorFactory.getProcessor(CommunityNoticeApi.class);
		noticeApi.removeNotice(id);
	}

	@Override
	public void quitCommunity(String schoolGroupId, String communityId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", schoolGroupId);
		customHeads.put("community_id", communityId);
		BaseServerResponse response = postToCloud(customHeads, CommunityUrl.managerRemove, null, BaseServerResponse.class);
		// Local cleanup runs only when the reply status equals "0": the community is removed
		// through CommunityMemberApi, and observers of noticeReplyUri are notified.
		if (response != null && TextUtils.equals(response.getStatus(), String.valueOf(0))) {
			CommunityMemberApi communityMemberApi = ProcessorFactory.getProcessor(CommunityMemberApi.class);
			communityMemberApi.removeCommunity(communityId);
			LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.noticeReplyUri, null);
		}
	}

	@Override
	public void saveCircleDetail(CommunityEntry circle) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", circle.id);
		// This postToCloud overload takes an extra null argument; the body is the Community built
		// from the entry.
		CommunityResponse response = postToCloud(customHeads, CommunityUrl.communityUpdate, circle.toCommunity(), null, CommunityResponse.class);
		if (response != null && response.group != null) {
			Community community = response.group;
			// The privilege from the local entry replaces what the reply carried, stored as its
			// string form or null, before the community is cached with putEntity.
			community.privilege = circle.privilege == null ? null : circle.privilege.toString();
			putEntity(community);
		}
	}

	@Override
	public void addTask(String communityId, CommunityTask task, String taskId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		// The task endpoints in this class use the camelCase header names communityId and taskId,
		// unlike the underscore names used elsewhere.
		customHeads.put("communityId", communityId);
		customHeads.put("taskId", taskId);
		postToCloud(customHeads, CommunityUrl.taskAssign, task, BaseServerResponse.class);
	}

	@Override
	public void approveApply(String communityId, String taskId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", communityId);
		// Approval sends community_id and task_id with underscores and no body.
		customHeads.put("task_id", taskId);
		postToCloud(customHeads, CommunityUrl.taskApply, null, BaseServerResponse.class);
	}

	@Override
	public CommunityTask getCommunityTask(String companyId, String groupId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		// companyId is sent as the communityId header and groupId as the taskId header.
		customHeads.put("communityId", companyId);
		customHeads.put("taskId", groupId);
		CommunityResponse response = postToCloud(customHeads, CommunityUrl.taskDetail, null, CommunityResponse.class);
		if (response != null && response.communityTask != null) {
			return response.communityTask;
		}
		return null;
	}

	@Override
	public TaskReceiveListObj getTaskReceiveList(String communityId,String taskId,int offset) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("communityId", communityId);
		customHeads.put("taskId", taskId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// Pages are 500 entries, and integer division turns the offset into a page index: offsets
		// 0 to 499 give 0, 500 gives 1, and 750 also gives 1.
		int index = offset/500;
		ParamSendEntity itemSend = new ParamSendEntity();
		itemSend.setParaName("index");
		itemSend.setContenBody(String.valueOf(index));
		params.add(itemSend);
		itemSend = new ParamSendEntity();
		itemSend.setParaName("limit");
		itemSend.setContenBody(String.valueOf(500));
		params.add(itemSend);
		CommunityResponse response = postToCloud(customHeads, CommunityUrl.taskMembers, params, CommunityResponse.class);
		if (response != null && response.taskReceiveListObj != null) {
			return response.taskReceiveListObj;
		}
		return null;
	}

	@Override
	public void submitComplaint(ComplaintInfo complaintInfo, ArrayList imagePaths) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("communityId", String.valueOf(complaintInfo.communityId));
		// When image paths are given, they are joined into one string that replaces
		// complaintInfo.content. If the join throws, the stack trace is printed, the content keeps
		// its earlier value, and the complaint is still posted.
		if(imagePaths != null && !imagePaths.isEmpty()){
			try {
				complaintInfo.content = ListStringUtil.listToString(imagePaths,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		postToCloud(customHeads, CommunityUrl.complaintCreate, complaintInfo, BaseServerResponse.class);
	}

	@Override
	public ComplaintInfoObj getComplaintInfo(int offset, String communityId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("communityId", communityId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// Page size is 24, so an offset of 48 asks for index 2, and 30 asks for index 1.
		int index = offset/24;
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("index");
		itemSend.setContenBody(String.valueOf(index));
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("limit");
		itemSend.setContenBody(String.valueOf(24));
		params.add(itemSend);
		
		// Complaint lists are parsed as a BannerResponse and read from its objs field.
		BannerResponse banner = queryFromCloud(customHeads, CommunityUrl.complaintList, params, BannerResponse.class);
		if (banner != null && banner.objs != null) {
			return banner.objs;
		}
		return null;
	}

	@Override
	public ComplaintInfo getComplaint(String id,String communityId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("communityId", communityId);
		
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("id");
		itemSend.setContenBody(id);
		params.add(itemSend);
		
		// A single complaint is fetched by its id form parameter and read from the complaintInfo
		// field of a BannerResponse.
		BannerResponse banner = queryFromCloud(customHeads, CommunityUrl.complaintDesc, params, BannerResponse.class);
		if (banner != null && banner.complaintInfo != null) {
			return banner.complaintInfo;
		}
		return null;
	}

	@Override
	public List<RecommendSchool> getRecommendSchools(String circleId, String schoolGroupId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", schoolGroupId);
		
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("limit");
		// Only the first page is ever requested: index 0 with a limit of 24.
		itemSend.setContenBody(String.valueOf(24));
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("index");
		itemSend.setContenBody(String.valueOf(0));
		params.add(itemSend);
		
		StationApplyResponse response = queryFromCloud(customHeads, CommunityUrl.communityStation, params, StationApplyResponse.class);
		if (response != null && response.recSchools != null) {
			// The recommends list is returned as it is, so it can be null even when recSchools is
			// present.
			return response.recSchools.recommends;
		}
		return null;
	}

	@Override
	public void postMessage(String circleId, String memberUserId, int privilege, String schoolGroupId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", circleId);
		customHeads.put("member_user_id", memberUserId);
		// The new privilege is sent as a header, and the request has no body.
		customHeads.put("privilege", String.valueOf(privilege));
		BaseServerResponse response = postToCloud(customHeads, CommunityUrl.memberPrivilege, null, BaseServerResponse.class);
		// Only a reply status of "0" updates the local role, with the same privilege value and the
		// school group id.
		if (response != null && TextUtils.equals(response.getStatus(), String.valueOf(0))) {
			GroupMemberApi groupMemberApi = ProcessorFactory.getProcessor(GroupMemberApi.class);
			groupMemberApi.setMemberRole(privilege, schoolGroupId);
		}
	}

	@Override
	public void kickMember(String circleId, String memberUserId, String schoolGroupId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", circleId);
		customHeads.put("member_user_id", memberUserId);
		BaseServerResponse response = postToCloud(customHeads, CommunityUrl.memberKick, null, BaseServerResponse.class);
		// Only a reply status of "0" removes the member locally, and that removal is keyed by the
		// school group id alone.
		if (response != null && TextUtils.equals(response.getStatus(), String.valueOf(0))) {
			GroupMemberApi groupMemberApi = ProcessorFactory.getProcessor(GroupMemberApi.class);
			groupMemberApi.removeGroupMember(schoolGroupId);
		}
	}

	@Override
	public void sendSpaceMessage(SpaceMessage spaceMessage, String schoolGroupId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("school_group_id", schoolGroupId);
		// The space message is the body posted to the bannerCreate endpoint under the school group
		// header.
		postToCloud(customHeads, CommunityUrl.bannerCreate, spaceMessage, BaseServerResponse.class);
	}

	@Override
	public Void sendReport(String reportId, String communityId, String status, String oldStatus, String schoolGroupId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("communityId", communityId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("id");
		itemSend.setContenBody(reportId);
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("state");
		itemSend.setContenBody(status);
		params.add(itemSend);
		itemSend =new ParamSendEntity();
		itemSend.setParaName("oldState");
		itemSend.setContenBody(oldStatus);
		params.add(itemSend);
		// The new state and the previous state are both sent, as state and oldState, together with
		// the report id.
		postToCloud(customHeads, CommunityUrl.complaintManager, params, BaseServerResponse.class);
		CommunityNoticeApi noticeApi = ProcessorFactory.getProcessor(CommunityNoticeApi.class);
		// The notice is removed by the school group id, not the report id. As elsewhere, this is
		// skipped if the post throws. The Void result is always null.
		noticeApi.removeNotice(schoolGroupId);
		return null;
	}

	@Override
	public String getCircleTitle(String url) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity itemSend =new ParamSendEntity();
		itemSend.setParaName("key");
		// The url goes to the qrcodeInfo endpoint as the key parameter, and the raw response
		// string is returned as the title.
		itemSend.setContenBody(url);
		params.add(itemSend);
		BaseServerResponse response = postToCloud(customHeads, CommunityUrl.qrcodeInfo, params, BaseServerResponse.class);
		if (response != null) {
			return response.response;
		}
		return null;
	}

	@Override
	public void deleteCommunity(String communityId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", communityId);
		// The request goes to the memberQuit endpoint. On status "0", the community is removed
		// locally, and unlike quitCommunity no content URI is notified.
		CommunityResponse response = postToCloud(customHeads, CommunityUrl.memberQuit, null, CommunityResponse.class);
		if (response != null && TextUtils.equals(response.getStatus(), String.valueOf(0))) {
			CommunityMemberApi communityMemberApi = ProcessorFactory.getProcessor(CommunityMemberApi.class);
			communityMemberApi.removeCommunity(communityId);
		}
	}

	@Override
	public void updateStatus(String communityId, int type) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> customHeads = new HashMap<String, String>();
		customHeads.put("user_id", LoochaCookie.getLoochaUserId());
		customHeads.put("community_id", communityId);
		customHeads.put("type", String.valueOf(type));
		// The type is sent as a header; the reply is kept in a local variable, and nothing is read
		// from it.
		CommunityResponse response = postToCloud(customHeads, CommunityUrl.memberSetType, null, CommunityResponse.class);
	}
}
