/*
 * Defines the _publisher table of three TEXT columns: id, name and avatar. None is declared as a
 * key, so the schema does not stop duplicate publisher ids.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class PublisherTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_publisher";
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildColumn("_publisher_id",ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_publisher_name",ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_publisher_avatar",ColumnType.TEXT));
	}
}
