/*
 * Defines _space_hot_comments at version 28 from the same reply-enabled content base as
 * _space_comments. defineColumns then appends the hot-comment, praise, school and third-thumbnail
 * columns, so a newly created table holds them directly.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class SpaceHotCommentsTable extends RepliedMessageTable {

	@Override
	public String getTableName() {
		return "_space_hot_comments";
	}

	@Override
	public int getVersion() {
		return 28;
	}

	@Override
	protected MessageContentTable getBaseColumns() {
		return new MessageContentTable(true).setThumbSizeEnabled(false).setReplyEnabled(true);
	}

	@Override
	public void defineColumns(List<String> columns) {
		super.defineColumns(columns);
		columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_type", ColumnType.INTEGER, "0"));
		// These use the same names, types and defaults that SpaceCommentsTable adds as upgrade
		// columns below 26, so keep them aligned when either changes.
		columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_ishotcomment", ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_praisecount", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_praised", ColumnType.TEXT, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_publisher_school", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_thumb_3_url", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_thumb_3_w", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_thumb_3_h", ColumnType.INTEGER));

	}
}
