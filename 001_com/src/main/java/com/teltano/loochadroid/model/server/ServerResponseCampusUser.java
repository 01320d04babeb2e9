/*
 * Server response for user queries that adds user lists, space, visitor, ranking, recommendation,
 * complaint, setting and telecom sections to BaseServerResponse.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AuthUserInfos;
import com.teltano.loochadroid.model.server.campus.CompeteUsers;
import com.teltano.loochadroid.model.server.campus.ComplainTypes;
import com.teltano.loochadroid.model.server.campus.LoginOrderUsers;
import com.teltano.loochadroid.model.server.campus.MessageRanks;
import com.teltano.loochadroid.model.server.campus.RecommendStudents;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserInfoes;
import com.teltano.loochadroid.model.server.campus.UserSettingInfo;
import com.teltano.loochadroid.model.server.campus.UserVoteInfoes;
import com.teltano.loochadroid.model.server.campus.Visitors;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 用户相关的响应
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCampusUser extends BaseServerResponse {
	
	public static final long serialVersionUID = -5023670434631731369L;
	
	/**
	 * Each public field is bound to the JSON key of the same name, so renaming a field changes the
	 * key it reads. Keys not declared here are skipped. A section missing from the reply stays
	 * null and must be checked before use.
	 */
	public String id;
	public UserInfoes users;

	public SpaceInfo spaceInfo;
	public Visitors visitors;  // 访客
    public LoginOrderUsers loginOrderUsers;
	public CompeteUsers competeUsers; //竞赛用户
	public RecommendStudents recommends;
	public UserVoteInfoes userVoteInfoes; // 投票用户
	public MessageRanks messageRanks;
	public StudentRealtimeInfo studentRealtimeInfo;
	public RecommendUsers recommendUsers;
	public ComplainTypes complainTypes;
	public Student student;
	public AuthUserInfos authUserInfos;
	public PointDouble pointDouble;
	public UserSettingInfo userSettingInfo;

	public TelecomInfo telecomInfo;
}
