/*
 * Describes the table _hot_speak_message at version 20 as one wide row per message. The row holds
 * identifiers and category, text, counters, author fields, fixed media slots, status and fetch
 * bookkeeping, two BLOB columns and flag columns, closed by a uniqueness entry over _id with
 * _flag. getUpgradeColumns returns eight further columns for versions below 25, and no upgrade
 * statements are declared.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class HotSpeakMessageTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_hot_speak_message";
    }

    @Override
    public int getVersion() {
        return 20;
    }


    @Override
    public void defineColumns(List<String> columns) {
        // Unlike in the other tables, _id here is a plain LONG column rather than a primary key.
        // The only constraint involving it is the entry built with _flag at the end of the list.
        columns.add(SqlColumnBuilder.buildColumn("_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_msg_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_ref_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_template", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_category", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_redirect", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_space_owener_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_title", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_message", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_mtype", ColumnType.INTEGER));
        // _time, _fetch_time and the counters from _view_count through _test_count are LONG, while
        // _photo_count is INTEGER.
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_view_count", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_like_count", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_comment_count", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_send_count", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_test_count", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_photo_count", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_verify", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_small_classify_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_recommend_info_id", ColumnType.LONG));
        // Photos sit in numbered slots within the row: defineColumns lists slots one to four and
        // the upgrade list adds five to nine. Only the first photo has width and height columns,
        // and these are TEXT like the audio and video durations.
        columns.add(SqlColumnBuilder.buildColumn("_photo_1_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_2_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_3_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_4_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_1_w", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_1_h", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_audio_1_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_audio_1_duration", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_video_1_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_video_1_duration", ColumnType.TEXT));
        // _media_buf and _data are the two BLOB columns, which hold raw bytes next to the typed
        // fields.
        columns.add(SqlColumnBuilder.buildColumn("_media_buf", ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumn("_anony", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_src_h", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_src_w", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_play_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_media_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_flag", ColumnType.INTEGER));
        // _status and _fail_job_id are NOT NULL with a default of 0, so a newly inserted row has
        // both at 0 unless values are given.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_fetch_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_come_from", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumn("_hot", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_top", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_master", ColumnType.INTEGER));
        // Appended after every column definition, this entry is built from _id and _flag together
        // rather than from _id alone.
        columns.add(SqlColumnBuilder.buildUniqueConstraint("_id", "_flag"));
    }

    @Override
    public List<String> getUpgradeColumns(int fromVersion) {
        List<String> columns = new ArrayList<String>();
        // fromVersion 20, the value getVersion reports, is below 25 and gets all eight definitions
        // in order. A fromVersion of 25 or higher gets an empty list.
        if (fromVersion < 25) {
            // the speak table's layout (SpeakMessageTable), whose column places CacheSpeakMessage
            // finds once and reads in rows of either table
            columns.add(SqlColumnBuilder.buildColumn("_recommend_list", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_5_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_6_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_7_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_8_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_9_url", ColumnType.TEXT));
            // String.valueOf(0) produces the same default text "0" that the other tables pass as a
            // literal.
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_local", ColumnType.INTEGER, String.valueOf(0)));
            columns.add(SqlColumnBuilder.buildColumn("_school_group_id", ColumnType.TEXT));
        }
        return columns;
    }
}
