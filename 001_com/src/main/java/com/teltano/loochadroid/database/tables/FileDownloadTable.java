/*
 * Declares the schema of the file download table at version 3: an auto-increment id plus URL,
 * status text, total size, current progress and local path columns, each built through
 * SqlColumnBuilder, with no upgrade statements of its own.
 */
package com.teltano.loochadroid.database.tables;

import java.util.List;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

public class FileDownloadTable extends TableSchema {
    public static final String COL_ID = "_id";
    public static final String COL_URL = "_url";
    public static final String COL_SIZE = "_size";
    public static final String COL_CURRENT = "_current";
    public static final String COL_STATUS = "_status";
    public static final String COL_LOCAL_PATH = "_local_path";

    @Override
    public String getTableName() {
        return "_file_download";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> statements) {
        statements.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey(COL_ID));
        statements.add(SqlColumnBuilder.buildColumn(COL_URL, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COL_STATUS, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COL_SIZE, ColumnType.LONG));
        // The current column is the only one here built with buildNotNullColumn; size, by
        // contrast, is a plain LONG column.
        statements.add(SqlColumnBuilder.buildNotNullColumn(COL_CURRENT, ColumnType.LONG));
        statements.add(SqlColumnBuilder.buildColumn(COL_LOCAL_PATH, ColumnType.TEXT));
    }
}
