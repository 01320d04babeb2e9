/*
 * Declares _school_community, one summary row per community keyed by _id, and installs two SQLite
 * triggers on _community_msg that copy the newest message into that row. The insert trigger
 * updates the row whose _id equals the message's _community_id, provided the message is at least
 * as new as the stored time; the update trigger refreshes the row only while the edited message is
 * the one it summarises. Both triggers, and so the columns they name, depend on
 * CommunityMessageTable and its appended AttachTable columns.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校话题Table
 */
public class SchoolCommunityTable extends BaseTable{

	public static final String TABLE_NAME = "_school_community";
	
	public static final String ITEM_ID = "_id";
	public static final String NAME = "_name";
	public static final String DES = "_desc";
	public static final String MEMBER_COUNT = "_member_count";
	public static final String MAX_MEMBER = "_max_member";
	/**
	 * LAST_FLOOR is written by the insert trigger from the message's _floor; READ_FLOOR is not
	 * touched by either trigger.
	 */
	public static final String LAST_FLOOR = "_last_floor";
	public static final String READ_FLOOR = "_read_floor";
	public static final String AT_FLAG = "_at_flag";//@标识1有@
	public static final String MESSAGE_ID = "_message_id";
	public static final String USER_ID = "_user_id";
	public static final String USER_NAME = "_user_name";
	public static final String MESSAGE = "_message";
	public static final String LOGO = "_logo";
	public static final String IMG = "_banner_img";
	public static final String MSG = "_banner_msg";
	public static final String BANNER_ID = "_banner_id";
	public static final String ALL_TASK = "_all_task";
	public static final String FINISH_TASK = "_finish_task";
	public static final String PRIVILEGE = "_privilege";
	public static final String TASK_COUNT = "_task_count";
	/**
	 * AT_TIME, stored as _time, is the value the triggers compare against and overwrite.
	 */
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
	 * Returns the four trigger statements only for a passed version below 16; each DROP TRIGGER IF
	 * EXISTS precedes its CREATE so the create does not fail when a trigger of that name already
	 * exists.
	 */
	@Override
	public List<String> createIndexes(int currentVersion) {
		List<String> sqls = new  ArrayList<String>();
		if (currentVersion < 16) {
			// Triggers keep the latest community message summary in sync with _community_msg
			sqls.add("DROP TRIGGER IF EXISTS update_school_community_on_insert_communitymessage;");
			// Worked case: with stored _time 200, a message for this community with _time 150
			// changes nothing, while one with _time 200 or 250 replaces message id, text, sender
			// and time and sets _last_floor to its _floor; a null stored _time accepts any
			// message. _at_flag is never cleared by this trigger. A message whose _community_id
			// matches no row updates nothing.
			sqls.add("CREATE TRIGGER update_school_community_on_insert_communitymessage AFTER INSERT ON _community_msg   WHEN 1=1   BEGIN    UPDATE _school_community SET                              _at_flag=CASE WHEN new._at_flag=1 THEN 1 ELSE _at_flag END,                             _message_id=new._id,                             _message=new._conversation_text,                             _user_name=new._name,                             _user_id=new._user_id,                             _time=new._time,                              _last_floor = new._floor           WHERE _id=new._community_id  AND (new._time>=_time OR _time IS NULL);  END;");
			sqls.add("DROP TRIGGER IF EXISTS update_school_community_on_update_communitymessage;");
			// Fires only if some summary row has _message_id equal to the old message _id, then
			// rewrites the row for new._community_id with no time check; it leaves _at_flag and
			// _last_floor unchanged, so editing the latest message refreshes its text and sender
			// without moving the floor.
			sqls.add("CREATE TRIGGER update_school_community_on_update_communitymessage AFTER UPDATE ON _community_msg   WHEN  EXISTS (SELECT 1 FROM _school_community c WHERE c._message_id=old._id )    BEGIN    UPDATE _school_community SET                              _message_id=new._id,                             _message=new._conversation_text,                             _user_name=new._name,                             _user_id=new._user_id,                             _time=new._time           WHERE _id=new._community_id ;  END;");
		}
		return sqls;
	}

	@Override
	public void addColumns(List<String> createItemColumns) {
		   createItemColumns.add(SqlColumnBuilder.buildPrimaryKeyColumn(ITEM_ID, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(NAME,ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(DES, ColumnType.TEXT));
		   // MEMBER_COUNT, MAX_MEMBER, the task counters, PRIVILEGE and both floors are TEXT here,
		   // unlike the INTEGER counters in _community.
		   createItemColumns.add(SqlColumnBuilder.buildColumn(MEMBER_COUNT, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(MAX_MEMBER, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(LOGO, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(ALL_TASK, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(FINISH_TASK, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(PRIVILEGE, ColumnType.TEXT));
		   // LAST_FLOOR is TEXT while _floor in _community_msg is INTEGER; the insert trigger
		   // writes that integer value into it.
		   createItemColumns.add(SqlColumnBuilder.buildColumn(LAST_FLOOR, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(READ_FLOOR, ColumnType.TEXT));
		   // An accepted insert sets this to 1 when the new message has _at_flag 1, and
		   // otherwise keeps the stored value.
		   createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(AT_FLAG, ColumnType.INTEGER, "0"));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(USER_ID, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(USER_NAME, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(MESSAGE, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(MESSAGE_ID, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(BANNER_ID,ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(IMG, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(MSG, ColumnType.TEXT));
		   createItemColumns.add(SqlColumnBuilder.buildColumn(TASK_COUNT,ColumnType.INTEGER));
		   // AT_TIME is LONG, and the insert trigger's new._time>=_time test compares it with the
		   // message's LONG _time.
		   createItemColumns.add(SqlColumnBuilder.buildColumn(AT_TIME, ColumnType.LONG));
	}

}
