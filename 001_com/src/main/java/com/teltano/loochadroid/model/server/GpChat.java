/*
 * Jackson model of one chat message between the user and another person, with avatars, read and
 * direction strings, an attachment and local time.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GpChat extends BaseServerEntity {
	
	public String userId;
	public String otherId;
	public String uAvatar;
	public String otherAvatar;
	public String otherName;
	public String read;
	public String direction;
	public String time;
	public MAttach attach;
	public Integer retreat;
    @Deprecated
	public String msgType;
	public String local_time;

	/**
	 * Defaults to 0 when the JSON leaves it out.
	 */
	public int status = 0;
}
