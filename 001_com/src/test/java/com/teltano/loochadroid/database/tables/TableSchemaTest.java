package com.teltano.loochadroid.database.tables;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableSchemaTest {

    @Test
    public void friendTableIsCreatedAndUpgradedFromVersion3() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        FriendTable table = new FriendTable();
        db.execSQL(SqlColumnBuilder.buildCreateTableSql(table));
        for (String sql : SqlColumnBuilder.buildAddColumnSql(3, table)) {
            db.execSQL(sql);
        }
        ContentValues values = new ContentValues();
        values.put(FriendTable.COLUMN_NAME_USER_ID, 7);
        values.put(FriendTable.COLUMN_NAME_LEVEL, 3);
        values.put(FriendTable.COLUMN_NAME_PM_FLAG, 1);
        db.insertOrThrow(table.getTableName(), null, values);
        Cursor c = db.query(table.getTableName(), new String[]{FriendTable.COLUMN_NAME_LEVEL, FriendTable.COLUMN_NAME_PM_FLAG},
                FriendTable.COLUMN_NAME_USER_ID + "=?", new String[]{"7"}, null, null, null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.close();
    }
}
