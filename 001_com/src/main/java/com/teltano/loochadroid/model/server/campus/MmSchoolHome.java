/*
 * Holds JSON home-page data whose speak messages feed CollectionBase through getList. getMemeHui
 * packs the icon, redirect, profile id and the derai switch into a MemeTab.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MmSchoolHome extends CollectionBase<SpeakMessage> {
	public static final int RECOMMEND_USER_POSITION_DEFAULT=8;
	public static final int MM_SCHOOL_ACTIVITY_DERAI_ON=1;//在美眉家园显示活动
	public static final int MM_SCHOOL_ACTIVITY_DERAI_OFF=0;//美眉家园不显示活动 
	
	public Long profileId;
	public String image;
	public Integer derai;
	public String icon;
	public String redirect;
	
	/**
	 * Not initialised, so getList returns null when the JSON has no messages.
	 */
	public List<SpeakMessage> messages;
	@Override
	public List<SpeakMessage> getList() {
		return messages;
	}
	
	/**
	 * The tab is open only when derai equals MM_SCHOOL_ACTIVITY_DERAI_ON. A null, 0 or any other
	 * number, such as 2, gives false, and the null check keeps unboxing from throwing.
	 */
	public MemeTab getMemeHui(){
		return new MemeTab(icon, derai!=null&&derai.intValue()==MM_SCHOOL_ACTIVITY_DERAI_ON, redirect, profileId);
	}

}
