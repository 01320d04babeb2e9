/*
 * Declares the "_live_room" table for the TableSchema base: its name, version 20 and twenty
 * columns with a LONG _id as primary key. Its columns are identical in name, type and order to
 * LiveNewRoomTable's, so edits meant for both tables must be repeated there.
 */
package com.teltano.loochadroid.live.schema;

import com.teltano.loochadroid.database.tables.TableSchema;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class LiveRoomTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_live_room";
    }

    @Override
    public int getVersion() {
        // The value 20 equals the version returned by the fans and new-room tables.
        return 20;
    }

    /**
     * Each SqlColumnBuilder call yields one column entry, added to the supplied list in the order
     * shown.
     */
    @Override
    public void defineColumns(List<String> columns) {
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
        // Like _message_id further down, both time columns use LONG, unlike the INTEGER counters
        // above.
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
        // _sex is TEXT here as in the new-room table, while _recomstate and _favorstate are
        // INTEGER.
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
