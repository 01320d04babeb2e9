/*
 * Declares the friend news table at version 11 with one column, a TEXT primary key named _id, and
 * nothing else.
 */
package com.teltano.loochadroid.database.tables;

import java.util.List;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

public class FriendNewsTable extends TableSchema {
    public static final String COLUMN_NEW_ID = "_id";

    @Override
    public String getTableName() {
        return "_friend_news";
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void defineColumns(List<String> statements) {
        statements.add(SqlColumnBuilder.buildPrimaryKeyColumn(
                COLUMN_NEW_ID, TableSchema.ColumnType.TEXT));
    }
}
