/*
 * Describes the _activity_info table as an ordered list of column definitions built through
 * SqlColumnBuilder, reported with version 3. It overrides no upgrade hooks, so its layout comes
 * entirely from defineColumns, and rows are keyed by the pair of _id and _flag.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class ActivityInfoTable extends TableSchema {

	@Override
	public String getTableName() {
		return "_activity_info";
	}

	@Override
	public int getVersion() {
		return 3;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildColumn("_id", TableSchema.ColumnType.LONG));
		// _flag defaults to 0, so an insert that leaves it out still fills both parts of the
		// composite key declared last.
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_flag", TableSchema.ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_group_id", TableSchema.ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_name", TableSchema.ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_type", TableSchema.ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_type_name", TableSchema.ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_template", TableSchema.ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_level", TableSchema.ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_logo", TableSchema.ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_start_time", TableSchema.ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_end_time", TableSchema.ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_attribute", TableSchema.ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_praise_count", TableSchema.ColumnType.INTEGER));
		// The key constraint comes after all column entries. One _id may appear once per _flag
		// value: rows (7, 0) and (7, 1) can coexist, but a second (7, 0) conflicts.
		columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_id", "_flag"));
	}
}
