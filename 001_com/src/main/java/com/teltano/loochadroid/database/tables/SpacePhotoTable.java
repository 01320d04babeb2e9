/*
 * Defines _space_photo on BaseSpaceTable with the type pair left out at creation, a photo-enabled
 * entity, and appended status, failure job and _photo_url columns. Upgrades add the comment sync
 * trigger pair with _space_messages below version 11, and add the _space_type and _message_type
 * columns below 23.
 */
package com.teltano.loochadroid.database.tables;

import android.util.Pair;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpacePhotoTable extends BaseSpaceTable<MessageContentTable> {

	@Override
	public String getTableName() {
		return "_space_photo";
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
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_photo_url", ColumnType.TEXT));
	}

	@Override
	protected MessageContentTable createEntity() {
		return new MessageContentTable().setPhotoEnabled(true).setSecondThumbEnabled(false);
	}

	@Override
	public List<String> getUpgradeStatements(int oldVersion) {
		List<String> stmts = new ArrayList<String>();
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
		// These are the two columns that omitsSpaceType keeps out of defineColumns, and they are
		// the only ones returned, with no entity upgrade columns. For example, oldVersion 22 gets
		// both and oldVersion 23 gets none.
		if (oldVersion < 23) {
			newColumns.add(SqlColumnBuilder.buildColumn("_space_type", ColumnType.INTEGER));
			newColumns.add(SqlColumnBuilder.buildColumn("_message_type", ColumnType.INTEGER));
		}
		return newColumns;
	}
}
