/*
 * Declares the _community_task table of tasks posted in a community: poster fields, community id,
 * count, per-item price, choice number, state, time, other and applying users, a binary attachment
 * buffer, a personal state and a related message id. Rows are keyed by a TEXT _id, and an extra
 * index on that _id is produced for schemas below version 16.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题任务
 */
public class CommunityTaskTable extends BaseTable
{

    public static final String TABLE_NAME="_community_task";
    public static final String ITEM_ID="_id";
    public static final String USER_ID="_user_id";
    public static final String NAME="_name";
    public static final String AVATAR="_avatar";
    public static final String COMMUNITY_ID="_community_id";
    public static final String COUNT="_count";
    public static final String EVERY_PRICE="_every_price";
    public static final String CHOICE_NUM="_choice_num";
    public static final String STATE="_state";
    public static final String TIME="_time";
    public static final String OTHER_USER="_other_user";
    /**
     * The column is named _attache_buf, distinct from AttachTable's _task_buf, so this buffer is
     * separate from the one stored with messages.
     */
    public static final String ATTACH_BUF="_attache_buf";
    public static final String PERSONAL_STATE = "_personal_state";
    public static final String APPLY_USERS="_apply_users";
    public static final String APPLY_NUM="_apply_num";
    /**
     * MESSAGE_ID holds a message id as TEXT; nothing in this schema ties it to a _community_msg
     * row.
     */
    public static final String MESSAGE_ID="_message_id";


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public int getVersion() {
        return 16;
    }

    /**
     * For a passed version of 15 the list holds the _id_index statement; for 16 and above it is
     * empty.
     */
    @Override
    public List<String> createIndexes(int currentVersion) {
        List<String> sqls = new  ArrayList<String>();
        if (currentVersion < 16) {
            sqls.add("CREATE INDEX _id_index ON "+TABLE_NAME+" ("+ITEM_ID+");");
        }
        return sqls;
    }

    @Override
    public void addColumns(List<String> createItemColumns) {
        // _id is the primary key, so each task id appears once.
        createItemColumns.add(SqlColumnBuilder.buildPrimaryKeyColumn(ITEM_ID, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(USER_ID,ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(NAME,ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(AVATAR,ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(COMMUNITY_ID,ColumnType.TEXT));
        // COUNT, EVERY_PRICE, CHOICE_NUM, STATE and PERSONAL_STATE are INTEGER with no default and
        // stay null unless written.
        createItemColumns.add(SqlColumnBuilder.buildColumn(COUNT,ColumnType.INTEGER));
        createItemColumns.add(SqlColumnBuilder.buildColumn(EVERY_PRICE,ColumnType.INTEGER));
        createItemColumns.add(SqlColumnBuilder.buildColumn(CHOICE_NUM,ColumnType.INTEGER));
        createItemColumns.add(SqlColumnBuilder.buildColumn(STATE,ColumnType.INTEGER));
        createItemColumns.add(SqlColumnBuilder.buildColumn(OTHER_USER,ColumnType.TEXT));
        // TIME is the only defaulted column, 0 when omitted, so an untimed task sorts before any
        // positive time in ascending order.
        createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(TIME,ColumnType.LONG,"0"));
        createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_BUF,ColumnType.BLOB));
        createItemColumns.add(SqlColumnBuilder.buildColumn(PERSONAL_STATE,ColumnType.INTEGER));
        // APPLY_USERS is TEXT while APPLY_NUM holds a count separately; the schema does not keep
        // them in step.
        createItemColumns.add(SqlColumnBuilder.buildColumn(APPLY_USERS, ColumnType.TEXT));
        createItemColumns.add(SqlColumnBuilder.buildColumn(APPLY_NUM,ColumnType.INTEGER));
        createItemColumns.add(SqlColumnBuilder.buildColumn(MESSAGE_ID,ColumnType.TEXT));
    }
}
