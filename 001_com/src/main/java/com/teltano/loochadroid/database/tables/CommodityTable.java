/*
 * Describes the commodity table at version 15. It has a text primary key, descriptive, time and
 * attribute columns, and a blob for raw data. Last come the credit columns borrowed from
 * CreditTable, which has no table of its own.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.List;

public class CommodityTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_commodity";
    }

    @Override
    public int getVersion() {
        return 15;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", TableSchema.ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_gtype", TableSchema.ColumnType.INTEGER));
        // _time and _update_time are stored as LONG, while the credit columns appended at the end
        // are all stored as TEXT.
        columns.add(SqlColumnBuilder.buildColumn("_time", TableSchema.ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", TableSchema.ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_src", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_cover", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_default_desc", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_attribute", TableSchema.ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_data", TableSchema.ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumn("_self_bg", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_self_credit", TableSchema.ColumnType.TEXT));
        // Appended last, so the seven TEXT credit columns follow _self_credit in the column list.
        new CreditTable().defineColumns(columns);
    }
}
