/*
 * Declares the _video table at version 29 with twenty-five columns and no primary key; a
 * constraint over the pair _tv_id and _v_id makes rows unique. It also gives one upgrade step that
 * indexes _state for databases older than 29.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class VideoTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_video";
    }

    @Override
    public int getVersion() {
        return 29;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildColumn("_tv_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_tv_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_v_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_v_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_episode", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_size", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_completed_size", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_state", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_cover", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_origin_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_cache_path", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_quality", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_source", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_media_type", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_part_count", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_current_part", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_stream_info", ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumn("_other_info", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_new_concat_path", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_create_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_deleted", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_is_url_invalid", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_is_pause_by_human", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_episode_type", ColumnType.TEXT));
        // The constraint is appended after all column definitions, as SQLite requires table
        // constraints to follow the columns. Two rows may share a _tv_id or a _v_id, but not both.
        columns.add(SqlColumnBuilder.buildUniqueConstraint("_tv_id", "_v_id"));
    }

    /**
     * Returns a new list. A database at version 28 gets the single CREATE INDEX statement; one
     * already at 29 gets an empty list, so the index is not requested again.
     */
    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> sql = new ArrayList<String>();
        if(oldVersion < 29){
            // The statement has no IF NOT EXISTS, so it fails if an index named _video_state_index
            // already exists.
            sql.add("CREATE INDEX _video_state_index ON _video" + " (_state);");
        }
        return sql;
    }
}
