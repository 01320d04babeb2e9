/*
 * Base event that holds an action string, set once by the constructor; the field is
 * package-private so same-package subclasses can read it.
 */
package com.teltano.loochadroid.model;

public class BaseEvent {
	String mAction;
	
	public BaseEvent(String action)
	{
		mAction = action;
	}

	public String getAction()
	{
		return mAction;
	}
}
