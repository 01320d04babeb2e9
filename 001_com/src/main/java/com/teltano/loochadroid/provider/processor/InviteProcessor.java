package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.InviteRecord;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.UserMobile;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Invites friends from the address book: keeps the cached address book ("_contract") in step with
 * the phone and the server, records the numbers invited, and keeps the invite records the server
 * reports back. The change flag is the one AddressBookProcessor sends as "change=1".
 */
public class InviteProcessor {

    private static final String PREFERENCES = "storexml";
    private static final String KEY_CHANGE_FLAG = "key_change_servers_devices_id";
    private static final String KEY_SMS_TIME = "key_invite_sms_time";
    private static final String[] RECORD_COLUMNS = {"_id", "_user_id", "_avatar", "_name", "_mobile", "_money", "_count",
            "_receive", "_display_name"};

    private static InviteProcessor instance;

    /**
     * The invite records of the last fetch, newest list from the server.
     */
    private List<InviteRecord> rewardRecords = new ArrayList<InviteRecord>();
    private boolean syncing = false;

    public static synchronized InviteProcessor getInstance() {
        if (instance == null) {
            instance = new InviteProcessor();
        }
        return instance;
    }

    private ContactSyncable contacts() {
        return ProcessorFactory.getProcessor(ContactSyncable.class);
    }

    private SharedPreferences preferences() {
        return LoochaApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * true asks the next address book upload to tell the server the device changed.
     */
    public void setChangeFlag(boolean changed) {
        preferences().edit().putBoolean(KEY_CHANGE_FLAG, changed).apply();
    }

    public boolean isChangePending() {
        return preferences().getBoolean(KEY_CHANGE_FLAG, true);
    }

    public void recordInviteSmsTime() {
        preferences().edit().putLong(KEY_SMS_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Runs syncContacts on the thread pool; a sync already running is not started twice.
     */
    public void syncContactsAsync() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncContacts(LoochaApplication.getInstance());
            }
        });
    }

    /**
     * Rereads the phone's contacts into the cache and, when the user allows it, uploads the address
     * book. Returns how many numbers the cache holds afterwards, or -1 when a sync is running.
     */
    public int syncContacts(Context context) {
        synchronized (this) {
            if (syncing) {
                return -1;
            }
            syncing = true;
        }
        try {
            contacts().syncPhoneContacts(context);
            List<UserMobile> addressBook = readAddressBook();
            if (LoochaCookie.postContacts && !addressBook.isEmpty()) {
                Invite invite = new Invite();
                invite.user = LoochaCookie.getLoochaUserId();
                invite.key = LoochaCookie.getDevicePassword();
                invite.addressBook = addressBook;
                try {
                    contacts().syncContacts(invite);
                    setChangeFlag(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return addressBook.size();
        } finally {
            synchronized (this) {
                syncing = false;
            }
        }
    }

    public int syncContactsFromApp() {
        return syncContacts(LoochaApplication.getInstance());
    }

    public int updateContacts() {
        return syncContactsFromApp();
    }

    public Boolean hasContacts() {
        Cursor cursor = DatabaseHelper2.getInstance().rawQuery("SELECT _tel FROM _contract LIMIT 1");
        if (cursor == null) {
            return Boolean.FALSE;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private List<UserMobile> readAddressBook() {
        List<UserMobile> list = new ArrayList<UserMobile>();
        Cursor cursor = DatabaseHelper2.getInstance().rawQuery("SELECT _tel,_name FROM _contract");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    UserMobile mobile = new UserMobile();
                    mobile.mobile = cursor.getString(0);
                    mobile.name = cursor.getString(1);
                    list.add(mobile);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The cached numbers that are no user yet (status neither "1" nor "2"), in the columns the
     * invite list binds. accountType is not used: the address book is the only source.
     */
    public Cursor queryUnregistered(Context context, String accountType) {
        return DatabaseHelper2.getInstance().rawQuery("SELECT _tel AS _id, _tel AS _number, _name AS _display_name, _contact_id,"
                + " _avatar AS _photo_id FROM _contract WHERE _status NOT IN (?,?) ORDER BY _name", new String[]{"1", "2"});
    }

    public Cursor queryContacts(Context context, String shareCode) {
        return queryUnregistered(context, shareCode);
    }

    /**
     * Records that these numbers were invited; false when nothing was sent or the server refused.
     * The reward records are fetched again, so the invite page that watches them counts them.
     */
    public boolean uploadMobiles(List<String> mobiles) {
        if (mobiles == null || mobiles.isEmpty()) {
            return false;
        }
        Invite invite = new Invite();
        invite.mobiles = new ArrayList<String>(mobiles);
        try {
            boolean sent = contacts().uploadInvite(invite);
            fetchRewardRecords(LoochaApplication.getInstance());
            return sent;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the server to send the request SMS itself.
     */
    public void sendSmsRequest(SMSRequest request) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        NewBaseProcessor.postToCloud(params, UrlConstant.smsRequest, request);
    }

    /**
     * Fetches the invite records and tells the reward list's observers; returns how many there are.
     */
    public int fetchRewardRecords(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        try {
            ServerResponseCampusSpace response = NewBaseProcessor.queryFromCloud(params, UrlConstant.inviteRecord, null, null,
                    NewBaseProcessor.extendedLimit, ServerResponseCampusSpace.class);
            List<InviteRecord> records = new ArrayList<InviteRecord>();
            if (response != null && response.infoList != null && response.infoList.list != null) {
                records.addAll(response.infoList.list);
            }
            synchronized (this) {
                rewardRecords = records;
            }
            context.getContentResolver().notifyChange(CampusUris.inviteRewardQueryUri, null);
            return records.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int updateInviteReward(Context context) {
        return fetchRewardRecords(context);
    }

    /**
     * type "0" gives every invited number, "1" only those that became users (the record carries
     * the user id).
     */
    public synchronized Cursor queryRewardRecords(String type) {
        MatrixCursor cursor = new MatrixCursor(RECORD_COLUMNS);
        boolean registeredOnly = TextUtils.equals("1", type);
        int row = 0;
        for (InviteRecord record : rewardRecords) {
            boolean registered = !TextUtils.isEmpty(record.id) && !TextUtils.equals("0", record.id);
            if (registeredOnly && !registered) {
                continue;
            }
            cursor.addRow(new Object[]{row++, registered ? record.id : null, record.avatar, record.mobile, record.mobile, null, null,
                    null, record.mobile});
        }
        return cursor;
    }

    public Cursor queryInviteReward(String shareCode) {
        return queryRewardRecords("1");
    }

    /**
     * The sum of the money column of the registered invites, "0" when none carries an amount.
     */
    public String getRewardTotal() {
        Cursor cursor = queryRewardRecords("1");
        long total = 0;
        try {
            int index = cursor.getColumnIndex("_money");
            while (cursor.moveToNext()) {
                String money = cursor.getString(index);
                if (!TextUtils.isEmpty(money)) {
                    total += Long.parseLong(money);
                }
            }
        } finally {
            cursor.close();
        }
        return String.valueOf(total);
    }
}
