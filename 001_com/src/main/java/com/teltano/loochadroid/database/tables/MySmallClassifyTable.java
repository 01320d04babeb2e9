/*
 * Defines the _my_small_classify table: an auto-increment _id followed by twelve columns. They mix
 * TEXT ids, names, icon and description with INTEGER type, template and _has_new values, and LONG
 * object, activity and count values. All are appended in order through SqlColumnBuilder. The table
 * reports version 17 and overrides no upgrade hook.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class MySmallClassifyTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_my_small_classify";
	}

	@Override
	public int getVersion() {
		return 17;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
		columns.add(SqlColumnBuilder.buildColumn("_classify_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_type",ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_name",ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_icon",ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_template", ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_object_id", ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_activity_id",ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumn("_des",ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_has_new",ColumnType.INTEGER));
		columns.add(SqlColumnBuilder.buildColumn("_sm_id1",ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_sm_id2",ColumnType.TEXT));
		// _sm_count is LONG, while the two _sm_id columns before it are TEXT.
		columns.add(SqlColumnBuilder.buildColumn("_sm_count",ColumnType.LONG));
	}

}
