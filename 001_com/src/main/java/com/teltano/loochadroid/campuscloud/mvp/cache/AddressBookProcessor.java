/*
 * Keeps a local table of address-book contacts, keyed by phone number, in step with both the
 * device's contacts and the server. syncPhoneContacts reads the phone's contacts and the cached
 * rows, then diffs them by normalized number. applyBatch then writes the additions and removals in
 * one transaction and notifies observers of the contact URI. syncContacts pulls invite records
 * from the server since the last stored timestamp, tags each as a friend or not, and hands them to
 * putEntity, while insertOrUpdate and upsert merge a contact into the rows that already hold its
 * number. Rows are matched by the "_tel" column throughout, so the number acts as the key.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.InviteRecord;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.campus.InfoList;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.PhoneNumberFormatter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Processor bound to the "_contract" table; every update and delete it issues selects rows by
 * "_tel", not by "_id".
 */
public class AddressBookProcessor extends NewBaseProcessor<AddressBookContact> implements ContactSyncable {

	/**
	 * Preference key read by isChangeFlagSet; while it holds true, or is absent, syncContacts adds
	 * change=1 to the request.
	 */
	private static String changeFlagKey = "key_change_servers_devices_id";

	@Override
	public String getTableName() {
		return "_contract";
	}

	@Override
	public void syncContacts(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException {
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("user_id", LoochaCookie.getLoochaUserId());

		List<ParamEntity> paramList = new ArrayList<>();

		ParamEntity paramEntityPassword = new ParamSendEntity();
		paramEntityPassword.setParaName("key");
		paramEntityPassword.setContenBody(LoochaCookie.getDevicePassword());

		ParamEntity paramEntityVersion = new ParamSendEntity();
		paramEntityVersion.setParaName("v");
		paramEntityVersion.setContenBody(String.valueOf(1));
		paramList.add(paramEntityVersion);

		// The timestamp is stored per user id, so each account resumes from its own point.
		String syncTimeKey = "_AddressBook_" + LoochaCookie.getLoochaUserId();
		String after = SyncTimeStore.getInstance().getAfter(syncTimeKey);
		// With no stored timestamp the request falls back to after=1.
		if (CommonTextUtils.isBlank(after)) {
			after = "1";
		}
		ParamEntity paramEntityTimeStamp = new ParamSendEntity();
		paramEntityTimeStamp.setParaName("after");
		paramEntityTimeStamp.setContenBody(after);
		if (isChangeFlagSet()) {
			ParamEntity paramEntityChanges = new ParamSendEntity();
			paramEntityChanges.setParaName("change");
			paramEntityChanges.setContenBody("1");
			paramList.add(paramEntityChanges);
		}
		paramList.add(paramEntityPassword);
		paramList.add(paramEntityTimeStamp);
		ServerResponseCampusSpace response = postToCloud(paramMap, UrlConstant.inviteAddressBook, invite, paramList, ServerResponseCampusSpace.class);
		if (response != null && response.infoList != null) {
			InfoList infoList = response.infoList;
			SyncTimeStore.getInstance().updateAfter(DatabaseHelper2.getInstance().getWritableDatabase(), syncTimeKey, infoList.after);
			for (InviteRecord record : infoList.list) {
				if (null != record) {
					String tel = record.mobile;
					String contactId = record.id;
					String avatar = record.avatar;
					AddressBookContact addressBookContact = new AddressBookContact();
					addressBookContact.contactId = contactId;
					addressBookContact.tel = tel;
					addressBookContact.avatar = avatar;
					// Status "1" marks a record whose contact id FriendProcessor reports as a
					// friend, "2" any other. upsert keeps an old status only when the new one is
					// empty or "0".
					if (hasContact(contactId)) {
						addressBookContact.status = "1";
					} else {
						addressBookContact.status = "2";
					}
					putEntity(addressBookContact);
				}
			}
		}
	}


	@Override
	public boolean uploadInvite(Invite invite) throws ConnectException, HttpException, HttpRequestStatusException {
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("user_id", LoochaCookie.getLoochaUserId());
		ArrayList<ParamEntity> paramList = new ArrayList<>();
		invite.user = LoochaCookie.getLoochaUserId();
		BaseServerResponse response = postToCloud(paramMap, UrlConstant.postInviteRecord, invite, paramList, BaseServerResponse.class);
		return response != null && TextUtils.equals(response.getStatus(), "0");
	}


	private boolean isChangeFlagSet() {
		// Reads the private (mode 0) preferences file "storexml"; a missing key counts as true.
		return LoochaApplication.getInstance().getSharedPreferences("storexml", 0).getBoolean(changeFlagKey, true);
	}

	/**
	 * Only non-empty fields become columns, so an update built from these values leaves the row's
	 * other columns as they were.
	 */
	private ContentValues toContentValues(AddressBookContact addressBookContact) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(addressBookContact.getId())) {
			contentValues.put("_id", addressBookContact.getId());
		}
		if (!TextUtils.isEmpty(addressBookContact.tel)) {
			contentValues.put("_tel", addressBookContact.tel);//key
		}
		if (!TextUtils.isEmpty(addressBookContact.contactId)) {
			contentValues.put("_contact_id", addressBookContact.contactId);
		}
		if (!TextUtils.isEmpty(addressBookContact.status)) {
			contentValues.put("_status", addressBookContact.status);
		}
		if (!TextUtils.isEmpty(addressBookContact.name)) {
			contentValues.put("_name", addressBookContact.name);
		}
		if (!TextUtils.isEmpty(addressBookContact.avatar)) {
			contentValues.put("_avatar", addressBookContact.avatar);
		}
		return contentValues;
	}

	@Override
	public void insertOrUpdate(AddressBookContact addressBookContact, SQLiteDatabase database) throws Exception {
		// Mode 0 of upsert: merge into rows that already hold this number, never insert.
		upsert(addressBookContact, database, 0);
	}

	private boolean hasContact(String contactId){
		return ProcessorFactory.getProcessor(FriendProcessor.class).isFriend(contactId);
	}

	/**
	 * methodType 1 inserts when the number does not match exactly one row. methodType 0 reads the
	 * first matching row (ordered by _status), copies in the incoming contact id, status and
	 * avatar where they are non-empty and not "0", and writes the merged values back to every row
	 * with that number. Example: stored {tel X, status "2", avatar a} plus incoming {tel X, status
	 * "1", avatar empty} gives {status "1", avatar a}. With methodType 0 and no matching row,
	 * nothing is written.
	 */
	private void upsert(AddressBookContact addressBookContact, SQLiteDatabase db, int methodType) {
		Cursor cursor = null;
		try {
			cursor = db.query((getTableName()), null, "_tel=?", new String[]{addressBookContact.tel}, null, null, "_status");
			if (cursor == null && methodType == 1 /* 更新时如果某一个不存在则插入*/) {
				db.insert(getTableName(), null, toContentValues(addressBookContact));
			} else if (cursor.getCount() != 1 && methodType == 1 /* 更新时如果某一个不存在则插入*/) {
				db.insert(getTableName(), null, toContentValues(addressBookContact));
			} else if (methodType == 0 ) {
				if (cursor.moveToFirst()) {
					AddressBookContact oldContact = AddressBookContact.fromCursor(cursor);
					if (!TextUtils.isEmpty(addressBookContact.contactId) && !TextUtils.equals(addressBookContact.contactId, "0")) {
						oldContact.contactId = addressBookContact.contactId;
					}
					if (!TextUtils.isEmpty(addressBookContact.status) && !TextUtils.equals(addressBookContact.status, "0")) {
						oldContact.status = addressBookContact.status;
					}
					if (!TextUtils.isEmpty(addressBookContact.avatar) && !TextUtils.equals(addressBookContact.avatar, "")) {
						oldContact.avatar = addressBookContact.avatar;
					}
					db.update(getTableName(), toContentValues(oldContact), "_tel=?", new String[]{oldContact.tel});
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	@Override
	public void deleteEntity(AddressBookContact addressBookContact, SQLiteDatabase database) throws Exception {
		// Removes every row holding the contact's number, whatever its id.
		database.delete(getTableName(), "_tel=?", new String[]{addressBookContact.tel});
	}

	@Override
	public boolean notifyDataChanged() {
		ContentResolver contentResolver = LoochaApplication.getInstance().getContentResolver();
		contentResolver.notifyChange(ContentUris2.addressBookContactUri, null);
		return true;
	}

	@Override
	protected Class<AddressBookContact> getEntityClass() {
		return AddressBookContact.class;
	}

	/**
	 * For each contact in inserts, tries an update of name and number on rows with the same
	 * number, and inserts a full row only when none was updated. Each contact in deletes then has
	 * its rows removed. An exception is printed, and the transaction ends without being marked
	 * successful, so none of the batch is kept. Observers are notified either way.
	 */
	public void applyBatch(List<AddressBookContact> inserts, List<AddressBookContact> deletes, boolean withDelete) {
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper2.getInstance().getWritableDatabase();
			database.beginTransaction();

			for (AddressBookContact addressBookContact : inserts) {
				ContentValues updateContentValues = new ContentValues();
				if (!TextUtils.isEmpty(addressBookContact.tel)) {
					updateContentValues.put("_tel", addressBookContact.tel);//key
				}
				if (!TextUtils.isEmpty(addressBookContact.name)) {
					updateContentValues.put("_name", addressBookContact.name);
				}

				// Updating before inserting means a number repeated within inserts yields one row:
				// the first occurrence inserts it, and later ones only rename it.
				int result = database.update(getTableName(), updateContentValues, "_tel=?", new String[]{addressBookContact.tel});
				if (result <= 0) {
					database.insert(getTableName(), null, toContentValues(addressBookContact));
				}
			}

			for (AddressBookContact deletevbean : deletes) {
				database.delete(getTableName(), "_tel=?", new String[]{deletevbean.tel});
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
			}
			ContentResolver contentResolver = LoochaApplication.getInstance().getContentResolver();
			contentResolver.notifyChange(ContentUris2.addressBookContactUri, null);
		}
	}


	@Override
	public List<AddressBookContact> syncPhoneContacts(Context context) {
		List<AddressBookContact> phoneContacts = readPhoneContacts(context);
		List<AddressBookContact> localContacts = readCachedContacts(context);
		List<AddressBookContact> add = new ArrayList<AddressBookContact>();
		List<AddressBookContact> del = new ArrayList<AddressBookContact>(localContacts);

		for (AddressBookContact addressBookContact : phoneContacts) {
			boolean exists = false;
			// Compares every phone entry with every cached one; a number found on the phone
			// strikes the matching cached entries from del, and repeated numbers just strike them
			// again.
			for (AddressBookContact cAddressBookContact : localContacts) {
				if (TextUtils.equals(addressBookContact.tel, cAddressBookContact.tel)) {
					del.remove(cAddressBookContact);
					exists = true;
				}
			}
			if (!exists) {
				add.add(addressBookContact);
			}
		}
		if (del.isEmpty()) {
			applyBatch(add, del, false);
		} else {
			applyBatch(add, del, true);
		}
		return add;
	}

	/**
	 * Reads every phone-number data row from the system contacts provider, so a contact with
	 * several numbers yields one entry per number. Numbers are normalized with
	 * PhoneNumberFormatter; entries whose normalized number is empty are dropped, and a missing
	 * display name is replaced by the number.
	 */
	public List<AddressBookContact> readPhoneContacts(Context context) {

		String NUM;
		ContentResolver cr = context.getContentResolver();
		List<AddressBookContact> addressBookContacts = new ArrayList<AddressBookContact>();
		// 获取手机联系人
		Cursor phones = null;
		try {
			phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
			if (phones != null && phones.moveToFirst()) {
				do {
					String Name = phones.getString(phones.getColumnIndex("display_name"));
					NUM = PhoneNumberFormatter.normalizePhoneNumber(phones.getString(phones.getColumnIndex("data1")));
					if (!TextUtils.isEmpty(NUM)) {
						AddressBookContact addressBookContact = new AddressBookContact();
						addressBookContact.tel = NUM;
						if (!TextUtils.isEmpty(Name)) {
							addressBookContact.name = Name;
						} else {
							addressBookContact.name = NUM;
						}
						addressBookContacts.add(addressBookContact);
					}

				} while (phones.moveToNext());
			}
		} finally {
			if (phones != null) {
				phones.close();
			}
		}

		return addressBookContacts;
	}

	/**
	 * Reads the cache back through the content provider URI and fills only id and number, which is
	 * all syncPhoneContacts compares; an empty or null cursor gives an empty list.
	 */
	public List<AddressBookContact> readCachedContacts(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor contacts = null;
		List<AddressBookContact> localBeans = new ArrayList<AddressBookContact>();
		try {
			contacts = cr.query(ContentUris2.addressBookContactUri, null, null, null, null);
			if (contacts != null && contacts.moveToFirst()) {
				do {
					String contractId = contacts.getString(contacts.getColumnIndex("_id"));
					String tel = contacts.getString(contacts.getColumnIndex("_tel"));
					AddressBookContact addressBookContact = new AddressBookContact();
					addressBookContact.tel = tel;
					addressBookContact.setId(contractId);
					localBeans.add(addressBookContact);
				} while (contacts.moveToNext());
			}
		}  finally {
			if (contacts != null) {
				contacts.close();
			}
		}

		return localBeans;
	}
}
