/*
 * Declares the "_live_fans" table at schema version 20 for the TableSchema base: a TEXT primary
 * key plus name, avatar and integer state columns.
 */
package com.teltano.loochadroid.live.schema;

import com.teltano.loochadroid.database.tables.TableSchema;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class LiveFansTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_live_fans";
    }

    @Override
    public int getVersion() {
        return 20;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // The _id key is TEXT here, unlike the LONG _id of the two room tables.
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_state", ColumnType.INTEGER));
    }
}
