package com.teltano.loochadroid.campuscloud.service;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

public class SmsSentObserver extends ContentObserver{

    private Cursor cursor = null;
    ContentResolver resolver;

    public SmsSentObserver(ContentResolver resolver, Handler handler) {
        super(handler);
        this.resolver = resolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            // Sorted newest first, so moveToFirst lands on the most recently sent message.
            cursor = resolver.query(Uri.parse("content://sms/sent"), null, null, null, "date desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String phone = cursor.getString(cursor.getColumnIndex("address"));
            }
        } finally {
            // The cursor is closed in finally so an exception from the query or a column lookup
            // does not leave it open.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
}
