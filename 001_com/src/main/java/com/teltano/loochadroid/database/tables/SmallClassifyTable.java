/*
 * Describes the _small_classify table, keyed by a LONG _id, and the columns later versions add to
 * it. defineColumns gives the base set. getUpgradeColumns returns only the columns newer than a
 * given oldVersion, collected from three cumulative thresholds in ascending order.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SmallClassifyTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_small_classify";
    }

    @Override
    public int getVersion() {
        return 17;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is the only key column here, unlike the composite keys in several sibling tables.
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_object_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_template", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_icon", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_background", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_activity_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_des", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_subscribe", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_scount", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_mcount", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_mids", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_large_classify_id", ColumnType.LONG));
    }

    /**
     * Each block tests oldVersion on its own, so an older database collects every later block.
     * oldVersion 17 gets 7 + 1 + 1 = 9 columns, oldVersion 21 gets _new_smallclassify and
     * _view_count_long, and oldVersion 26 or above gets an empty list, never null.
     */
    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> newColumns = new ArrayList<String>();
        if(oldVersion < 20){
            newColumns.add(SqlColumnBuilder.buildColumn("_view_count",ColumnType.INTEGER));
            newColumns.add(SqlColumnBuilder.buildColumn("_hot",ColumnType.INTEGER));
            newColumns.add(SqlColumnBuilder.buildColumn("_announce",ColumnType.INTEGER));
            newColumns.add(SqlColumnBuilder.buildColumn("_server_order",ColumnType.INTEGER));
            newColumns.add(SqlColumnBuilder.buildColumn("_user_order",ColumnType.INTEGER));
            newColumns.add(SqlColumnBuilder.buildColumn("_master",ColumnType.INTEGER));
            newColumns.add(SqlColumnBuilder.buildColumn("_announce_message",ColumnType.TEXT));
        }
        if(oldVersion < 22){
            newColumns.add(SqlColumnBuilder.buildColumn("_new_smallclassify",ColumnType.TEXT));
        }
        if(oldVersion < 26){
            // The LONG view count is added alongside the INTEGER _view_count from the first block,
            // and both columns remain.
            newColumns.add(SqlColumnBuilder.buildColumn("_view_count_long",ColumnType.LONG));
        }
        return newColumns;
    }
}
