/*
 * Holds one campus-related server reply as parsed by Jackson. Each public field is filled from the
 * JSON key of the same name, so a reply carries whichever school, student, menu, relation, advert,
 * message, type, nearby-user, blocked-user and app-info sections it contains, and the others stay
 * null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AccostBlockUsers;
import com.teltano.loochadroid.model.server.campus.AppInfos;
import com.teltano.loochadroid.model.server.campus.CampusStudent;
import com.teltano.loochadroid.model.server.campus.HomeMenus;
import com.teltano.loochadroid.model.server.campus.HotAdvertList;
import com.teltano.loochadroid.model.server.campus.SchoolInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keys with no matching field are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusServerResponse extends BaseServerResponse {
	public static final long serialVersionUID = -6327665970175210240L;
	public SchoolInfo schoolInfo;
	public CampusStudent campusStudent;
	public HomeMenus menus;// 菜单列表

	public Relation relation;
	public Relations relations;
	public HotAdvertList hotAdvertList;
	public WordMessage wordMessage;

	public GTypes gtypes;
	public UsersNearBy usersNearBy;
	public AccostBlockUsers accostBlockUsers;
	public AppInfos appInfos;
}
