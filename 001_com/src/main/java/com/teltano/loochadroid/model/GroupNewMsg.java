/*
 * Carries one new group message: the sender name, time, text, and the group's id and name, all as
 * strings. The only constructor takes all five values, and each getNewMsg or setNewMsg accessor
 * maps to name, time or text.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class GroupNewMsg implements Serializable{

	/**
	 * A fixed UID keeps serialized instances readable while fields change compatibly.
	 */
	private static final long serialVersionUID = 6998694225276582563L;
	private String name;
	private String time;
	private String text;
	private String groupId;
	
	private String groupName;

	public GroupNewMsg(String name, String time, String text, String groupId, String groupName){
		this.name = name;
		this.time = time;
		this.text = text;
		this.groupId = groupId;
		this.groupName = groupName;
	}
	public String getNewMsgName(){
		return this.name;
	}
	public String getNewMsgTime(){
		return this.time;
	}
	public String getNewMsgText(){
		return this.text;
	}
	public String getGroupId(){
		return this.groupId;
	}
	public void setNewMsgName(String name){
		this.name = name;
	}
	public void setNewMsgTime(String time){
		this.time = time;
	}
	public void setNewMsgText(String text){
		this.text = text;
	}
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
