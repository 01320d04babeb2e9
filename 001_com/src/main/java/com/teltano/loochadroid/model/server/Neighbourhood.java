/*
 * A Serializable, JSON-bound pair of a bumpInfo string and a User, with a toString that shows both
 * for logging.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Neighbourhood implements Serializable {
	private String bumpInfo;
	private User user;

	/**
	 * @param bumpInfo
	 *            the bumpInfo to set
	 */
	public void setBumpInfo(String bumpInfo) {
		this.bumpInfo = bumpInfo;
	}

	/**
	 * @return the bumpInfo
	 */
	public String getBumpInfo() {
		return bumpInfo;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	/**
	 * The user part uses User's own toString, and string concatenation prints null for either
	 * field when it is unset.
	 */
	public String toString() {
		String info = "";
		info += "bumpInfo=" + bumpInfo + ";";
		info += "user id = " + user;
		return info;
	}

}
