/*
 * Describes the SQLite layout of the emoji table: its name, schema version 11, the ordered column
 * definitions produced through SqlColumnBuilder, and the extra statements for databases created at
 * an older version. The column-name constants are public so code that reads or writes rows uses
 * the same strings as the schema.
 */
package com.teltano.loochadroid.database.tables;

import java.util.ArrayList;
import java.util.List;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

public class EmojiTable extends TableSchema {

	public static final String COLUMN_NAME_EMOJI_ITEM_IMG = "_img";
	public static final String COLUMN_NAME_EMOJI_ITEM_ICON = "_icon";
	public static final String COLUMN_NAME_EMOJI_ITEM_MINI_ICON = "_mini_icon";
	public static final String COLUMN_NAME_EMOJI_ITEM_DESC = "_desc";
	public static final String COLUMN_NAME_EMOJI_ITEM_TIME = "_time";
	public static final String COLUMN_NAME_EMOJI_ITEM_NAME = "_name";

	public static final String COLUMN_NAME_EMOJI_ITEM_ZIP = "_zip";

	public static final String COLUMN_NAME_EMOJI_ITEM_EMOJIS = "_emojis";
	public static final String COLUMN_NAME_EMOJI_RES_DOWNLOADED = "_res_downloaded";

	@Override
	public String getTableName() {
		return "_emojis";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	/**
	 * Appends one definition string per column to the caller's list, in the order shown; _id is a
	 * TEXT primary key, _emojis holds raw bytes as a BLOB, and the downloaded flag starts at 0 for
	 * rows that do not set it.
	 */
	@Override
	public void defineColumns(List<String> statements) {
		statements.add(SqlColumnBuilder.buildPrimaryKeyColumn(
				"_id", ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_NAME, ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_IMG, ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_ICON, ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_MINI_ICON, ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_TIME, ColumnType.LONG));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_DESC, ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_ZIP, ColumnType.TEXT));
		statements.add(SqlColumnBuilder.buildColumn(
				COLUMN_NAME_EMOJI_ITEM_EMOJIS, ColumnType.BLOB));
		statements.add(SqlColumnBuilder.buildColumnWithDefault(
				COLUMN_NAME_EMOJI_RES_DOWNLOADED, ColumnType.INTEGER, "0"));
	}

	/**
	 * Only an older stored version gets statements: with oldVersion 10 the list holds the index
	 * statement, with 11 or above it is empty, so the index is added once when moving to version
	 * 11.
	 */
	@Override
	public List<String> getUpgradeStatements(int oldVersion) {
		List<String> statements = new ArrayList<>();
		if (oldVersion < 11) {
			statements.add("CREATE INDEX _emoji_id_index ON _emojis (_id);");
		}
		return statements;
	}

}
