/*
 * Content URIs for school, faculty, province, city, participant, ranking, praise, contact,
 * invitation and top-ten data, all built on the authority inherited from BaseUris. Most paths end
 * in q for the constants named as queries or u for those named as updates; faculty/query and
 * telecom/rank/work break that pattern. Each URI is parsed once when the class loads.
 */
package com.teltano.loochadroid.provider;

import android.net.Uri;

public class CampusUris extends BaseUris {
	/**
	 * These two school paths differ only by the extra local segment.
	 */
	public static final Uri schoolLocalQueryUri = Uri.parse("content://"+authority+ "/school/local/q");
	public static final Uri schoolQueryUri = Uri.parse("content://"+authority+ "/school/q");
	public static final Uri schoolUpdateUri = Uri.parse("content://"+authority+ "/school/u");
	
	/**
	 * The faculty query path spells out query rather than q, so only the exact faculty/query path
	 * corresponds to it.
	 */
	public static final Uri facultyQueryUri = Uri.parse("content://"+authority+ "/faculty/query");
	public static final Uri facultyUpdateUri = Uri.parse("content://"+authority+ "/faculty/u");

	/**
	 * Province and city each have a q path and a u path.
	 */
	public static final Uri provinceQueryUri = Uri.parse("content://"+authority+ "/province/q");
	public static final Uri provinceUpdateUri = Uri.parse("content://"+authority+ "/province/u");
	public static final Uri cityQueryUri = Uri.parse("content://"+authority+ "/city/q");
	public static final Uri cityUpdateUri = Uri.parse("content://"+authority+ "/city/u");
	
	/**
	 * Participants and special participants each pair a query with an update path;
	 * campus/rank/type/q has no update path here.
	 */
	public static final Uri participantsQueryUri = Uri.parse("content://"+authority+ "/participants/q");
	public static final Uri participantsUpdateUri = Uri.parse("content://"+authority+ "/participants/u");
	public static final Uri campusRankTypeQuery = Uri.parse("content://"+authority+ "/campus/rank/type/q");
	
	public static final Uri specialParticipantsQueryUri = Uri.parse("content://"+authority+ "/special/participants/q");
	public static final Uri specialParticipantsUpdateUri = Uri.parse("content://"+authority+ "/special/participants/u");
	
	/**
	 * Praise, campus user and contact paths share the campus/ prefix.
	 */
	public static final Uri praisedQueryUri = Uri.parse("content://"+authority+ "/campus/praised/q");
	public static final Uri praisedActivityQueryUri = Uri.parse("content://"+authority+ "/campus/praised/activity/q");
	public static final Uri campusUsersUri = Uri.parse("content://"+authority+ "/campus/users/q");
	public static final Uri contactQueryUri = Uri.parse("content://"+authority+ "/campus/contact/q");
	public static final Uri contactUpdateUri = Uri.parse("content://"+authority+ "/campus/contact/u");
	
	/**
	 * Invite reward has query and update paths; result/player has only a query path here.
	 */
	public static final Uri inviteRewardQueryUri = Uri.parse("content://"+authority+ "/campus/invite/reward/q");
	public static final Uri inviteRewardUpdateUri = Uri.parse("content://"+authority+ "/campus/invite/reward/u");
	public static final Uri resultPlayerQueryUri = Uri.parse("content://"+authority+ "/campus/result/player/q");
	
	/**
	 * The new group member query sits outside the campus/ prefix.
	 */
	public static final Uri newGroupMemberQueryUri = Uri.parse("content://"+authority+ "/new/group/member/q");
	
	/**
	 * Every top-ten path here ends in u and sits under topten/, with no matching query path in
	 * this class; toptenContentUri in BaseUris is also a u path.
	 */
	public static final Uri toptenZoneUpdateUri = Uri.parse("content://"+authority+ "/topten/zone/u");
	public static final Uri toptenZoneAreaUpdateUri = Uri.parse("content://"+authority+ "/topten/zone/area/u");
	public static final Uri toptenHomeUpdateUri = Uri.parse("content://"+authority+ "/topten/home/u");
	public static final Uri toptenVoteUpdateUri = Uri.parse("content://"+authority+ "/topten/vote/u");
	public static final Uri toptenSearchUpdateUri = Uri.parse("content://"+authority+ "/topten/search/u");
	public static final Uri toptenPopListUpdateUri = Uri.parse("content://"+authority+ "/topten/pop/list/u");
	public static final Uri toptenNewListUpdateUri = Uri.parse("content://"+authority+ "/topten/new/list/u");
	public static final Uri toptenFansListUpdateUri = Uri.parse("content://"+authority+ "/topten/fans/list/u");
	public static final Uri toptenDetailUpdateUri = Uri.parse("content://"+authority+ "/topten/detail/u");
	public static final Uri toptenGiftUpdateUri = Uri.parse("content://"+authority+ "/topten/gift/u");
	public static final Uri toptenFansUpdateUri = Uri.parse("content://"+authority+ "/topten/fans/u");
	
	/**
	 * Update paths for learnpa uploads and group tags.
	 */
	public static final Uri learnpaUploadUpdateUri = Uri.parse("content://"+authority+ "/learnpa/upload/u");
	public static final Uri groupTagUpdateUri = Uri.parse("content://"+authority+ "/group/tag/u");
	//电信排位
	public static final Uri telecomRankWorkUri = Uri.parse("content://"+authority+ "/telecom/rank/work");
}
