/*
 * Builds the _signature table on BaseSpaceTable without the space and message type columns, then
 * appends _level and _honorary as text. Upgrades add four profile text columns plus whatever the
 * content entity reports. They also add the comment sync trigger pair that links this table to
 * _space_messages.
 */
package com.teltano.loochadroid.database.tables;

import android.util.Pair;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SignatureTable extends BaseSpaceTable<MessageContentTable> {

	@Override
	public String getTableName() {
		return "_signature";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	protected boolean omitsSpaceType() {
		return true;
	}

	@Override
	public void defineColumns(List<String> columns) {
		super.defineColumns(columns);
		columns.add(SqlColumnBuilder.buildColumn("_level", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_honorary", ColumnType.TEXT));
	}

	@Override
	protected MessageContentTable createEntity() {
		// getUpgradeColumns builds a MessageContentTable with these same three settings. Change
		// both together so the upgrade columns match the entity columns created here.
		return new MessageContentTable(false).setThumbSizeEnabled(false).setSecondThumbEnabled(false);
	}

	@Override
	public List<String> getUpgradeStatements(int oldVersion) {
		List<String> stmts = new ArrayList<String>();
		// Databases older than 11 get both trigger statements from the Pair, first and then
		// second.
		if (oldVersion < 11) {
			Pair<String, String> stmt = RealtimeInfoTable.buildCommentSyncTriggers("_space_messages", getTableName());
			stmts.add(stmt.first);
			stmts.add(stmt.second);
		}
		return stmts;
	}

	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		List<String> newColumns = new ArrayList<String>();
		if (oldVersion < 12) {
			newColumns.add(SqlColumnBuilder.buildSimpleColumn("_schoolname", ColumnType.TEXT));
			newColumns.add(SqlColumnBuilder.buildSimpleColumn("_gender", ColumnType.TEXT));
			newColumns.add(SqlColumnBuilder.buildSimpleColumn("_birthday", ColumnType.TEXT));
			newColumns.add(SqlColumnBuilder.buildSimpleColumn("_constellation", ColumnType.TEXT));
		}
		MessageContentTable contentTable = new MessageContentTable(false).setThumbSizeEnabled(false).setSecondThumbEnabled(false);
		newColumns.addAll(contentTable.getUpgradeColumns(oldVersion));
		return newColumns;
	}
}
