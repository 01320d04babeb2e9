/*
 * Defines the _media_play table: an auto-increment _id, TEXT _user_id and _media_id, and an
 * INTEGER _seek_to. It overrides no upgrade hook.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class MediaPlayTable extends TableSchema {

	@Override
	public String getTableName() {
		return "_media_play";
	}

	@Override
	public int getVersion() {
		return 20;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
		columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_media_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_seek_to", ColumnType.INTEGER));
	}
}
