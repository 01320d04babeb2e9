/*
 * Message content payload from JSON: publisher details, counts and flags (mostly kept as strings),
 * plus the list of content parts.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SchoolData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Content implements  Serializable{
	public int count ;
	public String mine ;
	public String delete ;
	public String home  ;//是否显示在主页
	public String avatar ;
	public String name ;
	public String publisher ;
	public String time  ;
	public String verifyState ;
	public String schoolName ;
	public SchoolData school;
	public int flag ;//消息标志 1,表示是主页新用户推发的消息
	public static final int FLAG_NEW_USER_HOME_MESSAGE = 1;
	/**
	 * Starts empty so readers get a list even when the JSON omits content.
	 */
	public List<MContent> content = new ArrayList<MContent>();

	public String update;
	/**
	 * 主页创建时间
	 */
	@Deprecated
	public String create_time;
}
