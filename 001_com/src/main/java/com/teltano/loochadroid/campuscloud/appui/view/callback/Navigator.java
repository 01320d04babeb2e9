/*
 * Navigation callback that takes a Scope of FIRST, USER or GROUP plus a target id.
 */
package com.teltano.loochadroid.campuscloud.appui.view.callback;

public interface Navigator{
	public static enum Scope{FIRST,USER,GROUP}
	public void navigate(Scope scope, String id);
}
