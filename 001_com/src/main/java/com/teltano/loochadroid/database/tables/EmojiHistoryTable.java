/*
 * Describes the _emojis_history table, which has a single text _id primary-key column. It is the
 * base class for the panel and store emoji tables, which inherit its version 11.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class EmojiHistoryTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_emojis_history";
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements = new ArrayList<>();
        // The table name is written literally here, so each subclass overrides this method to
        // index its own table instead.
        if(oldVersion<11){
            statements.add("CREATE INDEX _emoji_history_id_index ON _emojis_history (_id);");
        }
        return statements;
    }
}
