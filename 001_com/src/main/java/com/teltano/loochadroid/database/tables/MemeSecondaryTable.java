package com.teltano.loochadroid.database.tables;

/**
 * A school's bar posts and answers: speak message rows, each tagged with its school group.
 */
public class MemeSecondaryTable extends SpeakMessageTable {
    @Override
    public String getTableName() {
        return "_meme_secondary";
    }
}
