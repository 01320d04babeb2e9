/*
 * Describes the table _group_msg on top of BaseSpaceTable, which is parameterised with
 * MessageContentTable. defineColumns lets the base class add its columns first and then appends
 * the group fields, and createEntity supplies a configured MessageContentTable. getUpgradeColumns
 * merges this table's late columns with those of an identically configured content table.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupMsgTable extends BaseSpaceTable<MessageContentTable> {

    @Override
    public String getTableName() {
        return "_group_msg";
    }

    @Override
    protected boolean omitsSpaceType() {
        return true;
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void defineColumns(List<String> columns) {
        super.defineColumns(columns);
        columns.add(SqlColumnBuilder.buildColumn("_group_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_logo", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_unread", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_conversation_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_conversation_text", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_mcontents_type", ColumnType.TEXT));
    }

    @Override
    protected MessageContentTable createEntity() {
        // Blob contents and the extra content type are switched on and the second thumb is
        // switched off. getUpgradeColumns repeats this exact chain, so any change here has to be
        // mirrored there.
        return new MessageContentTable(true).setBlobContents(true).setExtraContentTypeEnabled(true).setSecondThumbEnabled(false);
    }

    @Override
    protected boolean hasMessageColumns() {
        return false;
    }

    @Override
    public List<String> getUpgradeStatements(int fromVersion) {
        List<String> statements = new ArrayList<String>();
        if (fromVersion < 11) {
            statements.add("CREATE INDEX _group_msg_index ON " + getTableName() + " (_owner_id);");
            // Any trigger of this name is dropped first, so the CREATE TRIGGER that follows does
            // not fail on an existing one.
            statements.add("DROP TRIGGER IF EXISTS update_group_msg_on_insert_msg;");
            // After each insert that carries both a publisher name and a publisher avatar, every
            // row with the same _publisher_id, the new row included, is rewritten to that name and
            // avatar. This keeps older messages showing the latest values.
            statements.add("CREATE TRIGGER update_group_msg_on_insert_msg AFTER INSERT ON _group_msg   WHEN new._publisher_name IS NOT NULL AND new._publisher_avatar IS NOT NULL   BEGIN    UPDATE _group_msg SET _publisher_name=new._publisher_name,                         _publisher_avatar=new._publisher_avatar           WHERE _publisher_id=new._publisher_id;  END;");
        }
        return statements;
    }

    @Override
    public List<String> getUpgradeColumns(int fromVersion) {
        List<String> columns = new ArrayList<String>();
        // For example, fromVersion 22 skips _floor but gets _sensitive, _local_time and _sys_flag,
        // followed by whatever the content table adds for version 22.
        if (fromVersion < 22) {
            columns.add(SqlColumnBuilder.buildColumn("_floor", ColumnType.TEXT));
        }
        if (fromVersion < 23) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_sensitive", ColumnType.INTEGER));
        }
        if (fromVersion < 24) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_local_time", ColumnType.LONG));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_sys_flag", ColumnType.INTEGER));
        }
        columns.addAll(new MessageContentTable(true).
                        setBlobContents(true).
                        setExtraContentTypeEnabled(true).
                        setSecondThumbEnabled(false).getUpgradeColumns(fromVersion)
        );
        return columns;
    }
}
