/*
 * Describes the _custom_emojis table, keyed by a text _id primary-key column, with file id, image,
 * flag, time, width and height columns. It overrides no upgrade method, so for this table the base
 * class returns null from both upgrade lists.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class CustomEmojiTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_custom_emojis";
    }

    @Override
    public int getVersion() {
        return 24;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_file_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_img", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_flag", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_width", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_height", ColumnType.INTEGER));
    }
}
