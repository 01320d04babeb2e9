package com.teltano.loochadroid.cachebean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.tables.PublisherTable;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule every cache bean rests on: a bean built from its server entity is written with
 * fillContentValues, stored in its table, and read back with fromCursor unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheBeanTest {

    @Test
    public void publisherIsStoredAndReadBack() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        PublisherTable table = new PublisherTable();
        db.execSQL(SqlColumnBuilder.buildCreateTableSql(table));

        CachePublisher written = new CachePublisher();
        ContentValues values = written.fillContentValues(null, new UserEntity("7", "Ann", "a.png"));
        db.insertOrThrow(table.getTableName(), null, values);

        Cursor c = db.query(table.getTableName(), null, "_publisher_id=?", new String[]{"7"}, null, null, null);
        assertTrue(c.moveToFirst());
        CachePublisher read = new CachePublisher();
        read.fromCursor(c);
        c.close();
        assertEquals("7", read.publisher_id);
        assertEquals("Ann", read.publisher_name);
        assertEquals("a.png", read.publisher_avatar);
    }

    @Test
    public void anonymousPublisherIsIdZero() {
        CachePublisher p = new CachePublisher();
        p.parserElement(new UserEntity("0", "x"));
        assertTrue(p.isAnonymous());
    }
}
