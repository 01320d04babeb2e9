package com.teltano.loochadroid.provider.processor;

import android.content.Context;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.Invite;

import java.net.ConnectException;
import java.util.List;

/**
 * Keeps the phone's address book in step with the server: syncPhoneContacts rereads the phone into
 * the cache, syncContacts uploads it and learns which numbers are users, and uploadInvite records
 * that the numbers in invite.mobiles were invited. The server calls can throw connection, HTTP and
 * status errors.
 */
public interface ContactSyncable extends BaseProcessor {
	List<AddressBookContact> syncPhoneContacts(Context context);

	void syncContacts(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException;

	boolean uploadInvite(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException;

	// Callers read the address book and send invites under these names too.

	default List<AddressBookContact> readAddressBook(Context context) {
		return syncPhoneContacts(context);
	}

	default boolean sendInvite(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException {
		return uploadInvite(invite);
	}

	default boolean postInvite(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException {
		return uploadInvite(invite);
	}

	default boolean inviteMobiles(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException {
		return uploadInvite(invite);
	}
}
