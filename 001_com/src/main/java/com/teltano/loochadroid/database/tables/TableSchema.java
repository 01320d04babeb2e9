package com.teltano.loochadroid.database.tables;

import java.util.List;

/**
 * Each subclass describes one table: its name, its columns, its version and its migrations from an
 * older version.
 */
public abstract class TableSchema {

    public enum ColumnType {
        TEXT, INTEGER, LONG, BLOB, DOUBLE
    }

    public abstract String getTableName();
    public abstract void defineColumns(List<String> columns);
    public abstract int getVersion();

    public boolean shouldRecreate(){
        return false;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public List<String> getUpgradeStatements(int oldVersion){
        return null;
    }

    public List<String> getUpgradeColumns(int oldVersion){
        return null;
    }

    /**
     * True when clearAll may delete this table's rows (user data). A table of data shared by all
     * users overrides it with false.
     */
    public boolean isClearable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two schemas are equal when their table names match, whatever their class.
        return o instanceof TableSchema && ((TableSchema) o).getTableName().equals(getTableName());
    }

    @Override
    public int hashCode() {
        return getTableName().hashCode();
    }
}
