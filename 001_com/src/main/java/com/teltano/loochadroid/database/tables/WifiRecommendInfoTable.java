/*
 * Declares the _wifi_recommend_info table at version 22 with the same five columns as the show
 * table. Databases below 22 get indexes on both _index and _max.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class WifiRecommendInfoTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_wifi_recommend_info";
    }

    @Override
    public int getVersion() {
        return 22;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is a plain TEXT column, not a key, so the schema does not keep rows unique by id.
        columns.add(SqlColumnBuilder.buildColumn("_id", TableSchema.ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_position", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_index", ColumnType.DOUBLE));
        columns.add(SqlColumnBuilder.buildColumn("_max", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_min", ColumnType.LONG));
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> sql = new ArrayList<String>();
        if (oldVersion < 22) {
            // Both index names start with the table name, for example
            // _wifi_recommend_info_max_index, so they cannot clash with the show table's
            // _wifi_recommend_info_show_index_index.
            sql.add("CREATE INDEX " + getTableName() + "_index_index ON " + getTableName() + " (_index);");
            sql.add("CREATE INDEX " + getTableName() + "_max_index ON " + getTableName() + " (_max);");
        }
        return sql;
    }
}
