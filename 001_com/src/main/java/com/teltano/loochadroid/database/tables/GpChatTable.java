/*
 * Describes the table _gp_chat in three parts: eleven column definitions with a text _id primary
 * key, the columns an older database lacks, and the SQL that creates its indexes. Both upgrade
 * methods compare fromVersion against fixed thresholds, so the lower the version passed in, the
 * more entries come back.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class GpChatTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_gp_chat";
    }

    @Override
    public int getVersion() {
        return 9;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_mid", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_smid", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_direction", ColumnType.TEXT));
        // _unread and _status default to 0 when an insert leaves them out, while _attach stores
        // raw bytes as a BLOB.
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_unread", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_attach", ColumnType.BLOB));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_conversation_text", ColumnType.TEXT));
    }

    @Override
    public List<String> getUpgradeColumns(int fromVersion) {
        List<String> columns = new ArrayList<String>();
        // The thresholds are tested independently, not as else-if. fromVersion 9 passes all four
        // and yields five definitions (_msg_type, _my_avatar, _sensitive, _local_time, _retreat),
        // fromVersion 20 yields the last three, and 24 or more yields an empty list.
        if (fromVersion < 10) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_msg_type", ColumnType.TEXT));
        }
        if (fromVersion < 12) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_my_avatar", ColumnType.TEXT));
        }
        if (fromVersion < 23) {
            columns.add(SqlColumnBuilder.buildSimpleColumn("_sensitive", ColumnType.INTEGER));
        }
        if (fromVersion < 24) {
            columns.add(SqlColumnBuilder.buildColumn("_local_time", ColumnType.LONG));
            columns.add(SqlColumnBuilder.buildColumnWithDefault("_retreat", ColumnType.INTEGER, "0"));
        }
        return columns;
    }

    @Override
    public List<String> getUpgradeStatements(int fromVersion) {
        List<String> statements = new ArrayList<String>();
        // Only versions below 7 get these four indexes. The last is a composite on _mid, _unread
        // and _direction, which serves lookups that filter on _mid alone or on _mid together with
        // the other two.
        if (fromVersion < 7) {
            statements.add("CREATE INDEX _gpchat_time_index ON _gp_chat (_time);");
            statements.add("CREATE INDEX _gpchat_message_id_index ON _gp_chat (_id);");
            statements.add("CREATE INDEX _gpchat_other_id_index ON _gp_chat (_mid);");
            statements.add("CREATE INDEX _gpchat_read_id_index ON _gp_chat (_mid, _unread, _direction);");
        }
        return statements;
    }
}
