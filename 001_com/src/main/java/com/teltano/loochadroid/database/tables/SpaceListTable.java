/*
 * Defines _space_list at version 11 as (_id, _owner) pairs forming the composite primary key. Each
 * pair has _credit and _state columns that default to 0 when an insert leaves them out.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class SpaceListTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_space_list";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildColumn("_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_owner", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_credit", ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_state", ColumnType.INTEGER, "0"));
		// An _id may appear under many owners, but only once per owner.
		columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_id", "_owner"));
	}
}
