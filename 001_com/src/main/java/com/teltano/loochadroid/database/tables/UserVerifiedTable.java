/*
 * Declares the _user_verifyed table at version 14, which holds only an auto-increment _id and a
 * TEXT _user_id.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class UserVerifiedTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_user_verifyed";
    }

    @Override
    public int getVersion() {
        return 14;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        // No uniqueness is declared on _user_id, so the same user id can appear in more than one
        // row.
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
    }
}
