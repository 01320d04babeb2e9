/*
 * Defines the theme detail table at version 11 by stacking column groups into one list. First come
 * its own id, tag and image columns, then an ExtendedTable-wrapped MessageContentTable with title
 * on and second thumb off, then RealtimeInfoTable. getUpgradeColumns adds status, fail-job and
 * reward columns by threshold, then appends the upgrade columns of a MessageContentTable set up
 * the same way.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_theme_detail";
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_tags", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_large_image", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_large_width", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_large_height", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_extra_info_buf", ColumnType.BLOB));
        // These helpers append to the same list after the columns above, so the column order is
        // this table's own, then message content, then realtime info.
        new ExtendedTable<>(new MessageContentTable(true).setTitleEnabled(true).setSecondThumbEnabled(false), true).defineColumns(columns);
        new RealtimeInfoTable().defineColumns(columns);
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        if (oldVersion < 17) {
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
        }
        if (oldVersion < 21) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_reward_count", ColumnType.TEXT));
        }
        // Built with the same two settings as in defineColumns, but without the ExtendedTable
        // wrapper.
        MessageContentTable table = new MessageContentTable(true).setTitleEnabled(true).setSecondThumbEnabled(false);
        columns.addAll(table.getUpgradeColumns(oldVersion));
        return columns;
    }
}
