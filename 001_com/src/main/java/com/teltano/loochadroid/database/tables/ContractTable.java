/*
 * Describes the contract table at version 2. It is keyed by the _tel text column, and _id is kept
 * as an ordinary integer column.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.List;

public class ContractTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_contract";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_tel", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_id", TableSchema.ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_name", TableSchema.ColumnType.TEXT));
        // The default is the text "0" because the column is TEXT, so rows inserted without a
        // status start with that string.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", TableSchema.ColumnType.TEXT, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_contact_id", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", TableSchema.ColumnType.TEXT));
    }

}
