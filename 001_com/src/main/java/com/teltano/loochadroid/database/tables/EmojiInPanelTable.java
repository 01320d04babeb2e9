/*
 * Describes the _emojis_in_panel table: the history table's _id column plus an _order column
 * defaulting to 0. It keeps the inherited version 11 and indexes its own _id below that version.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class EmojiInPanelTable extends EmojiHistoryTable {

    @Override
    public String getTableName() {
        return "_emojis_in_panel";
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Calling the parent first keeps _id ahead of _order in the column list.
        super.defineColumns(columns);
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_order", ColumnType.INTEGER, "0"));
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements = new ArrayList<>();
        if(oldVersion<11){
            statements.add("CREATE INDEX _emoji_in_panel_id_index ON _emojis_in_panel (_id);");
        }
        return statements;
    }
}
