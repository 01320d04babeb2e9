/*
 * Declares the _chat_room table at version 6 as thirteen room columns followed by whatever columns
 * PublisherTable defines, all gathered into one list. Several INTEGER flags default to "0" and
 * _visibility defaults to CacheChatRoom.CHAT_ROOM_HIDEN, so a row inserted without them starts
 * with those values.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class ChatRoomTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_chat_room";
    }

    @Override
    public int getVersion() {
        return 6;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", TableSchema.ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_attribute", TableSchema.ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_member_count", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_max_member", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_qr_code", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_up_time", ColumnType.INTEGER, "0"));
        // The default is taken from the cache class's constant, so changing that constant changes
        // what new rows get here.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_visibility", ColumnType.LONG, CacheChatRoom.CHAT_ROOM_HIDEN));
        columns.add(SqlColumnBuilder.buildColumn("_local_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_at_flag", TableSchema.ColumnType.INTEGER, String.valueOf(0)));
        // A new PublisherTable is used only to append its column definitions after _at_flag, so
        // the publisher columns always come last in this table.
        new PublisherTable().defineColumns(columns);
    }

}
