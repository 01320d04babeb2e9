package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.annotation.ActivityConfig;

/**
 * 
 * 同校好友列表页面
 * @see ActCampusFriendsRelation
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusFriendsSchool extends ActCampusFriendsRelation {

}
