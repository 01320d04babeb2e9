/*
 * Describes the _advert_info table through TableSchema overrides. It gives the table's name,
 * version 3, eight column definitions keyed on a LONG _id, and two extra column definitions for
 * databases with a low old version.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdvertInfoTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_advert_info";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_description", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_icon", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_redirect", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_background", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_users", ColumnType.TEXT));
    }

    /**
     * Returns a new list on each call. An oldVersion of 13 or below gets the _reamin_time LONG and
     * _ref_id TEXT definitions; 14 and above get an empty list.
     */
    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<String>();
        if (oldVersion < 14) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_reamin_time", ColumnType.LONG));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_ref_id", ColumnType.TEXT));
        }
        return columns;
    }
}
