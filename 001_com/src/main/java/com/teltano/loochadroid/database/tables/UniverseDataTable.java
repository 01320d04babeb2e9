/*
 * Declares the _universe_data table at version 5 with an auto-increment _id, TEXT _type, _user_id
 * and _data_id columns, and a BLOB _data column; it has no upgrade steps.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class UniverseDataTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_universe_data";
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // The key is generated by the database, so inserts need not supply _id.
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_data_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
    }
}
