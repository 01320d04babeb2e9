/*
 * Defines the page statistics table at version 3: one row per _function_id, holding a remaining
 * time and a click count, and it reports false from shouldRecreate.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class StatisticPageTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_statistic_page";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_function_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_remain_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_click_count", ColumnType.INTEGER));
    }

    /**
     * Returns false on every call, whatever the stored version.
     */
    @Override
    public boolean shouldRecreate() {
        return false;
    }
}
