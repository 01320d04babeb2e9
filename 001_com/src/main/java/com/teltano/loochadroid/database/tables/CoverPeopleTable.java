/*
 * Describes the _cover_people table: its name, schema version 25, and eleven columns added in
 * order through buildColumn. It overrides no upgrade method, so the base class's null upgrade
 * lists apply.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class CoverPeopleTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_cover_people";
    }

    @Override
    public int getVersion() {
        return 25;
    }

    /**
     * Nothing here adds a unique or primary-key constraint, unlike the conversation and emoji
     * tables.
     */
    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_gender", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_birthday", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_school_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_issue", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_issue_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_group_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_img", ColumnType.TEXT));
    }
}
