package com.teltano.loochadroid.campuscloud.service;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.utils.NetworkUtils;

public class SmsInboxObserver extends ContentObserver {

    private Cursor cursor = null;
    ContentResolver resolver;

    public SmsInboxObserver(ContentResolver resolver, Handler handler) {
        super(handler);
        this.resolver = resolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Reads the inbox only for a logged-in user of the college version whose carrier is
        // permitted, and only while neither NetworkUtils nor ConnectionService reports a
        // connection. Any other case returns at once.
        if(!LoochaCookie.isLoggedIn() || LoochaCookie.getLoginUser() == null
                || !CampusSettings.isCollegeVersion()
                || !LoochaCookie.getLoginUser().isPermittedTelecomCarrier()
                || NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())
                || ConnectionService.getInstance().isConnected()){
            return;
        }
        try {
            // Sorted newest first, so only the most recent inbox message is passed on.
            cursor = resolver.query(Uri.parse("content://sms/inbox"), null, null, null, "date desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String senderNumber = cursor.getString(cursor.getColumnIndex("address"));
                String content = cursor.getString(cursor.getColumnIndex("body"));
                GetTelecomPasswordExcute.getInstance().receiverSms(senderNumber, content);
            }
        } finally {
            // The cursor is closed and the field cleared even if receiverSms throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
}
