/*
 * A cursor-selection view that shows contact friends given phone numbers and a type.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface ContactFriendView extends CursorSelectionView {

	void showContactFriends(String[] phones, String type);

	void setContactFriendVisibility(int visibility);

}
