/*
 * Defines the sync times table at version 1: an auto-increment _id, a _name, two LONG bounds
 * _after and _before, and a TEXT _sync_time; it overrides no upgrade method.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class SyncTimesTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_sync_times";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_after", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_before", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_sync_time", ColumnType.TEXT));
    }
}
