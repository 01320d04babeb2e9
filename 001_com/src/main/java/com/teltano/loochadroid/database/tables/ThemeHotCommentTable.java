/*
 * Defines the hot comment table at version 28 on RepliedMessageTable, with the same reply-enabled
 * base as the theme comment table. After the parent's columns, defineColumns appends the columns
 * ThemeCommentTable gains through upgrades below 26, plus a third thumb's url, width and height.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class ThemeHotCommentTable extends RepliedMessageTable {
    @Override
    public String getTableName() {
        return "_theme_hot_comment";
    }

    @Override
    public int getVersion() {
        return 28;
    }

    @Override
    public void defineColumns(List<String> columns) {
        super.defineColumns(columns);

        columns.add(SqlColumnBuilder.buildColumn("_ref_ids", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_flag", ColumnType.INTEGER));

        // These are the same definitions ThemeCommentTable adds when upgrading from below 26; here
        // they are part of the table from creation.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_ishotcomment", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_praisecount", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_praised", ColumnType.TEXT, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_publisher_school", ColumnType.TEXT));

        columns.add(SqlColumnBuilder.buildColumn("_thumb_3_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_thumb_3_w", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_thumb_3_h", ColumnType.INTEGER));
    }

    @Override
    protected MessageContentTable getBaseColumns() {
        return new MessageContentTable(true).setReplyEnabled(true);
    }
}
