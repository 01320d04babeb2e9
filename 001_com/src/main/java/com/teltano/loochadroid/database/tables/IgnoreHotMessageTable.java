/*
 * Describes the _ingore_hot_message table: an auto-increment _id plus four TEXT columns for user,
 * classify, message and flag values, appended in that order through SqlColumnBuilder. It overrides
 * no upgrade hook, so upgrades use whatever TableSchema supplies.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class IgnoreHotMessageTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_ingore_hot_message";
    }

    @Override
    public int getVersion() {
        return 25;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_classify_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_msg_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_flag",ColumnType.TEXT));
    }

}
