/*
 * Defines the _news_contents table, keyed by a TEXT _id, with message type, title, content, image
 * metadata, an image buffer and two time columns. It then appends RealtimeInfoTable's counter
 * columns, so news rows also carry comment, commendation and share values.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class NewsContentsTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_news_contents";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	public void defineColumns(List<String> columns) {
		// The primary key is text, so rows are identified by the id string rather than by a
		// generated integer.
		columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_message_type", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_title", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_content", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_image_url", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_image_w", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_image_h", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_image_count", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_images_buf",ColumnType.BLOB));
		columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.TEXT));
		// _LOCAL_TIME is LONG, while _time above it is TEXT.
		columns.add(SqlColumnBuilder.buildColumn("_LOCAL_TIME", ColumnType.LONG));
		// A new RealtimeInfoTable appends its five columns to the same list, after _LOCAL_TIME.
		// Any change to that class changes this table's layout.
		new RealtimeInfoTable().defineColumns(columns);
	}
	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		List<String> columns = new ArrayList<String>();
		// Example: oldVersion 17 gets five definitions, _classify_id through _subscribe. An
		// oldVersion of 18 or above gets an empty list.
		if(oldVersion < 18) {
			columns.add(SqlColumnBuilder.buildColumn("_classify_id", ColumnType.LONG));
			columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_template", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_subscribe", ColumnType.INTEGER));
		}
		return columns;
	}
}
