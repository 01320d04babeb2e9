/*
 * Describes the table _hot_advert at version 29: an auto-increment _id followed by reference,
 * level, school, type, display, redirect, position and timing columns. It overrides only the name,
 * the version and the column list, with no upgrade columns or statements.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class HotAdvertTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_hot_advert";
    }

    @Override
    public int getVersion() {
        return 29;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is generated on insert, so it is a local row number. _ref_id is a separate text
        // column that nothing here makes unique, so one reference can appear in several rows.
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_ref_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_level", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_school_level", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_schoole_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_obj_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_or", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_source", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_desc", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_logo", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_img", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_android", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_redirect", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_position", ColumnType.INTEGER));
        // _start_time and _end_time are LONG with no default, so a row inserted without them holds
        // NULL in both.
        columns.add(SqlColumnBuilder.buildColumn("_start_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_end_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_rule", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_srch", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_srcw", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_position_type", ColumnType.TEXT));
    }

}
