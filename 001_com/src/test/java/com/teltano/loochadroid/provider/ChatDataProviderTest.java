package com.teltano.loochadroid.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.tables.FriendTable;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat data provider under authority <pkg>. Rows the processors write into the
 * user's database come back through the provider's URIs; the provider itself is read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDataProviderTest {

    @Before
    public void application() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        // the start's delegate, as the program installs it (a bare framework left installed would make
        // each later test's user database the old version-22 one)
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void friendWrittenByTheAppIsQueriedThroughItsUri() {
        ProviderInfo info = new ProviderInfo();
        info.authority = BroadcastActions.getPackageName2(RuntimeEnvironment.getApplication());
        Robolectric.buildContentProvider(ChatDataProvider.class).create(info);
        LoochaCookie.setLoochaUserId("7");

        ContentValues row = new ContentValues();
        row.put(FriendTable.COLUMN_NAME_USER_ID, 42);
        row.put(FriendTable.COLUMN_NAME_LEVEL, 3);
        DatabaseHelper2.getInstanceForUser("7").getWritableDatabase().insertOrThrow(new FriendTable().getTableName(), null, row);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor c = resolver.query(CoreUris.friendsQuery, null, FriendTable.COLUMN_NAME_USER_ID + "=?", new String[]{"42"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(c.getColumnIndex(FriendTable.COLUMN_NAME_LEVEL)));
        c.close();

        // read-only: an insert through the URI stores nothing
        assertNull(resolver.insert(CoreUris.friendsQuery, row));
    }
}
