package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * The ranks of a funny test game, one row per user and game type, in the order the server ranked
 * them (the columns of CacheGameRank).
 */
public class GameRankTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_game_rank";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildColumn("_id", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_enterprise_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_verifyState", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_score", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_school", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_gender", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_birthday", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_order", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildCompositePrimaryKey("_id", "_type"));
    }
}
