/*
 * Defines the sub-classification table at version 27, with _id, _classify_id and four text display
 * columns, keyed on the pair of _id and _classify_id.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class SubClassifyTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_sub_classify";
    }

    @Override
    public int getVersion() {
        return 27;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildColumn("_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_classify_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_icon", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_desc", ColumnType.TEXT));
        // The key covers the pair, so the same _id may recur under different _classify_id values;
        // it comes last, after both of the columns it names.
        columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_id","_classify_id"));
    }

}
