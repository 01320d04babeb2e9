/*
 * Defines the _play_history table, keyed by a TEXT _tv_id, so each id has at most one row. Each
 * row holds the name, cover and episode text, plus two LONG values, _play_position and _play_time.
 * The table reports version 29 and has no upgrade columns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class PlayHistoryTable extends TableSchema {

	@Override
	public String getTableName() {
		return "_play_history";
	}

	@Override
	public int getVersion() {
		return 29;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_tv_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_tv_name", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_cover", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_episode", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_play_position", ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_play_time", ColumnType.LONG));
	}
}
