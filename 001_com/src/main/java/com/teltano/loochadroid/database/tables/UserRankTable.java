package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * The weekly user ranks, one row per user and rank type, in the order the server ranked them.
 */
public class UserRankTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_user_rank";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_praise_sum", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_rank_type", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_order", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_user_id", "_rank_type"));
    }
}
