/*
 * Defines the _recommend_user table as a single TEXT primary key, _user_id, so each user id is
 * stored at most once. It reports version 18 and has no upgrade columns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class RecommendUserTable extends TableSchema {
	@Override
	public String getTableName() {
		return "_recommend_user";
	}

	@Override
	public int getVersion() {
		return 18;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_user_id", ColumnType.TEXT));
	}
}
