package com.teltano.loochadroid.campuscloud.mvp.cache;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.provider.NewCampusCloudProvider;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The address book job: the phone's contacts are diffed against the cached "_contract" rows; new
 * numbers are added, numbers gone from the phone are dropped, known numbers keep their server state.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookSyncTest {

    /** The phone's contacts, as the contacts provider serves them. */
    public static class PhoneContacts extends ContentProvider {
        static String[][] rows = new String[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1"});
            for (String[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void application() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        // the start's delegate, as the program installs it (a bare framework left installed would make
        // each later test's user database the old version-22 one)
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        LoochaCookie.setLoochaUserId("7");
        ProviderInfo app = new ProviderInfo();
        app.authority = ProviderUris.authority;
        Robolectric.buildContentProvider(NewCampusCloudProvider.class).create(app);
        ProviderInfo phone = new ProviderInfo();
        phone.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneContacts.class).create(phone);
    }

    private Cursor cached() {
        return DatabaseHelper2.getInstance().getReadableDatabase()
                .query("_contract", null, null, null, null, null, "_tel");
    }

    @Test
    public void phoneContactsAreDiffedAgainstTheCachedOnes() {
        ContentValues known = new ContentValues();
        known.put("_tel", "13800000001");
        known.put("_name", "old");
        known.put("_status", "1");
        ContentValues gone = new ContentValues();
        gone.put("_tel", "13800000002");
        DatabaseHelper2.getInstance().getWritableDatabase().insertOrThrow("_contract", null, known);
        DatabaseHelper2.getInstance().getWritableDatabase().insertOrThrow("_contract", null, gone);
        // a known number written with a country code and dashes, a new one, and a number that is no mobile
        PhoneContacts.rows = new String[][]{{"Ann", "+86 138-0000-0001"}, {"Bob", "13800000003"}, {"Desk", "021-555"}};

        List<AddressBookContact> added = new AddressBookProcessor().syncPhoneContacts(RuntimeEnvironment.getApplication());

        assertEquals(1, added.size());
        assertEquals("13800000003", added.get(0).tel);
        Cursor c = cached();
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("13800000001", c.getString(c.getColumnIndex("_tel")));
            assertEquals("old", c.getString(c.getColumnIndex("_name")));
            assertEquals("1", c.getString(c.getColumnIndex("_status")));
            c.moveToNext();
            assertEquals("13800000003", c.getString(c.getColumnIndex("_tel")));
            assertEquals("Bob", c.getString(c.getColumnIndex("_name")));
        } finally {
            c.close();
        }
    }
}
