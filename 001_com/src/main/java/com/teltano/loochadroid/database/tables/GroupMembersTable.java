/*
 * Describes the table _group_members at version 15: an auto-increment _id, then member, user and
 * group identifiers, a privilege, INTEGER create and update times, and display fields. It declares
 * no upgrade columns or statements.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class GroupMembersTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_group_members";
    }

    @Override
    public int getVersion() {
        return 15;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is generated on insert and no other column is declared unique, so the same
        // _member_id can occur in several rows, for example one per _group_id. _visibility below
        // is NOT NULL with a default of 0.
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_member_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_member_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_group_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_privilege", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_create_time", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_visibility", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_member_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_name", ColumnType.TEXT));
    }
}
