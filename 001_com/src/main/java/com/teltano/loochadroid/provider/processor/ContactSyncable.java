package com.teltano.loochadroid.provider.processor;

import android.content.Context;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.Invite;

import java.net.ConnectException;
import java.util.List;

/**
 * Reads the device address book contacts and sends or accepts invites. The invite calls can throw
 * connection, HTTP and status errors.
 */
public interface ContactSyncable extends BaseProcessor {
	List<AddressBookContact> getAddressBookContacts(Context context);

	void sendInvite(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException;

	boolean acceptInvite(Invite invite) throws ConnectException, HttpException,
			HttpRequestStatusException;
}
