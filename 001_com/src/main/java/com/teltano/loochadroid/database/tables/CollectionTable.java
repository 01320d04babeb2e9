/*
 * Declares the collection table at version 28, holding a long primary key _id and the text id of
 * the message each row refers to.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.List;

public class CollectionTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_collection";
    }

    @Override
    public int getVersion() {
        return 28;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_msg_id",ColumnType.TEXT));
    }
}
