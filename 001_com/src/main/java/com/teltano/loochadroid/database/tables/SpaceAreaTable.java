/*
 * Defines _space_area at version 11. One _id can hold several entries, one per _area value,
 * because the primary key is the (_id, _area) pair; _owner and _order are plain columns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class SpaceAreaTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_space_area";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildColumn("_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_area", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_owner", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_order", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_id", "_area"));
	}
}
