/*
 * Declares the friends table: schema version 2, an INTEGER primary key in _id, and columns for
 * friend id, mobile, names, pinyin, avatar, create and update times, user and friend states, close
 * states and a flag. getUpgradeColumns separately returns column definitions for the level and pm
 * flag columns when an older version is being upgraded.
 */
package com.teltano.loochadroid.database.tables;

import java.util.ArrayList;
import java.util.List;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

public class FriendTable extends TableSchema {
    public static final String COLUMN_NAME_USER_ID = "_id";
    public static final String COLUMN_NAME_FRIEND_ID = "_friend_id";
    public static final String COLUMN_NAME_MOBILE = "_mobile";
    public static final String COLUMN_NAME_NAME = "_name";
    public static final String COLUMN_NAME_ALIAS = "_alias";
    public static final String COLUMN_NAME_PINYIN = "_pinyin";
    public static final String COLUMN_NAME_AVATAR = "_avatar";
    public static final String COLUMN_NAME_CREATE_TIME = "_create_time";
    public static final String COLUMN_NAME_UPDATE_TIME = "_update_time";
    public static final String COLUMN_NAME_USER_STATE = "_user_state";
    public static final String COLUMN_NAME_FRIEND_STATE = "_friend_state";
    public static final String COLUMN_NAME_CLOSE_USER_STATE = "_close_user_state";
    public static final String COLUMN_NAME_CLOSE_FRIEND_STATE = "_close_friend_state";
    public static final String COLUMN_NAME_LEVEL = "_level";
    public static final String COLUMN_NAME_FLAG = "_flag";

    /**
     * The pm flag column is introduced by the oldVersion < 23 branch of getUpgradeColumns.
     */
    public static final String COLUMN_NAME_PM_FLAG = "_pm_flag";

    @Override
    public String getTableName() {
        return "_friends";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    /**
     * Each threshold is tested on its own, so an old version can pick up several columns at once:
     * oldVersion 3 yields level and pm flag, oldVersion 10 yields only pm flag, and oldVersion 23
     * or above yields an empty list.
     */
    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> statements = new ArrayList<>();
        if (oldVersion < 4) {
            statements.add(SqlColumnBuilder.buildSimpleColumn(
                    COLUMN_NAME_LEVEL, ColumnType.INTEGER));
        }
        if(oldVersion < 23) {
            statements.add(SqlColumnBuilder.buildColumn(COLUMN_NAME_PM_FLAG, ColumnType.INTEGER));
        }
        return statements;
    }

    /**
     * Appends the definitions in table order; the constant COLUMN_NAME_USER_ID names the _id key,
     * which is typed INTEGER here, and both time columns are LONG.
     */
    @Override
    public void defineColumns(List<String> statements) {
        statements.add(SqlColumnBuilder.buildPrimaryKeyColumn(
                COLUMN_NAME_USER_ID, TableSchema.ColumnType.INTEGER));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_FRIEND_ID, ColumnType.INTEGER));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_MOBILE, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_NAME, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_ALIAS, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_PINYIN, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_AVATAR, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_CREATE_TIME, ColumnType.LONG));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_UPDATE_TIME, ColumnType.LONG));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_USER_STATE, ColumnType.INTEGER));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_FRIEND_STATE, ColumnType.INTEGER));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_CLOSE_USER_STATE, ColumnType.INTEGER));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_CLOSE_FRIEND_STATE, ColumnType.INTEGER));
        statements.add(SqlColumnBuilder.buildColumn(
                COLUMN_NAME_FLAG, ColumnType.INTEGER));
    }
}
