/*
 * Describes the table _accost_block_user: one row per text _id, which is its primary key, with a
 * LONG _update_time beside it. It reports version 2 and overrides neither upgrade method.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class AccostBlockUserTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_accost_block_user";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.LONG));
    }
}
