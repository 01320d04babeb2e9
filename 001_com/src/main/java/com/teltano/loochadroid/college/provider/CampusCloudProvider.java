/*
 * Serves the campus data set through ContentResolver URIs by mapping numeric match codes to query
 * and update handlers. Most query codes return a cursor from a processor singleton, and a few
 * query SQLite tables directly with the caller's projection and selection. Update codes fetch or
 * sync data through a processor and return its count. Arguments arrive positionally in
 * selectionArgs, each code reading its own fixed indexes. Codes that are not registered, or are
 * registered but not handled by the called method, go to the superclass.
 */
package com.teltano.loochadroid.college.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.NoticeProvider;
import com.teltano.loochadroid.provider.processor.AppInfoProcessor;
import com.teltano.loochadroid.provider.processor.CampusActivityProcessor;
import com.teltano.loochadroid.provider.processor.CampusInformationProcessor;
import com.teltano.loochadroid.provider.processor.CityProcessor;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.provider.processor.DepartmentProcessor;
import com.teltano.loochadroid.provider.processor.GiftTypeProcessor;
import com.teltano.loochadroid.provider.processor.GoodsProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.JobNewsProcessor;
import com.teltano.loochadroid.provider.processor.PraiseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProfileChangeProcessor;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.provider.processor.PropsProcessor;
import com.teltano.loochadroid.provider.processor.ProvinceProcessor;
import com.teltano.loochadroid.provider.processor.RankProcessor;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.provider.processor.SchoolLocalProcessor;
import com.teltano.loochadroid.provider.processor.SchoolProcessor;
import com.teltano.loochadroid.provider.processor.WorksProcessor;
import com.teltano.loochadroid.provider.processor.video.ChannelProcessor;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * Maps URIs registered in addUris to processor calls. Any URI this matcher does not know
 * falls through to NoticeProvider.
 */
public class CampusCloudProvider extends NoticeProvider {

	/**
	 * Starts with NO_MATCH, so a URI not added in addUris matches as -1 and reaches the default
	 * branch.
	 */
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		// Each case sets cursor and breaks to the shared notification step; only the default
		// returns early.
		switch (uriMatcher.match(uri)) {
		// Passes projection, selection, selectionArgs and sortOrder straight to SQLite on the
		// "_groups" table, so the caller's selection must fit that table.
		case 2301: {
			// 群组查询(加入或创建的群组)
			cursor = DatabaseHelper2.getInstance().getReadableDatabase().query("_groups", projection, selection, selectionArgs, null, null, sortOrder);
		}
			break;
		// Needs at least six selectionArgs: index 1 request type, 3 group id, 5 location. Indexes
		// 0, 2 and 4 are not read.
		case 2303: {
			// 群组精确查询
			String reqType = selectionArgs[1];
			String groupId = selectionArgs[3];
			String mearbyLngLat = selectionArgs[5];
			boolean isOnlyMember = true;
			// Only-member mode defaults to true and only the exact string "false" at index 6 turns
			// it off; "FALSE" or a missing arg leaves it true.
			if(selectionArgs.length > 6) {
				String strIsOnlyMember = selectionArgs[6];
				if(!StringUtils.isEmpty(strIsOnlyMember) &&
						"false".equals(strIsOnlyMember)){
					isOnlyMember = false;
				}
			}
			// A non-empty group id selects that group; otherwise the nearby search uses the
			// location at index 5.
			if (!StringUtils.isEmpty(groupId)) {
				// 查询指定ID群。
				cursor = GroupProcessor.getInstance().queryGroupById(getContext(), reqType, groupId, isOnlyMember);
			} else {
				// 查询附近群。
				cursor = GroupProcessor.getInstance().queryNearbyGroups(getContext(), reqType, mearbyLngLat, isOnlyMember);
			}
		}
			break;
		// The logged-in user's id is passed alongside the user name taken from index 0.
		case 2313: {
			// 活动群组(友情群)查询
			String groupId = AccountManager.getUserId();
			String userName = selectionArgs[0];
			cursor = ProfileChangeProcessor.getInstance().queryJoinedGroups(userName, groupId);
		}
			break;
		// Takes no selectionArgs; both the user name and id come from AccountManager.
		case 2314: {
			// 创建班群查询
			String userId = AccountManager.getUserId();
			cursor = ProfileChangeProcessor.getInstance().queryCreatedGroups(AccountManager.getUserName(), userId);
		}
			break;
		case 2332:{
			// Index 2 holds the group id and index 3 is passed through unchanged to queryMembers.
			String groupId = selectionArgs[2];
			cursor = ProcessorFactory.getProcessor(GroupMemberProcessor.class).queryMembers(groupId, selectionArgs[3]);
		}
			break;
		// Null or empty selectionArgs fall back to request type "false" instead of failing on
		// index 0.
		case 3101: {
			// 省份列表查询
			String reqType = (selectionArgs != null && selectionArgs.length > 0)?selectionArgs[0]:"false";
			cursor = ProvinceProcessor.getInstance().queryProvinces(getContext(),reqType);
		}
			break;
		// Needs four args in order: request type, province id, search key, page.
		case 3103: {
			// 学校列表查询
			String reqType = selectionArgs[0];
			String provinceid = selectionArgs[1];
			String searchKey = selectionArgs[2];
			String page = selectionArgs[3];
			cursor = SchoolProcessor.getInstance().querySchools(getContext(), reqType, provinceid, searchKey, page);
		}
			break;
		case 3105: {
			// 院系或实验楼列表查询
			String schoolid = selectionArgs[0];
			cursor = DepartmentProcessor.getInstance().queryDepartments(getContext(), schoolid);
		}
			break;
		case 3109: {
			String requestType = selectionArgs[0];
			// The only-member string defaults to "false" here, unlike code 2303 whose flag
			// defaults to true.
			String strIsOnlyMember = selectionArgs.length > 1 ? selectionArgs[1] : "false";
			cursor = CityProcessor.getInstance().queryCitiesByProvince(getContext(), requestType,strIsOnlyMember);
		}
			break;
		// Only index 3 is read, so at least four args are needed.
		case 3120: {
			// 学校区域地理位置查询
			String schoolCode = selectionArgs[3];
			cursor = SchoolLocalProcessor.getInstance().search(schoolCode);
		}
			break;
		case 3200: {
			// 学生个人信息查询
			String requestType = selectionArgs[0];
			// Only index 0 reaches the processor.
			if(selectionArgs.length > 2) {
				String strIsOnlyMember = selectionArgs[2];
				boolean isOnlyMember = Boolean.valueOf(strIsOnlyMember);
			}
			cursor = ProfileProcessor.getInstance().queryStudentProfile(getContext(), requestType);
		}
			break;
		case 3450: {
			//3450 参与人列表查询
			String aID = selectionArgs[1];
			cursor = CompeteUserProcessor.getInstance().queryParticipants(getContext(), aID);
		}
			break;
		case 3452: {
			//3452 特殊活动参与人列表查询
			String aID = selectionArgs[0];
			// The score flag at index 1 is optional and defaults to an empty string.
			String addScore = selectionArgs.length > 1 ? selectionArgs[1] :"";
			cursor = CompeteUserProcessor.getInstance().queryParticipantsByPinyin(getContext(),aID,addScore);
		}
			break;
		case 84011: {// activities field: page, order, query type, group
			// Reads indexes 1 to 3; index 0 is ignored here, while update code 84012 passes all
			// four.
			cursor = CampusActivityProcessor.getInstance().queryActivities(selectionArgs[1], selectionArgs[2], selectionArgs[3]);
		}
			break;
		case 84014:{
			// Codes 84014, 84015 and 84016 query one result table each directly, with the caller's
			// full query parameters.
			cursor = DatabaseHelper.getInstance().getReadableDatabase().query("_activity_result_message", projection, selection, selectionArgs, null, null, sortOrder);
		};break;
		case 84015:{
			cursor = DatabaseHelper.getInstance().getReadableDatabase().query("_activity_result_member", projection, selection, selectionArgs, null, null, sortOrder);
		};break;
		case 84016:{
			cursor = DatabaseHelper.getInstance().getReadableDatabase().query("_activity_result_player", projection, selection, selectionArgs, null, null, sortOrder);
		};break;
		case 83001: {// 校园信息查询
			String schoolId = selectionArgs[2];
			String userId = selectionArgs[3];
			// Joins school id (index 2) and user id (index 3) with an underscore; "12" and "34"
			// give the key "12_34".
			cursor = CampusInformationProcessor.getInstance().queryInformation(getContext(),schoolId+"_"+userId);
		}
		break;

		// Titles and props share one handler; the type at index 1 tells them apart.
		case 3460:
		case 3462: {// 荣誉称号及道具查询
			String type = selectionArgs[1];
			cursor = PropsProcessor.getInstance().queryTitlesOrProps(getContext(), type);
		}
			break;
		case 3464: {// 礼物查询
			// The gift type is optional: fewer than four args passes null.
			String type = selectionArgs.length > 3 ? selectionArgs[3] : null;
			cursor = PropsProcessor.getInstance().queryGifts(getContext(), type);
		}
			break;
		case 3466:{ // 荣耀称号推荐
			String strNumber = selectionArgs[0];
			cursor = PropsProcessor.getInstance().queryRecommendedTitles(getContext(), strNumber);
		}
			break;
		case 3468:{ // 道具推荐
			String strNumber = selectionArgs[0];
			cursor = PropsProcessor.getInstance().queryRecommendedProps(getContext(), strNumber);
		}
			break;
		case 3470:{ // 礼物推荐
			// Gift recommendations read the count from index 1, while title and prop
			// recommendations read index 0.
			String strNumber = selectionArgs[1];
			cursor = PropsProcessor.getInstance().queryRecommendedGifts(getContext(), strNumber);
		}
			break;
		case 3472: {
			String type = selectionArgs[0];
			// Uses the application context rather than the provider's context.
			cursor = GiftTypeProcessor.getInstance().queryGiftTypes(AppContext.getInstance(), type);
		}
			break;
		case 3480: {
			String search = selectionArgs[1];
			// Exactly two args means a goods search; any longer array is a purchase-request search
			// with extra info at index 2. Fewer than two fails at index 1.
			if (selectionArgs.length == 2) {
				//搜索资料。
				cursor = GoodsProcessor.getInstance().queryGoods(getContext(), search);
			} else {
				//搜索求购
				String info = selectionArgs[2];
				cursor = GoodsProcessor.getInstance().queryPurchaseRequests(getContext(), search, info);
			}
		}
			break;
		case 82004:{//作品圈
			String userId = selectionArgs[2];
			cursor =  WorksProcessor.getInstance().queryWorks(getContext(), userId);
		};break;
		case 90011:{ //琅琊榜推荐
			String mNumber = selectionArgs[0];
			int number = 0;
			try{
				// A count that is missing or not numeric leaves number at 0 instead of failing the
				// query.
				number = Integer.parseInt(mNumber);
			}catch(NumberFormatException e){
			}
			String type = selectionArgs[1];
			cursor = RecommendProcessor.getInstance().queryFriendRecommends(getContext(),type,number);
		}break;
		case 90012:{ //推荐人
			String mShareCode = selectionArgs[0];
			cursor =  InviteProcessor.getInstance().queryContacts(getContext(),mShareCode);
		};break;
		case 90014:{//邀请有奖状态
			String mShareCode = selectionArgs[0];
			cursor =  InviteProcessor.getInstance().queryInviteReward(mShareCode);
		};break;
		case 9020:{
			String tableId = selectionArgs[3];
			String userId = selectionArgs[2];
			// The praised flag at index 5 is optional and null when the array is shorter than six.
			String isPraised = selectionArgs.length>5?selectionArgs[5]:null;
			cursor =  PraiseProcessor.getInstance().queryPraisedActivities(getContext(), tableId, userId, isPraised);
		}break;
		case 9120:{//排行榜
			// Unlike 90011 there is no fallback, so index 2 must be numeric.
			int invitedLevel = Integer.parseInt(selectionArgs[2]);
			cursor = RankProcessor.getInstance().queryRankTypes(getContext(),invitedLevel);
		}break;
		case 81001:{// campus jobs: city keyword
			// Only the city keyword at index 1 is read.
			cursor = JobNewsProcessor.getInstance().queryJobs(selectionArgs[1]);
		}break;
		case 5107:{// the user's videos
			cursor = ChannelProcessor.getInstance().queryMyVideos();
		}break;
		case 6310:{//应用版本更新查询
			String packageName = selectionArgs[1];
			cursor = AppInfoProcessor.getInstance().queryAppInfo(getContext(),packageName);
		}break;
		case 90101:{//三方绑定推荐
			String socialType = selectionArgs[0];
			String page = selectionArgs[1];
			// "10" at index 2 selects the primary recommendations and any other value selects the
			// secondary ones; the page comes from index 1.
			if("10".equals(selectionArgs[2])){
				cursor = RecommendProcessor.getInstance().queryPrimaryBindRecommends(getContext(),page);
			}else{
				cursor = RecommendProcessor.getInstance().querySecondaryBindRecommends(getContext(),page);
			}
		}break;
		default: {
			// Returns the superclass cursor directly, without the notification step below.
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		}
		// Registering the URI lets observers of this URI re-query when it is notified; a null
		// cursor skips the step and is returned as null.
		if (cursor != null)
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		// Stays 0 for any case that returns early or whose arguments it rejects.
		int num = 0;
		switch (uriMatcher.match(uri)) {
		// Needs request type, request date and a groups string at indexes 0 to 2.
		case 2309: {
			// 群：推荐群【联系推荐，共同兴趣】修改
			String requestType = selectionArgs[0];
			String requstDate = selectionArgs[1];
			String groups = selectionArgs[2];
			num = GroupProcessor.getInstance().updateGroups(getContext(), requestType, requstDate, groups);
		}
			break;
		// Takes no args.
		case 3102: {
			// 省份列表修改
			num = ProvinceProcessor.getInstance().syncProvinces(getContext());
		}
			break;
		case 3104: {
			// 学校列表修改
			String reqType = selectionArgs[0];
			String provinceid = selectionArgs[1];
			String page = selectionArgs[2];
			num = SchoolProcessor.getInstance().fetchSchools(getContext(), reqType, provinceid, page);
		}
			break;
		case 3106: {
			// 院系或实验楼列表修改
			String schoolid = selectionArgs[0];
			num = DepartmentProcessor.getInstance().syncDepartments(getContext(), schoolid);
		}
			break;
		case 3110: {
			String requestType = selectionArgs[0];
			num = CityProcessor.getInstance().fetchCitiesByProvince(getContext(), requestType);
		}
			break;
		case 3121: {
			// 学校区域地理位置修改
			num = SchoolLocalProcessor.getInstance().sync();
		}
			break;
		case 3201: {
			// 学生个人信息修改
			String requestType = selectionArgs[0];
			String strIsOnlyMember = selectionArgs[1];
			// Boolean.valueOf is true only for "true", ignoring case; any other value at index 1
			// gives false.
			boolean isOnlyMember = Boolean.valueOf(strIsOnlyMember);
			num = ProfileProcessor.getInstance().updateStudentProfile(requestType, isOnlyMember, true);
		}
			break;
		case 3451: {
			//3451 参与人状态修改
			String status = selectionArgs[0];
			String qrCode = selectionArgs[1];
			// Status comes first in selectionArgs but is passed after the QR code.
			num = CompeteUserProcessor.getInstance().syncUsers(qrCode,status);
		}
			break;	case 3453: {
			//3453 特殊活动参与人状态修改
			String qrCode = selectionArgs[0];
			// Only the QR code at index 0 is used.
			num = CompeteUserProcessor.getInstance().refreshParticipants(qrCode);
		}
			break;
		case 83011: {
			//校园消息更新
			String cMTableId = selectionArgs[0];
			String status = selectionArgs[1];
			String schoolId = selectionArgs[2];
			String userId = selectionArgs[3];
			// The status string becomes a boolean through parseBoolean, so only "true", ignoring
			// case, counts.
			num = CampusInformationProcessor.getInstance().updateInformation(getContext(),schoolId,userId,cMTableId,Boolean.parseBoolean(status));
		}
			break;
		case 90102: {//绑定推荐更新
			String socialType = selectionArgs[0];
			String number = selectionArgs[1];
			// Same "10" switch as query code 90101: index 0 social type, index 1 number.
			if("10".equals(selectionArgs[2])){
				num = RecommendProcessor.getInstance().updatePrimaryBindRecommends(socialType,number);
			}else{
				num = RecommendProcessor.getInstance().updateSecondaryBindRecommends(socialType,number);
			}
		}
		break;
		case 84012: {// activities field update: page, order, query type, group
			// Passes all four args, indexes 0 to 3, unlike query code 84011.
			num = CampusActivityProcessor.getInstance().updateActivities(selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3]);
		}
			break;
		case 81011:{// campus jobs update: refresh flag, city keyword, start index
			// A refresh flag of "0" at index 0 becomes true; index 1 is the city keyword and index
			// 2 the start index.
			num = JobNewsProcessor.getInstance().updateJobs(selectionArgs[1], selectionArgs[2], "0".equals(selectionArgs[0]));
		}break;
		case 5108:{// the user's videos update
			num = ChannelProcessor.getInstance().updateMyVideos();
		}break;
		case 90013:{//邀请有奖状态
			num =  InviteProcessor.getInstance().updateContacts();
		}break;
		case 90015:{//徒弟奖状态
			num =  InviteProcessor.getInstance().updateInviteReward(getContext());
		}break;
		case 9021:{// 点赞状态修改
			String userId = selectionArgs[0];
			// Needs five args; index 1 must be numeric for parseInt.
			int isPraised = Integer.parseInt(selectionArgs[1]);
			String tableId = selectionArgs[2];
			String praiseCount = selectionArgs[3];
			String type = selectionArgs[4];
			// The value at index 3 either names an apply or contestant category, which is passed
			// on with the type at index 4, or is a praise count for the general update.
			if("activity_normal_apply".equals(praiseCount) || "activity_normal_contestant".equals(praiseCount)){
				num = PraiseProcessor.getInstance().updateApplyPraiseState(getContext(), praiseCount, userId, type, tableId);
			}else{
				num = PraiseProcessor.getInstance().updatePraiseState(getContext(), praiseCount, tableId, isPraised);
			}
		}break;
		case 6311:{//应用版本更新查询
			String packageName = selectionArgs[0];
			// The two trailing arguments are always null here.
			num = AppInfoProcessor.getInstance().updateAppInfo(getContext(),packageName,null,null);
		}break;
		// 征青首日达人
		case 3461: {
			String status = selectionArgs[0];
			// Only the exact lowercase "true" at index 2 enables only-member mode.
			boolean isOnlyMember = String.valueOf(true).equals(selectionArgs[2]);
			num = PropsProcessor.getInstance().updateTitles(getContext(), status, isOnlyMember);
		}
			break;
		case 3463: {
			// 礼物达人
			String status = selectionArgs[0];
			boolean isOnlyMember = String.valueOf(true).equals(selectionArgs[2]);
			num = PropsProcessor.getInstance().updateProps(getContext(), status, isOnlyMember);
		}
			break;
		case 3465: {
			// Fewer than four args skips the update and leaves num at 0.
			if (selectionArgs.length > 3) {
				String status = selectionArgs[0];
				boolean isOnlyMember = String.valueOf(true).equals(selectionArgs[2]);
				String packetId = selectionArgs[3];
				num = PropsProcessor.getInstance().updateGifts(getContext(), status, packetId, isOnlyMember);
			}
			break;
		}
		case 3467:{
			num = PropsProcessor.getInstance().updateRecommendedTitles(getContext());
		}
			break;
		case 3469:{
			num = PropsProcessor.getInstance().updateRecommendedProps(getContext());
		}
			break;
		case 3471:{
			num = PropsProcessor.getInstance().updateRecommendedGifts(getContext());
		}
			break;
		case 3473: {
			// Like query code 3472, uses the application context.
			num = GiftTypeProcessor.getInstance().updateGiftTypes(AppContext.getInstance());
			break;
		}
		case 3481: {
			// Any exception, such as a missing arg, is printed and the count stays 0.
			try {
				String groupId = selectionArgs[0];
				String status = selectionArgs[1];
				num = GoodsProcessor.getInstance().updateGoods(getContext(), groupId, status);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			// Unhandled codes, including codes registered here that only query handles, go to the
			// superclass update.
			num = super.update(uri, values, where, selectionArgs);
			break;
		}
		return num;
	}

	@Override
	protected void addUris() {
		// super.addUris runs before this class adds its own entries.
		super.addUris();
		// Each entry pairs a path under the shared authority with a code that must have a case in
		// query or update to be served here.
		uriMatcher.addURI(authority, "groups", 2301);
		uriMatcher.addURI(authority, "group/search", 2303);//群：查询群【精确查询:指定ID群， email:联系推荐，keywords:共同兴趣】
		uriMatcher.addURI(authority, "group/other/u", 2309);//群：推荐群【联系推荐，共同兴趣】修改

		uriMatcher.addURI(authority, "groups/joined", 2313);//加入{活动，友情}群组
		uriMatcher.addURI(authority, "groups/create", 2314);//创建班群[转成群]

		uriMatcher.addURI(authority, "school/local/q", 3120);//	学校区域地理位置查询
		uriMatcher.addURI(authority, "school/local/u", 3121);//	学校区域地理位置更新
		uriMatcher.addURI(authority, "school/q", 3103);//列表查询
		uriMatcher.addURI(authority, "school/u", 3104);//列表更新

		uriMatcher.addURI(authority, "faculty/query", 3105);//院系或实验楼列表查询
		uriMatcher.addURI(authority, "faculty/u", 3106);//院系或实验楼列表更新

		uriMatcher.addURI(authority, "province/q", 3101);//省份列表查询
		uriMatcher.addURI(authority, "province/u", 3102);//省份列表更新

		uriMatcher.addURI(authority, "city/q", 3109);//城市列表查询
		uriMatcher.addURI(authority, "city/u", 3110);//城市列表更新

		uriMatcher.addURI(authority, "profile/student/query", 3200);//学生个人信息查询
		uriMatcher.addURI(authority, "profile/student/u", 3201);//学生个人信息更新

		uriMatcher.addURI(authority, "activities/proposer", 82004);//作品作品圈
		uriMatcher.addURI(authority, "participants/q", 3450);//3450 活动参与人列表查询
		uriMatcher.addURI(authority, "participants/u", 3451);//3451 活动参与人用户状态修改
		uriMatcher.addURI(authority, "special/participants/q", 3452);//3452 特殊活动参与人列表查询
		uriMatcher.addURI(authority, "special/participants/u", 3453);//3453 特殊活动参与人列表修改

		uriMatcher.addURI(authority, "campus/information/q", 83001);//	校园信息查询
		uriMatcher.addURI(authority, "campus/information/u", 83011);//	校园信息更新

		uriMatcher.addURI(authority, "campus/goods/q", 3480);//	校园交易查询
		uriMatcher.addURI(authority, "campus/goods/u", 3481);//	校园交易信息更新

		/** 征青道具 */
		uriMatcher.addURI(authority, "campus/honorary/title/q", 3460);
		uriMatcher.addURI(authority, "campus/honorary/title/u", 3461);
		uriMatcher.addURI(authority, "campus/honorary/title/recommend/q", 3466);
		uriMatcher.addURI(authority, "campus/honorary/title/recommend/u", 3467);

		uriMatcher.addURI(authority, "campus/props/q", 3462);
		uriMatcher.addURI(authority, "campus/props/u", 3463);
		uriMatcher.addURI(authority, "campus/props/recommend/q", 3468);
		uriMatcher.addURI(authority, "campus/props/recommend/u", 3469);

		uriMatcher.addURI(authority, "campus/gift/q", 3464);
		uriMatcher.addURI(authority, "campus/gift/u", 3465);
		uriMatcher.addURI(authority, "campus/gift/recommend/q", 3470);
		uriMatcher.addURI(authority, "campus/gift/recommend/u", 3471);
		uriMatcher.addURI(authority, "campus/gift/type/q", 3472);
		uriMatcher.addURI(authority, "campus/gift/type/u", 3473);

		uriMatcher.addURI(authority, "campus/friend/recommend/q", 90011);//邀请好友
		uriMatcher.addURI(authority, "campus/praised/activity/q", 9020);//点赞活动列表
		uriMatcher.addURI(authority, "campus/praised/activity/u", 9021);//点赞活动列表更新
		uriMatcher.addURI(authority, "campus/rank/type/q", 9120);//排行榜
		uriMatcher.addURI(authority, "jobs/q", 81001);// campus jobs
		uriMatcher.addURI(authority, "jobs/u", 81011);// campus jobs update
		uriMatcher.addURI(authority, "my/videos/q", 5107);// the user's videos
		uriMatcher.addURI(authority, "my/videos/u", 5108);// the user's videos update
		uriMatcher.addURI(authority, "campus/contact/q", 90012);//邀请人查询
		uriMatcher.addURI(authority, "campus/contact/u", 90013);//邀请人更新
		uriMatcher.addURI(authority, "campus/invite/reward/q", 90014);//邀请有奖查询
		uriMatcher.addURI(authority, "campus/invite/reward/u", 90015);//邀请有奖更新

		uriMatcher.addURI(authority, "campus/appinfo/q", 6310);
		uriMatcher.addURI(authority, "campus/appinfo/u", 6311);
		uriMatcher.addURI(authority, "campus/bind/recommend/q", 90101);
		uriMatcher.addURI(authority, "campus/bind/recommend/u", 90102);
		uriMatcher.addURI(authority, "campus/activity/q", 84011);// activities field
		uriMatcher.addURI(authority, "campus/activity/u", 84012);// activities field update
		uriMatcher.addURI(authority, "campus/result/message/q", 84014);
		uriMatcher.addURI(authority, "campus/result/member/q", 84015);
		uriMatcher.addURI(authority, "campus/result/player/q", 84016);
		// The member query behind code 2332 uses a separate "new/" path.
		uriMatcher.addURI(authority,"new/group/member/q",2332);
	}

}
