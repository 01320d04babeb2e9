/*
 * Declares the funny test table on top of BaseSpaceTable: the base columns come first, then five
 * TEXT columns for test id, logo, cover, test URL and short URL. A MessageContentTable with thumb
 * size and second thumb turned off and title turned on serves as the entity, and the same
 * configuration supplies the upgrade columns.
 */
package com.teltano.loochadroid.database.tables;

import java.util.ArrayList;
import java.util.List;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

public class FunnyTestTable extends BaseSpaceTable< MessageContentTable > {

    @Override
    public String getTableName() {
        return "_funny_test";
    }

    @Override
    public int getVersion() {
        return 11;
    }

    public static final String COLUMN_NAME_TEST_ID = "_test_id";
    public static final String COLUMN_NAME_TEST_URL = "_test_url";
    public static final String COLUMN_NAME_LOGO = "_logo";
    public static final String COLUMN_NAME_COVER = "_cover";
    public static final String COLUMN_NAME_SHORT_URL = "_short_url";

    /**
     * This and usesMapping give fixed answers to BaseSpaceTable hooks; their effect lies in the
     * base class.
     */
    @Override
    protected boolean omitsSpaceType() {
        return true;
    }

    @Override
    protected boolean usesMapping() {
        return false;
    }

    @Override
    public void defineColumns(List<String> statements) {
        // Base columns are added before this table's own, so they lead the definition list.
        super.defineColumns(statements);
        statements.add(SqlColumnBuilder.buildColumn(COLUMN_NAME_TEST_ID, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COLUMN_NAME_LOGO, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COLUMN_NAME_COVER, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COLUMN_NAME_TEST_URL, ColumnType.TEXT));
        statements.add(SqlColumnBuilder.buildColumn(COLUMN_NAME_SHORT_URL, ColumnType.TEXT));
    }

    @Override
    protected MessageContentTable createEntity() {
        return new MessageContentTable(false).setThumbSizeEnabled(false).setSecondThumbEnabled(false).setTitleEnabled(true);
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        // Builds a fresh MessageContentTable with the same three settings as createEntity; a
        // change to one configuration has to be made in the other too so the two stay alike.
        columns.addAll(new MessageContentTable(false).setThumbSizeEnabled(false).setSecondThumbEnabled(false).setTitleEnabled(true).getUpgradeColumns(oldVersion));
        return columns;
    }
}
