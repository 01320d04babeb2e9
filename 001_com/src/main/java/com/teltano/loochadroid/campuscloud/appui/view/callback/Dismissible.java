/*
 * Contract for an object that can be dismissed and asked whether it already is.
 */
package com.teltano.loochadroid.campuscloud.appui.view.callback;

public interface Dismissible{
	void dismiss();
	boolean isDismissed();
}
