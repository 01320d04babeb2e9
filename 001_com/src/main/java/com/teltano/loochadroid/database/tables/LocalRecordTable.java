package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * Records kept on the device only, by key. NewDatabaseHelper creates it; no code reads it yet.
 */
public class LocalRecordTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_local_records";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_key", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_record", ColumnType.TEXT));
    }
}
