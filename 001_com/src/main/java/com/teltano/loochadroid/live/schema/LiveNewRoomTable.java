/*
 * Declares the "_live_new_room" table for the TableSchema base: its name, version 20 and twenty
 * columns keyed by a LONG _id. The column list matches LiveRoomTable's name for name and type for
 * type, so a column change meant for both tables has to be made in both classes.
 */
package com.teltano.loochadroid.live.schema;

import com.teltano.loochadroid.database.tables.TableSchema;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class LiveNewRoomTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_live_new_room";
    }

    @Override
    public int getVersion() {
        // Returns 20, the same version the other two schema classes here return.
        return 20;
    }

    /**
     * Columns are appended to the caller's list in the order written, each entry built as a string
     * by SqlColumnBuilder.
     */
    @Override
    public void defineColumns(List<String> columns) {
        // The primary key is a LONG here, whereas the fans table keys on TEXT.
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn(
                "_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn(
                "_state", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn(
                "_total_gift", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn(
                "_max_number", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn(
                "_online_number", ColumnType.INTEGER));
        // _start_time, _end_time and _message_id are LONG columns, while the counters before them
        // are INTEGER.
        columns.add(SqlColumnBuilder.buildColumn(
                "_start_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn(
                "_end_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn(
                "_token", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_school_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_mcontents_buf", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_avatar", ColumnType.TEXT));
        // _sex is declared TEXT, although the state columns around it are INTEGER.
        columns.add(SqlColumnBuilder.buildColumn(
                "_sex", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_recomstate", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn(
                "_favorstate", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn(
                "_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_message_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn(
                "_qrcode", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn(
                "_history_url", ColumnType.TEXT));
    }
}
