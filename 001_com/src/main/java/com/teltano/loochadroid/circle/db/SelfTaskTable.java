/*
 * Declares the _self_task table of id, type and time rows with no primary key column; uniqueness
 * comes from a constraint on the id and type pair, and an index on _type is produced for schemas
 * below version 16.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SelfTaskTable extends BaseTable{

	public static final String TABLE_NAME = "_self_task";
	public static final String ID = "_id";
	public static final String TYPE = "_type";
	public static final String AT_TIME = "_time";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getVersion() {
		return 16;
	}

	@Override
	public List<String> createIndexes(int currentVersion) {
		List<String> sqls = new  ArrayList<String>();
		if (currentVersion < 16) {
			sqls.add("CREATE INDEX _type_index ON "+TABLE_NAME+" ("+TYPE+");");
		}
		return sqls;
	}
	
	
	@Override
	public void addColumns(List<String> createItemColumns) {
		// ID is a plain TEXT column here, not a primary key.
		createItemColumns.add(SqlColumnBuilder.buildColumn(SelfTaskTable.ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(SelfTaskTable.TYPE, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(SelfTaskTable.AT_TIME, ColumnType.LONG));
		// The unique constraint on (_id, _type) lets one id appear under several types, but a
		// second row with the same id and type violates it.
		createItemColumns.add(SqlColumnBuilder.buildUniqueConstraint(SelfTaskTable.ID, SelfTaskTable.TYPE));
	}

}
