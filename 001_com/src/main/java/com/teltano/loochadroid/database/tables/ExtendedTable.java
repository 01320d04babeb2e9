/*
 * Wraps a MessageContentTable to build a column fragment made of optional publisher columns, then
 * the wrapped table's columns, then creation, update and extra-content columns. Its null name and
 * version 0 mean it supplies columns for other tables rather than describing a table itself.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.List;

public class ExtendedTable<E extends MessageContentTable> extends TableSchema {
    private E baseColumns;
    private boolean includeBaseColumns;

    /**
     * baseColumns must not be null, because defineColumns calls it every time.
     */
    public ExtendedTable(E baseColumns, boolean includeBaseColumns) {
        this.baseColumns = baseColumns;
        this.includeBaseColumns = includeBaseColumns;
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void defineColumns(List<String> columns) {
        if (includeBaseColumns) {
            new PublisherTable().defineColumns(columns);
        }
        baseColumns.defineColumns(columns);
        columns.add(SqlColumnBuilder.buildColumn("_create_time", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_extra_content", ColumnType.BLOB));
    }
}
