package com.teltano.loochadroid.provider.processor;

/**
 * The count of new posts on the main screen's circle tab: the unread personal messages and
 * notices of the signed-in user, as the local tables hold them.
 */
public class CountProcessor {

    private static final CountProcessor instance = new CountProcessor();

    public static CountProcessor getInstance() {
        return instance;
    }

    public int getCount() {
        android.database.Cursor c = AsyncQueryManager.getInstance().queryPmCount(null);
        try {
            return c.moveToFirst() ? c.getInt(1) : 0;
        } finally {
            c.close();
        }
    }
}
