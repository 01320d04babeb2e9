/*
 * Declares the _bonus_msg table at version 13 with a TEXT key _id, an INTEGER _type, an owner id,
 * a LONG _time and a BLOB buffer, and adds no upgrade steps of its own.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class BonusMsgTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_bonus_msg";
    }

    @Override
    public int getVersion() {
        return 13;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // The key is TEXT, unlike the LONG or auto-increment keys of the other tables here, so ids
        // are stored as text.
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_owner_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_mcontents_buf", ColumnType.BLOB));
    }
}
