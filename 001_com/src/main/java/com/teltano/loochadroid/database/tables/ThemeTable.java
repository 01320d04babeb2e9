/*
 * Defines the theme table at version 11, with an auto-increment _id and message, title, tag, time,
 * image and user columns. Upgrades first drop the old _topic table for versions below 11, then add
 * columns in four threshold blocks. Fields such as _desc or _status therefore exist only on tables
 * that went through getUpgradeColumns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class ThemeTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_theme";
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        // _type defaults to 0 when an insert omits it.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_message_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_title", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_tag_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_click", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_image", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_userid", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_tag_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_mine", ColumnType.TEXT));
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements = new ArrayList<>();
        // DROP TABLE IF EXISTS does nothing when _topic is already absent, so this runs without
        // failing on a database that lacks it.
        if (oldVersion < 11) {
            statements.add("DROP TABLE IF EXISTS _topic;");
        }
        return statements;
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        if (oldVersion < 12) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_desc", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_praise", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_share", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_praised", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_top", ColumnType.INTEGER));
        }
        if (oldVersion < 17) {
            // _status is NOT NULL with default 0, while _fail_job_id has a default but is built
            // without the NOT NULL variant.
            columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_status", ColumnType.INTEGER, "0"));
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
        }
        if (oldVersion < 20) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_best", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_up", ColumnType.INTEGER));
        }
        if (oldVersion < 23) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_comment_count", ColumnType.INTEGER));
        }
        return columns;
    }
}
