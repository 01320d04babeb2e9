/*
 * Defines the file sync table at version 14: one auto-increment row per file, with user, server
 * id, local path, name, several NOT NULL state columns, a text size and a BLOB payload.
 * getUpgradeStatements adds a unique index over local path and user id for tables older than 14.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SyncFilesTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_sync_files";
    }

    @Override
    public int getVersion() {
        return 14;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        // _server_id is TEXT with default "-1", so a row inserted without a server id holds that
        // string rather than null.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_server_id", ColumnType.TEXT, "-1"));
        columns.add(SqlColumnBuilder.buildColumn("_local_path", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_file_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_file_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_locate", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_trans_state", ColumnType.INTEGER, "0"));
        // The file size is kept as TEXT with the text default "0", not as a number.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_file_size", ColumnType.TEXT, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements=new ArrayList<String>();
        if (oldVersion<14){
            // Rows already stored must not share a (_local_path, _user_id) pair, or creating this
            // unique index fails.
            statements.add("CREATE UNIQUE INDEX _sync_files_unqiue ON "+getTableName()+"( _local_path,_user_id);");
        }
        return statements;
    }
}
