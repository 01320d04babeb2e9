/*
 * Extends the server User model with nickname, job, email, city and privacy fields, plus integer
 * codes for the gender values.
 */
package com.teltano.loochadroid.model.server;

public class UserExtends extends User {

	/**
	 * 未知
	 */
	public static final int GENDER_UNKNOW = 0;
	/**
	 * 男
	 */
	public static final int GENDER_MALE = 1;
	/**
	 * 女
	 */
	public static final int GENDER_FEMALE = 2;

	// 昵称
	public String rname;
	public String job;
	public String email;

	public String city;
	// 隐私
	public String visiable;
}
