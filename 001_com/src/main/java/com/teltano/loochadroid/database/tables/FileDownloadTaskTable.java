/*
 * Declares the schema of the download task table at version 3: an auto-increment _id and four TEXT
 * columns for a download user id, a URL, a file name and an image, with no upgrade statements of
 * its own.
 */
package com.teltano.loochadroid.database.tables;

import java.util.List;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

public class FileDownloadTaskTable extends TableSchema {
    public static final String COL_ID = "_id";

    public static final String COL_DOWNLOAD_USER_ID = "_download_user_id";

    public static final String COL_URL = "_url";

    public static final String COL_FILE_NAME = "_file_name";
    public static final String COL_IMAGE = "_image";



    @Override
    public String getTableName() {
        return "_file_download_task";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> statements) {
        // Definitions reach the caller's list in this order, the key first and the four TEXT
        // columns after it.
        statements.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey(COL_ID));
        statements.add(SqlColumnBuilder.buildColumn(COL_DOWNLOAD_USER_ID, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COL_URL, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COL_FILE_NAME, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COL_IMAGE, ColumnType.TEXT));
    }
}
