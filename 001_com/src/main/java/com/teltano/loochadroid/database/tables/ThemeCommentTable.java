/*
 * Defines the theme comment table at version 11 on top of RepliedMessageTable. It takes the
 * parent's columns, appends _ref_ids and _flag, and names a reply-enabled MessageContentTable as
 * its base column set. Upgrades drop the old _topic_comment table below version 11 and add columns
 * below 26 and 28. After those come whatever upgrade columns that same MessageContentTable lists
 * for the stored version.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class ThemeCommentTable extends RepliedMessageTable {
    @Override
    public String getTableName() {
        return "_theme_comment";
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Parent columns go first, so _ref_ids and _flag come after them.
        super.defineColumns(columns);
        columns.add(SqlColumnBuilder.buildColumn("_ref_ids", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_flag", ColumnType.INTEGER));
    }

    @Override
    protected MessageContentTable getBaseColumns() {
        return new MessageContentTable(true).setReplyEnabled(true);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements = new ArrayList<>();
        if (oldVersion < 11) {
            // IF EXISTS keeps this from failing on a database that never had _topic_comment.
            statements.add("DROP TABLE IF EXISTS _topic_comment;");
        }
        return statements;
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        if (oldVersion < 26) {
            columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_ishotcomment", ColumnType.INTEGER, "0"));
            columns.add(SqlColumnBuilder.buildColumn("_praisecount", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_praised", ColumnType.TEXT, "0"));
            columns.add(SqlColumnBuilder.buildColumn("_publisher_school", ColumnType.TEXT));
        }
        if (oldVersion < 28) {
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_disabled", ColumnType.INTEGER, "0"));
        }

        // Configured exactly as getBaseColumns returns it; if one changes, change the other so the
        // upgrade columns match the base layout.
        MessageContentTable table = new MessageContentTable(true).setReplyEnabled(true);
        columns.addAll(table.getUpgradeColumns(oldVersion));
        return columns;
    }
}
