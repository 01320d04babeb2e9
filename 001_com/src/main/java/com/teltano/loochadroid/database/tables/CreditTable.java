/*
 * Supplies a shared set of seven TEXT credit and ranking columns that other tables embed, such as
 * CommodityTable. With a null name and version 0 it describes no table of its own.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.List;

public class CreditTable extends TableSchema {

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Every value here is TEXT, including counts such as sums and levels.
        columns.add(SqlColumnBuilder.buildColumn("_add_credit_sum", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_buy_chest_sum", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_level", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_need_credit", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_praise_rank", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_praise_sum", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_relation_sum", ColumnType.TEXT));
    }

}
