/*
 * Declares the _community_msg table of community messages: sender fields, time, disabled and
 * status flags, community id and floor number, followed by every attachment column from
 * AttachTable. Rows inserted or updated here fire the triggers that SchoolCommunityTable defines
 * to refresh its per-community summary, and those triggers read _at_flag and _conversation_text
 * from the appended attachment columns.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题消息表
 */
public class CommunityMessageTable extends BaseTable
{

    public static final String TABLE_NAME = "_community_msg";
    public static final String ITEM_ID = "_id";
    public static final String USER_ID = "_user_id";
    public static final String AVATAR = "_avatar";
    public static final String NAME = "_name";
    public static final String AT_TIME = "_time";
    public static final String DISABLED = "_disabled";
    public static final String STATUS="_status";
    public static final String COMMUNITY_ID = "_community_id";
    //楼层
    public static final String MESSAGE_SEQUENCE="_floor";

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    public int getVersion()
    {
        return 16;
    }

    @Override
    public void addColumns(List<String> createItemColumns)
    {
        createItemColumns.add(SqlColumnBuilder.buildPrimaryKeyColumn(ITEM_ID, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(USER_ID, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(AVATAR, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(NAME, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(AT_TIME, ColumnType.LONG));
        // DISABLED and STATUS default to 0 when an insert omits them.
        createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(DISABLED, ColumnType.INTEGER,"0"));
        createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(STATUS, ColumnType.INTEGER,"0"));
        createItemColumns.add(SqlColumnBuilder.buildColumn(COMMUNITY_ID, ColumnType.TEXT));
        // A floor of -1 marks a message inserted without a floor; such an insert still overwrites
        // _last_floor in the summary row with -1 when its time is accepted by the trigger.
        createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(MESSAGE_SEQUENCE, ColumnType.INTEGER,"-1"));
        // Attachment columns are appended last, after this table's own columns, so a message and
        // its attachment data share one row.
        new AttachTable().addColumns(createItemColumns);
    }

    /**
     * Emits the _community_id index only for a passed version below 16; at 16 or above the list is
     * empty.
     */
    @Override
	public List<String> createIndexes(int currentVersion) {
		List<String> sqls = new  ArrayList<String>();
		if (currentVersion < 16) {
			sqls.add("CREATE INDEX _community_id_msg_index ON "+TABLE_NAME+" ("+COMMUNITY_ID+");");
		}
		return sqls;
	}
}
