/*
 * Declares the column layout of the _hot_theme table for TableSchema. defineColumns appends one
 * SQL column definition per field, each built by SqlColumnBuilder, in a fixed order.
 * getUpgradeColumns returns extra definitions, chosen by the oldVersion it is given.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class HotThemeTable extends TableSchema{
    @Override
    public String getTableName() {
        return "_hot_theme";
    }

    @Override
    public int getVersion() {
        // This is the version number this table reports to TableSchema.
        return 20;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // The list order is the column order, and _id comes first as an auto-increment primary
        // key.
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        // _type gets a default of 0, so an insert that omits it still stores a value.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_message_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_title",ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_tag_id",ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_time",ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_click", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_image", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_userid", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_tag_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_mine",ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_desc",ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_praise",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_share",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_praised",ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_top",ColumnType.INTEGER));
        // _status is the only column here built as NOT NULL with a default of 0.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_status",ColumnType.INTEGER,"0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_fail_job_id",ColumnType.LONG,"0"));
        columns.add(SqlColumnBuilder.buildColumn("_best",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_up",ColumnType.INTEGER));
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        // Example: oldVersion 20 is below 23, so the list holds one _comment_count definition. An
        // oldVersion of 23 or more returns an empty list.
        if(oldVersion < 23) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_comment_count",ColumnType.INTEGER));
        }
        return columns;
    }
}
