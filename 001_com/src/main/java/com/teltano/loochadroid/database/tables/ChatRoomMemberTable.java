/*
 * Describes the chat room member table at version 6. The list passed to defineColumns gets one
 * entry per column, then a uniqueness entry over the owner and member id pair.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.List;

public class ChatRoomMemberTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_chat_room_member";
    }

    @Override
    public int getVersion() {
        return 6;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is not a primary key here and defaults to 0, so rows are told apart by the _owner
        // and _uid pair.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_id", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_owner", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_uid", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_nick", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_disabled", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_update", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_pinyin", ColumnType.TEXT));
        // Added last because SQL table constraints have to follow every column definition.
        columns.add(SqlColumnBuilder.buildUniqueConstraint("_owner", "_uid"));
    }
}
