/*
 * Declares the _world_news table at version 18 with forty-six columns and no primary key. It also
 * lists further columns for databases whose old version is below 19, 20 or 25. Only _status and
 * _fail_job_id are declared NOT NULL; every other column is built with the plain builder.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class WorldNewsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_world_news";
    }

    @Override
    public int getVersion() {
        return 18;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is built as an ordinary column, so nothing in the schema rejects a second row with
        // the same _id.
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
        // _user_id is LONG here, whereas _universe_data, _user_verifyed and _visitor_v2 declare
        // _user_id as TEXT.
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_verify", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_small_classify_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_recommend_info_id", ColumnType.LONG));
        // Only four photo URL columns are defined here; _photo_5_url to _photo_9_url come only
        // from getUpgradeColumns.
        columns.add(SqlColumnBuilder.buildColumn("_photo_1_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_2_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_3_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_4_url", ColumnType.TEXT));
        // The photo width and height are TEXT, unlike the INTEGER image sizes in _waterfall, so
        // numbers stored here come back as strings.
        columns.add(SqlColumnBuilder.buildColumn("_photo_1_w", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_photo_1_h", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_audio_1_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_audio_1_duration", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_video_1_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_video_1_duration", ColumnType.TEXT));
        // _media_buf is the only BLOB defined here; a second one, _data, comes from the upgrade
        // list.
        columns.add(SqlColumnBuilder.buildColumn("_media_buf", ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumn("_anony", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_src_h", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_src_w", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_play_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_media_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_flag", ColumnType.INTEGER));
        // Both are asked for as NOT NULL with default "0", so an insert may leave them out and
        // they start at 0, but an explicit null is rejected.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_fetch_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_come_from", ColumnType.TEXT));
    }

    /**
     * Returns a new list on each call. Columns come in version order, _data first and
     * _school_group_id last, and a database at 25 or later gets an empty list.
     */
    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<String>();
        // These checks add up. A database at version 18 gets _data, _hot, _top, _master and
        // _photo_5_url to _photo_9_url, nine columns in all. At 22 it gets only the five photo
        // URLs.
        // The speak table's _recommend_list, _local and _school_group_id come with those five:
        // twelve and eight.
        if (oldVersion < 19) {
            columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
        }
        // A database at 19 skips _data but gets eleven columns: these three plus the eight of the
        // last group.
        if (oldVersion < 20) {
            columns.add(SqlColumnBuilder.buildColumn("_hot", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildColumn("_top", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildColumn("_master", ColumnType.INTEGER));
        }
        if(oldVersion < 25) {
            // the speak table's layout (SpeakMessageTable), whose column places CacheSpeakMessage
            // finds once and reads in rows of either table
            columns.add(SqlColumnBuilder.buildColumn("_recommend_list", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_5_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_6_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_7_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_8_url", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumn("_photo_9_url", ColumnType.TEXT));
            // _local is the only upgrade column given a default; String.valueOf(0) makes it "0".
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_local", ColumnType.INTEGER, String.valueOf(0)));
            columns.add(SqlColumnBuilder.buildColumn("_school_group_id", ColumnType.TEXT));
        }
        return columns;
    }
}
