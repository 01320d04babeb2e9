package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.annotation.ActivityAnnotation;

/**
 * 
 * 同校好友列表页面
 * @see ActCampusFriendsRelation
 */
@ActivityAnnotation(enabled = true,extended=true)
public class ActCampusFriendsSchool extends ActCampusFriendsRelation {

}
