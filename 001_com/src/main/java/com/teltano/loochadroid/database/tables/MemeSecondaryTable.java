package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

/**
 * A school's bar posts and answers: speak message rows, each tagged with its school group.
 */
public class MemeSecondaryTable extends SpeakMessageTable {
    @Override
    public String getTableName() {
        return "_meme_secondary";
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = super.getUpgradeColumns(oldVersion);
        if (oldVersion < 17) {
            columns.add(SqlColumnBuilder.buildColumn("_school_group_id", ColumnType.TEXT));
        }
        return columns;
    }
}
