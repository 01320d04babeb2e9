/*
 * Defines _space_comments as a RepliedMessageTable whose content columns come from a reply-enabled
 * MessageContentTable, plus a non-null _type that defaults to 0. Upgrades add two indexes for
 * databases below 11. They also add columns for hot comments, praise, school and _disabled,
 * followed by the content table's own upgrade columns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpaceCommentsTable extends RepliedMessageTable {

	@Override
	public String getTableName() {
		return "_space_comments";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	protected MessageContentTable getBaseColumns() {
		return new MessageContentTable(true).setThumbSizeEnabled(false).setReplyEnabled(true);
	}

	@Override
	public void defineColumns(List<String> columns) {
		super.defineColumns(columns);
		columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_type", ColumnType.INTEGER, "0"));
	}

	@Override
	public List<String> getUpgradeStatements(int oldVersion) {
		List<String> stmts = new ArrayList<String>();
		// A plain CREATE INDEX fails in SQLite if the index name already exists, so these
		// statements must run only once per database.
		if (oldVersion < 11) {
			stmts.add("CREATE INDEX _space_comments_id_index ON " + getTableName() + " (_id);");
			stmts.add("CREATE INDEX _space_comments_replied_index ON " + getTableName() + " (_replied_msg_id);");
		}
		return stmts;
	}

	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		List<String> newColumns = new ArrayList<String>();
		if (oldVersion < 26) {
			newColumns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_ishotcomment", TableSchema.ColumnType.INTEGER, "0"));
			newColumns.add(SqlColumnBuilder.buildColumn("_praisecount", ColumnType.TEXT));
			newColumns.add(SqlColumnBuilder.buildColumnWithDefault("_praised", ColumnType.TEXT, "0"));
			newColumns.add(SqlColumnBuilder.buildColumn("_publisher_school", ColumnType.TEXT));
		}
		if (oldVersion < 28) {
			newColumns.add(SqlColumnBuilder.buildColumnWithDefault("_disabled", TableSchema.ColumnType.INTEGER, "0"));
		}
		// This uses the same configuration as getBaseColumns, so keep the two in step. For
		// example, oldVersion 27 yields just _disabled plus these columns.
		MessageContentTable contentTable = new MessageContentTable(true).setThumbSizeEnabled(false).setReplyEnabled(true);
		newColumns.addAll(contentTable.getUpgradeColumns(oldVersion));
		return newColumns;
	}
}
