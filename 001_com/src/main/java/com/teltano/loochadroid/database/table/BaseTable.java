package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.database.tables.TableSchema;

import java.util.List;

/**
 * The older form of a table schema, used by the circle tables: addColumns lists the columns and
 * createIndexes the extra statements (indexes) to run after the table exists.
 */
public abstract class BaseTable extends TableSchema {

    public abstract void addColumns(List<String> columns);

    /**
     * The statements to run on a database at currentVersion (0 for a new table); none unless a
     * subclass has some.
     */
    public List<String> createIndexes(int currentVersion) {
        return null;
    }

    @Override
    public void defineColumns(List<String> columns) {
        addColumns(columns);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        return createIndexes(oldVersion);
    }
}
