/*
 * Holds one friend entry's id, avatar, name and user id; Jackson skips unknown JSON fields when
 * binding it, and it is Serializable.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoverFriend implements Serializable {

	public static final long serialVersionUID = 5889944273593624550L;

	public String id;
	public String avatar;
	public String name;
	public String userId;
}
