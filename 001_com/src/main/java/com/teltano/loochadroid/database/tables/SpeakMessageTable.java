/*
 * Describes the speak message table: its name, the version it reports, the full column set for a
 * fresh table, and the columns to add when moving up from an older version. defineColumns fills a
 * caller-supplied list in order and ends with a composite key entry over _id and _flag.
 * getUpgradeColumns builds a new list from a stored version number. The two lists are separate: a
 * column added only in an upgrade block, such as _status or _hot, does not appear in
 * defineColumns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpeakMessageTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_speak_message";
    }

    @Override
    public int getVersion() {
        // Schema version this table reports through its TableSchema override.
        return 17;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is a plain column here; the key entry added last pairs it with _flag.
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
        columns.add(SqlColumnBuilder.buildColumn("_media_buf", ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumn("_anony", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_src_h", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_src_w", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_play_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_media_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_flag", ColumnType.INTEGER));
        // Appended after every column definition so the key entry follows the columns it names;
        // the pair (_id, _flag), not _id alone, is what the key covers.
        columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_id", "_flag"));
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        if (oldVersion < 17) {
            // NOT NULL with default 0, so rows already in the table receive 0 instead of having no
            // value.
            columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_status", ColumnType.INTEGER, "0"));
            columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
        }
        if (oldVersion < 18) {
            // These two get no default, unlike the two columns in the block above.
            columns.add(SqlColumnBuilder.buildColumn("_fetch_time", ColumnType.LONG));
            columns.add(SqlColumnBuilder.buildColumn("_come_from", ColumnType.TEXT));
        }
        if (oldVersion < 19) {
            columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
        }
        if (oldVersion < 20) {
            columns.add(SqlColumnBuilder.buildColumn("_hot", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildColumn("_top", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildColumn("_master", ColumnType.INTEGER));
        }
        if (oldVersion < 25) {
            columns.add(SqlColumnBuilder.buildColumn("_recommend_list", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_5_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_6_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_7_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_8_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_9_url", ColumnType.TEXT));
            // String.valueOf(0) yields the default text "0", the same default the other builders
            // receive as a literal.
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_local", ColumnType.INTEGER, String.valueOf(0)));
        }
        // Same threshold as the block above, so both run together and _school_group_id is always
        // appended after _local.
        if (oldVersion < 25) {
            // a school bar's row (_meme_secondary) carries its school group; the two tables keep one layout, so
            // the column places that CacheSpeakMessage finds once hold for rows of either
            columns.add(SqlColumnBuilder.buildColumn("_school_group_id", ColumnType.TEXT));
        }
        return columns;
    }
}
