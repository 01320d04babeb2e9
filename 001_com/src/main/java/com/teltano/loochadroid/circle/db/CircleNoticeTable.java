/*
 * Declares the schema of the _circle_notice table, keyed by a TEXT _id, holding for each notice
 * the user it concerns, its type, message, read state, times, target object, flag and community.
 * Every column, including read state and both times, is declared TEXT, and this class does not
 * override createIndexes.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * 话题通知Table
 */
public class CircleNoticeTable extends BaseTable {

	public static final String TABLE_NAME = "_circle_notice";

	public static final String ITEM_ID = "_id";
	public final static String USER_ID = "_v_id";//消息对应的用户id
	public final static String USER_NAME = "_v_name";//消息对应的用户昵称
	public final static String USER_AVATAR = "_v_avatar";//消息对应的用户头像
	public static final String TYPE = "_type";
	public static final String MESSAGE = "_message";
	public static final String READ = "_read";
	public static final String TIME = "_time";
	public static final String UPDATE_TIME = "_update_time";
	public static final String OBJECT_ID = "_obj_id";
	public final static String FLAG = "_flag";
	public static final String COMMUNITY_ID = "_community_id";


	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getVersion() {
		// Version 16 matches the other tables in this package.
		return 16;
	}

	@Override
	public void addColumns(List<String> createItemColumns) {
		// Declared as the primary key, so each notice _id can appear at most once.
		createItemColumns.add(SqlColumnBuilder.buildPrimaryKeyColumn(ITEM_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(USER_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(USER_NAME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(USER_AVATAR, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(TYPE, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(MESSAGE, ColumnType.TEXT));
		// READ is stored as TEXT, so code that reads or filters it must use the same string form
		// it writes.
		createItemColumns.add(SqlColumnBuilder.buildColumn(READ, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(TIME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(UPDATE_TIME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(OBJECT_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(FLAG, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(COMMUNITY_ID, ColumnType.TEXT));
	}

}
