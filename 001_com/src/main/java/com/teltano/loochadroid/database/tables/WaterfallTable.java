/*
 * Declares the _waterfall table at version 4, with its own columns placed around the
 * PublisherTable columns, and supplies upgrade output keyed on the old version. Below 11 the table
 * is dropped, recreated and indexed, and given two triggers that keep _praised and _comment in
 * step with counts in _space_messages and _news_contents. Below 25 and 28, extra columns are
 * listed.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class WaterfallTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_waterfall";
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildAutoIncrementPrimaryKey("_id"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_type",
                                                                      TableSchema.ColumnType.INTEGER,
                                                                      String.valueOf(0)));
        // _info_id is NOT NULL with no default; both triggers find waterfall rows by matching this
        // value to the source row's _id.
        columns.add(SqlColumnBuilder.buildNotNullColumn("_info_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_image", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_image_w", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_image_h", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_title", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_comment", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_praised", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_owner_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        new PublisherTable().defineColumns(columns);
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_code_type", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_message_type", TableSchema.ColumnType.INTEGER, String.valueOf(0)));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_new_flag", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_buf_data", ColumnType.BLOB));
    }

    /**
     * The checks add up. Old version 24 gets all five columns in the order _publisher_school,
     * _visit_count, _image_count, _duration, _top; 26 gets only _duration and _top; 28 and above
     * get none.
     */
    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<String>();
        if (oldVersion < 25) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_publisher_school", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_visit_count", TableSchema.ColumnType.INTEGER, "0"));
            columns.add(SqlColumnBuilder.buildColumn("_image_count", ColumnType.TEXT));
        }
        if (oldVersion < 28) {
            columns.add(SqlColumnBuilder.buildColumn("_duration", ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_top", ColumnType.INTEGER, "0"));
        }
        return columns;
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> sql = new ArrayList<String>();
        if (oldVersion < 11) {
            // Dropping and recreating first means the indexes and triggers below are built on the
            // fresh table; IF EXISTS keeps the drop from failing when the table is absent.
            sql.add("DROP TABLE IF EXISTS " + getTableName() + ";");
            sql.add(SqlColumnBuilder.buildCreateTableSql(this));
            sql.add("CREATE INDEX " + getTableName() + "_type_index ON " + getTableName() + " (_type);");
            sql.add("CREATE INDEX " + getTableName() + "_type_owner_index ON " + getTableName() + " (_type,_owner_id);");
            // Fires after an update to a _space_messages row when either count is non-null, then
            // copies both counts into waterfall rows with that _info_id and _code_type 1. A null
            // count is therefore copied as null.
            sql.add("CREATE TRIGGER update_waterfall_on_update_sm AFTER UPDATE ON _space_messages   WHEN new._commendation_count IS NOT NULL OR new._comment_count IS NOT NULL   BEGIN    UPDATE _waterfall SET _praised=(SELECT p._commendation_count FROM _space_messages p WHERE p._id=new._id LIMIT 1),                         _comment=(SELECT p._comment_count FROM _space_messages p WHERE p._id=new._id LIMIT 1)           WHERE _info_id=new._id AND _code_type=1 ;  END;");
            // Does the same copy from _news_contents, but only into rows with _code_type 0, so the
            // two triggers never write the same waterfall rows.
            sql.add("CREATE TRIGGER update_waterfall_on_update_nc AFTER UPDATE ON _news_contents   WHEN new._commendation_count IS NOT NULL OR new._comment_count IS NOT NULL   BEGIN    UPDATE _waterfall SET _praised=(SELECT p._commendation_count FROM _news_contents p WHERE p._id=new._id LIMIT 1),                         _comment=(SELECT p._comment_count FROM _news_contents p WHERE p._id=new._id LIMIT 1)           WHERE _info_id=new._id AND _code_type=0 ;  END;");

            if (oldVersion < 25) {
                // The added-column statements come last, after the recreate, indexes and triggers;
                // SqlColumnBuilder builds them from oldVersion and this table.
                sql.addAll(SqlColumnBuilder.buildAddColumnSql(oldVersion, this));
            }
        }
        return sql;
    }
}
