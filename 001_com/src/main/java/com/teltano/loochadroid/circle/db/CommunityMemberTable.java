/*
 * Declares the _community_member table, one row per member keyed by a TEXT _id, with the user's
 * id, avatar, name, pinyin, group id, privilege, timestamps, verify state and enterprise id. It
 * also supplies an index on _group_id when the passed schema version is older than 16.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题成员表
 */
public class CommunityMemberTable extends BaseTable{
	
	public static final String TABLE_NAME = "_community_member";
	public final static String ITEM_ID="_id";
	public static final String USER_ID = "_user_id";
    public static final String ENTERPRISE_ID="_enterprise_id";
	public final static String AVATAR="_avatar";
	public final static String NAME="_name";
    public final static String PINYIN="_pinyin";
	public final static String GROUP_ID="_group_id";
	public static final String PRIVILEGE = "_privilege";
	public static final String AT_TIME="_time";
	public static final String UPDATE_TIME="_update_time";
	public static final String VERIFY_STATE = "_verify_state";
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	@Override
	public int getVersion() {
		return 16;
	}
	/**
	 * Returns the CREATE INDEX statement only for a passed version below 16: for 15 the list holds
	 * one statement, for 16 or higher it is empty, so a schema already at 16 gets no index
	 * statement.
	 */
	@Override
	public List<String> createIndexes(int currentVersion) {
		List<String> sqls = new  ArrayList<String>();
		if (currentVersion < 16) {
			sqls.add("CREATE INDEX _group_id_index ON "+TABLE_NAME+" ("+GROUP_ID+");");
		}
		return sqls;
	}
	@Override
	public void addColumns(List<String> createItemColumns) {
		createItemColumns.add(SqlColumnBuilder.buildPrimaryKeyColumn(ITEM_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(USER_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(AVATAR, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(NAME, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(PINYIN, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(GROUP_ID,ColumnType.TEXT));
		// PRIVILEGE is INTEGER with no default, and both times are LONG, unlike the TEXT times in
		// _circle_notice.
		createItemColumns.add(SqlColumnBuilder.buildColumn(PRIVILEGE, ColumnType.INTEGER));
		createItemColumns.add(SqlColumnBuilder.buildColumn(AT_TIME, ColumnType.LONG));
		createItemColumns.add(SqlColumnBuilder.buildColumn(UPDATE_TIME, ColumnType.LONG));
		createItemColumns.add(SqlColumnBuilder.buildColumn(VERIFY_STATE, ColumnType.TEXT));
        // ENTERPRISE_ID is declared near the top but added last, so it is the final column in the
        // table.
        createItemColumns.add(SqlColumnBuilder.buildColumn(ENTERPRISE_ID,ColumnType.TEXT));
	}
}
