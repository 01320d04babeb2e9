/*
 * Declares the _visitor_v2 table at version 15. When an existing database below 15 is upgraded, it
 * removes matching rows from _sync_times and drops the older _visitor table.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class VisitorV2Table extends TableSchema {
    @Override
    public String getTableName() {
        return "_visitor_v2";
    }

    @Override
    public int getVersion() {
        return 15;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        // _flag is the only NOT NULL column here and has no default, so every insert has to supply
        // it.
        columns.add(SqlColumnBuilder.buildNotNullColumn("_flag", TableSchema.ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_owner_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_visitor_tag", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_gender", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_school", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.TEXT));
    }

    /**
     * An oldVersion of 0 yields an empty list through the empty first branch. Only versions 1 to
     * 14 get the two statements; for example, 7 gives the DELETE followed by the DROP.
     */
    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> sql = new ArrayList<String>();
        if (oldVersion == 0) {
        } else if (oldVersion < 15) {
            sql.add("DELETE FROM _sync_times WHERE _name like '_sync_buzz_friend_%';");
            sql.add("DROP TABLE IF EXISTS " + "_visitor" + ";");
        }
        return sql;
    }
}
