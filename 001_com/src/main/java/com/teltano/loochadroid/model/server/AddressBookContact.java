package com.teltano.loochadroid.model.server;

import android.database.Cursor;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A phone contact matched against the server's users: status tells whether the number belongs
 * to a user ("1", "2") and contactId is that user's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressBookContact extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String tel;
	public String status;
	public String name;
	public String avatar;
	public String contactId;

	/**
	 * Reads the row the cursor stands on; a column the cursor does not have stays null.
	 */
	public static AddressBookContact fromCursor(Cursor cursor) {
		AddressBookContact contact = new AddressBookContact();
		contact.id = getString(cursor, "_id");
		contact.tel = getString(cursor, "_tel");
		contact.contactId = getString(cursor, "_contact_id");
		contact.status = getString(cursor, "_status");
		contact.name = getString(cursor, "_name");
		contact.avatar = getString(cursor, "_avatar");
		return contact;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}
}
