/*
 * Shared column layout for space tables. defineColumns appends, in order, a primary key _id of
 * getIdType, an owner column, the optional type pair, the RealtimeInfoTable columns and then the
 * entity columns from an ExtendedTable. Subclasses steer it through the overridable hooks and
 * append their own columns after calling super.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public abstract class BaseSpaceTable<E extends MessageContentTable> extends TableSchema {

	/**
	 * Returns TEXT unless a subclass overrides it, and this sets the type of the primary key _id.
	 */
	protected ColumnType getIdType() {
		return ColumnType.TEXT;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", getIdType()));
		columns.add(SqlColumnBuilder.buildColumn("_owner_id", ColumnType.TEXT));
		if (!omitsSpaceType()) {
			columns.add(SqlColumnBuilder.buildColumn("_space_type", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_message_type", ColumnType.INTEGER));
		}
		if (hasMessageColumns()) {
			RealtimeInfoTable infoTable = new RealtimeInfoTable();
			infoTable.defineColumns(columns);
		}
		ExtendedTable<E> extendedTable = new ExtendedTable<E>(createEntity(), usesMapping());
		extendedTable.defineColumns(columns);
	}

	protected abstract boolean omitsSpaceType();

	protected abstract E createEntity();

	protected boolean hasMessageColumns() {
		return true;
	}

	protected boolean usesMapping() {
		return true;
	}
}
