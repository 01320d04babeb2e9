package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.ConvertUtil;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A community is a group with a join question and tasks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Community extends Group {
	private static final long serialVersionUID = 1L;

	public String verifyQuestion;
	public String allTask;
	public String finishTask;
	public String school_group_id;
	public String school_name;

	@JsonIgnore
	public int getPrivilege() {
		return ConvertUtil.stringToInt(privilege);
	}

	// the answer's privilege still comes in: only the int getter stays out of the JSON
	@JsonProperty("privilege")
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
}
