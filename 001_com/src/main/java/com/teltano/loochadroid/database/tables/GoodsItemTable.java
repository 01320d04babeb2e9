/*
 * Describes the table _goods_item: its name, version 15 and an ordered list of nine column
 * definitions built with SqlColumnBuilder. It overrides neither upgrade method.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class GoodsItemTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_goods_item";
    }

    @Override
    public int getVersion() {
        return 15;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Rows are keyed by the text _id, so inserting under an id that is already stored
        // conflicts with the existing row. Counts and times are LONG, _type and _attribute are
        // INTEGER, and _data holds raw bytes as a BLOB.
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_use_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_count", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_src", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_attribute", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_data", ColumnType.BLOB));
    }
}
