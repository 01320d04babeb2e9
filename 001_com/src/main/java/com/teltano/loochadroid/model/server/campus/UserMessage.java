/*
 * Extends the nearby-user record with a title, room id, cover, state and user number; the boxed
 * fields stay null until set.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.UserNearBy;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMessage extends UserNearBy {

	public String title;

	public Long roomId;

	public String cover;

	public Integer state;

	public String userNum;

}
