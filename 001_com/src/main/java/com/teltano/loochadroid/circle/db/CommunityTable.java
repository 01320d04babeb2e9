/*
 * Declares the _community table: one row per community keyed by a TEXT _id, carrying group and
 * school names, display fields, owner details, member limits, notification and task counters and
 * the user's privilege. Defaults fill the counters and switches when an insert omits them, so a
 * new row reads as 0 members, a 500-member cap, notifications on and messages received.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * 话题表
 */
public class CommunityTable extends BaseTable {

	public static final String TABLE_NAME = "_community";

	public final static String ITEM_ID = "_id";
	public final static String GROUP_ID = "_group_id";
	public final static String SCHOOL_NAME = "_school_name";
	public static final String NAME = "_name";
	public static final String LOGO = "_logo";
	public static final String DESCRIPTION = "_description";
	public static final String CREATE_TIME = "_create_time";
	public static final String TYPE = "_type";
	public final static String OWNER_ID = "_owner_id";
	/**
	 * OWNER_NAME and OWNER_AVATAR map to columns named _creator_name and _creator_avatar, so
	 * queries must use these constants rather than owner-style column names.
	 */
	public final static String OWNER_NAME = "_creator_name";
	public final static String OWNER_AVATAR = "_creator_avatar";
	public static final String USER_ID = "_user_id";
	public static final String QRCODE = "_qrcode";
	public static final String PHONE_NUM = "_phone_num";
	public final static String MEMBER_COUNT = "_member_count";
	public final static String MAX_MEMNUM = "_max_member";
	public final static String NOTIFY = "_notify";
    public static final String VERIFY_QUESTION = "_verify_question";
	public final static String ALL_TASK = "_all_task";
	public final static String FINISH_TASK = "_finish_task";
	public static final String PRIVILEGE = "_privilege";
	public static final String RECEIVE_MSG="_receive_msg";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getVersion() {
		return 16;
	}

	/**
	 * The column order in the table follows the add calls here, not the order of the constants
	 * above; for example LOGO is added before NAME.
	 */
	@Override
	public void addColumns(List<String> createItemColumns) {
		createItemColumns.add(SqlColumnBuilder.buildPrimaryKeyColumn(ITEM_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(GROUP_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(SCHOOL_NAME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(LOGO, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(NAME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(DESCRIPTION, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(CREATE_TIME, ColumnType.LONG));
		// TYPE defaults to 0.
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(TYPE,ColumnType.INTEGER,"0"));
		createItemColumns.add(SqlColumnBuilder.buildColumn(OWNER_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(USER_ID,ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(PHONE_NUM, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(OWNER_NAME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(QRCODE, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(OWNER_AVATAR, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(MEMBER_COUNT,ColumnType.INTEGER,"0"));
		// MAX_MEMNUM defaults to 500, so a row inserted without it allows 500 members while
		// MEMBER_COUNT starts at 0.
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(MAX_MEMNUM, ColumnType.INTEGER,"500"));
		// NOTIFY is the only NOT NULL column here; with default 1, omitting it yields 1, while
		// inserting an explicit null is rejected.
		createItemColumns.add(SqlColumnBuilder.buildNotNullColumnWithDefault(NOTIFY, ColumnType.INTEGER, "1"));
        createItemColumns.add(SqlColumnBuilder.buildColumn(VERIFY_QUESTION, ColumnType.TEXT));
		// Both task counters start at 0 and are stored in separate columns.
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(ALL_TASK, ColumnType.INTEGER,"0"));
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(FINISH_TASK, ColumnType.INTEGER,"0"));
		// PRIVILEGE has no default and stays null when not written.
		createItemColumns.add(SqlColumnBuilder.buildColumn(PRIVILEGE,ColumnType.INTEGER));
		// RECEIVE_MSG defaults to 1.
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(RECEIVE_MSG,ColumnType.INTEGER, "1"));
	}
}
