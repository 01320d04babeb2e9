/*
 * Describes the table _groups: a text _id primary key followed by group profile, ownership,
 * membership and setting columns. Several of these columns carry defaults, so a row inserted
 * without those values still gets a fixed value. getUpgradeColumns adds _privilege for versions
 * before 22.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupsTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_groups";
    }

    @Override
    public int getVersion() {
        return 15;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_logo", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_description", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_owner_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_enterprise_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_create_time", ColumnType.INTEGER));
        // _type and _notify are NOT NULL, so an explicit NULL for them is rejected rather than
        // stored. _notify defaults to 1, while the other flag-like columns default to 0.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_member_count", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_isinvited_group", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_notify", ColumnType.INTEGER, "1"));
        columns.add(SqlColumnBuilder.buildColumn("_tags", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_creator_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_creator_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_invite_message_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_background", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_signature", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_cover_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_name", ColumnType.TEXT));
        // _max_member defaults to -1, not 0, so a row inserted without a limit holds -1.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_max_member", ColumnType.INTEGER, "-1"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_verify", ColumnType.INTEGER, "0"));
    }

    @Override
    public List<String> getUpgradeColumns(int fromVersion) {
        List<String> columns = new ArrayList<String>();
        // fromVersion 15, the value getVersion reports, is below 22 and yields the _privilege
        // definition. A fromVersion of 22 or more yields an empty list.
        if (fromVersion < 22) {
            columns.add(SqlColumnBuilder.buildColumn("_privilege", ColumnType.TEXT));
        }
        return columns;
    }
}
