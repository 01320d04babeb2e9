/*
 * Describes the _emojis_store table, reusing the history table's single _id column and version 11.
 * Below version 11 it indexes _id on this table instead of the history table.
 */
package com.teltano.loochadroid.database.tables;

import java.util.ArrayList;
import java.util.List;

public class EmojiStoreTable extends EmojiHistoryTable {

    @Override
    public String getTableName() {
        return "_emojis_store";
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements = new ArrayList<>();
        if(oldVersion<11){
            statements.add("CREATE INDEX _emojis_store_id_index ON _emojis_store (_id);");
        }
        return statements;
    }
}
