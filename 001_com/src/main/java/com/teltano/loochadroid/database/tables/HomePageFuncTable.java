/*
 * Describes the table _home_page_func at version 20: a LONG _id primary key, name, icon, two
 * position columns, a redirect, a type and a school id. getUpgradeColumns adds a _flag column with
 * a default of 0 for versions below 25.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class HomePageFuncTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_home_page_func";
    }

    @Override
    public int getVersion() {
        return 20;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_icon", ColumnType.TEXT));
        // Two positions are stored side by side, one named for the server and one for the user, so
        // both orders can be kept in the same row.
        columns.add(SqlColumnBuilder.buildColumn("_server_position", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_user_position", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_direct", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_school_id", ColumnType.TEXT));
    }

    @Override
    public List<String> getUpgradeColumns(int fromVersion) {
        List<String> columns = new ArrayList<String>();
        // fromVersion 20 yields one definition, _flag with a default of 0. A fromVersion of 25 or
        // higher yields an empty list.
        if (fromVersion < 25) {
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_flag", ColumnType.INTEGER, "0"));
        }
        return columns;
    }
}
