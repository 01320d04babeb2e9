/*
 * Defines the attachment columns (vote options, media size, links, prices and similar) that
 * CommunityMessageTable appends to its own message table through addColumns, so these columns live
 * inside _community_msg rather than in a table of their own. Its name and version methods return
 * null and 0, and CommunityMessageTable creates an instance solely to call addColumns.
 */
package com.teltano.loochadroid.circle.db;

import com.teltano.loochadroid.database.table.BaseTable;
import com.teltano.loochadroid.database.tables.TableSchema.ColumnType;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * Attach表
 *  快捷投票等附件
 */

public class AttachTable extends BaseTable {
	public static final String TABLE_NAME = null;
	/**
	 * ITEM_ID is not added by addColumns; the host table CommunityMessageTable adds its own "_id"
	 * primary key before these columns.
	 */
	public final static String ITEM_ID = "_id";
	public static final String ATTACH_TYPE = "_attach_type";
	public static final String ATTACH_ID = "_attach_id";
	public static final String ATTACH_M = "_attach_m";
	public static final String ATTACH_SRC = "_attach_src";
	public static final String ATTACH_WIDTH = "_attach_width";
	public static final String ATTACH_HEIGHT = "_attach_height";
	public static final String ATTACH_LINK = "_attach_link";
	public static final String ATTACH_DURATION = "_attach_duration";
	public static final String ATTACH_NAME = "_attach_name";
	public static final String ATTACH_TITLE = "_attach_title";
	public static final String ATTACH_SCHOOL = "_attach_school";
	public static final String ATTACH_OPTIONS = "_attach_options";
	public static final String ATTACH_REDIRECT = "_attach_redirect";
	public static final String CONVERSATION_TEXT = "_conversation_text";
	public static final String TASK_BUFF = "_task_buf";
	public static final String ATTACH_COUNT = "_attach_count";
	public static final String ATTACH_PRICE = "_attach_price";
	public static final String AT_FLAG = "_at_flag";//@标识1有@

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	/**
	 * Appends one definition per column to the caller's list, after whatever the host table has
	 * already added, so the order here sets the trailing column order of _community_msg; no
	 * primary key or constraint is added here.
	 */
	@Override
	public void addColumns(List<String> createItemColumns) {
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_TYPE, ColumnType.LONG));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_ID, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_M, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_SRC, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_WIDTH, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_HEIGHT, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_DURATION, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_LINK, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_REDIRECT, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_TITLE, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_NAME, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_OPTIONS, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_SCHOOL, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(CONVERSATION_TEXT, ColumnType.TEXT));
		// TASK_BUFF is the only binary column, declared BLOB; every other column except
		// ATTACH_TYPE and AT_FLAG is TEXT, including width, height, count and price.
		createItemColumns.add(SqlColumnBuilder.buildColumn(TASK_BUFF, ColumnType.BLOB));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_COUNT, ColumnType.TEXT));
		createItemColumns.add(SqlColumnBuilder.buildColumn(ATTACH_PRICE, ColumnType.TEXT));
		// AT_FLAG defaults to 0, so rows inserted without it read as not flagged; the
		// _school_community insert trigger reads new._at_flag from this column and sets its own
		// flag to 1 when this value is 1.
		createItemColumns.add(SqlColumnBuilder.buildColumnWithDefault(AT_FLAG, ColumnType.INTEGER, "0"));
	}

}
