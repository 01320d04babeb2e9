package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityUserInfoes;
import com.teltano.loochadroid.model.server.campus.AdvertInfoes;
import com.teltano.loochadroid.model.server.campus.AppInfos;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The campus activity answers: activities and their live counts, members, relations, adverts and
 * rewards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCampusActivity extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ActivityNewInfoes activityNewInfoes;
	public ActivityRealtimeInfo realtimeInfo;
	public ActivityUserInfoes users;
	public Relations relations;
	public Relation relation;
	public AdvertInfoes advertInfoes;
	public AppInfos appInfos;
	public TelecomAdverts telecomAdverts;
	public ScissorsInfo scissorsInfo;
	public Reward reward;

	/**
	 * The telecom adverts with the server time they were set (time) and until when they show (out).
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TelecomAdverts implements Serializable {
		private static final long serialVersionUID = 1L;

		public List<TelecomPwdAdvertInfo> adverts;
		public long time;
		public long out;
	}
}
