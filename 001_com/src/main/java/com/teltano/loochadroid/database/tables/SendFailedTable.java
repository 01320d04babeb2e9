/*
 * Defines the _send_failed table at version 11: an auto-increment _id, a text _type, a _time, a
 * blob payload in _data, and a _status that defaults to 1 when an insert leaves it out.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class SendFailedTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_send_failed";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
		columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "1"));
		columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
	}
}
