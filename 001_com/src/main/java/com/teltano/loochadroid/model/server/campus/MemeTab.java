/*
 * Value holder for a tab's icon, open flag, redirect and optional profile id, filled through its
 * single constructor.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class MemeTab implements Serializable  {
	public String icon;
	public boolean isOpen;
	public String redirect;
	public Long profileId;
	
	public MemeTab(String icon,boolean isOpen,String redirect,Long profileId) {
		this.icon=icon;
		this.isOpen=isOpen;
		this.redirect=redirect;
		this.profileId=profileId;
	}
}
