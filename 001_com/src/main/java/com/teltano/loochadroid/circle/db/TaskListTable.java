/*
 * Declares the _task_list table linking task ids to community ids with a time, with no primary key
 * column and a unique constraint on the id and community pair.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class TaskListTable extends BaseTable{

	public static final String TABLE_NAME = "_task_list";
	public static final String ITEM_ID = "_id";
	public static final String COMMUNITY_ID = "_community_id";
	public static final String AT_TIME = "_time";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getVersion() {
		return 16;
	}

	/**
	 * Always returns an empty list, so no index or trigger is produced for this table at any
	 * version.
	 */
	@Override
	public List<String> createIndexes(int currentVersion) {
		return new ArrayList<String>();
	}
	
	
	@Override
	public void addColumns(List<String> createItemColumns) {
		createItemColumns.add(SqlColumnBuilder.buildColumn(TaskListTable.ITEM_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(TaskListTable.COMMUNITY_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(TaskListTable.AT_TIME, ColumnType.LONG));
		// A task id may appear in several communities, but repeating the same task and community
		// pair violates the constraint.
		createItemColumns.add(SqlColumnBuilder.buildUniqueConstraint(ITEM_ID, TaskListTable.COMMUNITY_ID));
	}

}
