/*
 * Abstract schema for reply tables. Subclasses provide the MessageContentTable whose columns sit
 * between the publisher columns and the status columns, and they may override getPrimaryKeyType,
 * which defaults to TEXT. Every subclass shares the same upgrade rule, which adds _disabled when
 * moving up from a version below 28.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.ArrayList;
import java.util.List;

public abstract class RepliedMessageTable extends TableSchema {

    protected ColumnType getPrimaryKeyType() {
        return ColumnType.TEXT;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", getPrimaryKeyType()));
        columns.add(SqlColumnBuilder.buildColumn("_replied_msg_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_create_time", ColumnType.TEXT));
        // _floor defaults to -1 when no floor number is given.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_floor", ColumnType.INTEGER, "-1"));
        columns.add(SqlColumnBuilder.buildColumn("_mine", ColumnType.TEXT));
        new PublisherTable().defineColumns(columns);
        getBaseColumns().defineColumns(columns);
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<String>();
        // For example, an oldVersion of 27 adds the column, while 28 or higher returns an empty
        // list rather than null.
        if (oldVersion < 28) {
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_disabled", ColumnType.INTEGER, "0"));
        }
        return columns;
    }

    protected abstract MessageContentTable getBaseColumns();
}
