/*
 * Declares the _wifi_recommend_info_show table at version 22 with five columns and, for older
 * databases, one index on _index.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class WifiRecommendInfoShowTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_wifi_recommend_info_show";
    }

    @Override
    public int getVersion() {
        return 22;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is an ordinary TEXT column rather than a primary key, so nothing in this schema
        // rejects duplicate ids.
        columns.add(SqlColumnBuilder.buildColumn("_id", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_position", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_index", ColumnType.DOUBLE));
        columns.add(SqlColumnBuilder.buildColumn("_max", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_min", ColumnType.LONG));
    }

    /**
     * The index name is built from getTableName(), giving _wifi_recommend_info_show_index_index.
     * This keeps it apart from the sibling table's index on the same column, since SQLite index
     * names share one namespace per database.
     */
    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> sql = new ArrayList<String>();
        if (oldVersion < 22) {
            sql.add("CREATE INDEX " + getTableName() + "_index_index ON " + getTableName() + " (_index);");
        }
        return sql;
    }
}
