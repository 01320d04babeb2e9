/*
 * Defines the chat room message table at version 13. It appends its own columns to one list, then
 * the columns of PublisherTable and of a configured MessageContentTable, so the final column order
 * follows the order of these calls. Upgrades reuse the same MessageContentTable configuration to
 * find the columns to add. Upgrading from an old nonzero version also clears the stored messages
 * through the presenter's processor.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.SqlColumnBuilder;
import java.util.ArrayList;
import java.util.List;

public class ChatRoomMessageTable extends TableSchema {
    @Override
    public String getTableName() {
        return "_chat_room_message_v2";
    }

    @Override
    public int getVersion() {
        return 13;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_owner_id", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_nick_name", ColumnType.TEXT));
        // New rows count as unread unless _unread is given a value.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_unread", ColumnType.INTEGER, "1"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_conversation_text", ColumnType.TEXT));
        new PublisherTable().defineColumns(columns);
        // This builder chain must match the one in getUpgradeColumns, or upgraded databases and
        // fresh ones end up with different content columns.
        new MessageContentTable(true).setBlobContents(true).setThumbSizeEnabled(false).setExtraContentTypeEnabled(true).setSecondThumbEnabled(false).defineColumns(columns);
        columns.add(SqlColumnBuilder.buildColumn("_mcontents_type", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_conversation_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_thumb_1_w", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_thumb_1_h", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_video_thumb_1_w", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_video_thumb_1_h", ColumnType.INTEGER));
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<String>();
        // For example, an oldVersion of 12 gets these three columns plus whatever
        // MessageContentTable returns for 12.
        if (oldVersion < 24) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_sensitive", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_local_time", ColumnType.LONG));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_sys_flag", ColumnType.INTEGER));
        }
        columns.addAll(new MessageContentTable(true).setBlobContents(true).setThumbSizeEnabled(false).setExtraContentTypeEnabled(true).setSecondThumbEnabled(false).getUpgradeColumns(oldVersion));
        return columns;
    }

    @Override
    public List<String> getUpgradeStatements(int fromVersion) {
        // A fromVersion of 0 skips the clearing; 12 clears the stored messages, while 13 and above
        // keep them. The method returns null, so it supplies no SQL statements for the upgrade.
        if (fromVersion != 0 && fromVersion < 13) {
            ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).clearMessages();
        }
        return null;
    }
}
